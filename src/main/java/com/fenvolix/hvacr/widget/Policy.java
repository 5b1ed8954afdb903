package com.fenvolix.hvacr.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.R;

/**
 * The privacy-policy rule dialog shown before first use. Once the rule is accepted (or handed
 * over with putShowRule) the dialog is not shown again.
 */
public class Policy {
    private static final String PREFERENCE_SHOW_RULE = "preference_show_rule";

    private static Policy instance;

    /**
     * Answers of the rule dialog. oneClick opens the user service agreement, twoClick the privacy
     * policy.
     */
    public interface RuleListener {
        void rule(boolean isAgree);

        void oneClick();

        void twoClick();
    }

    private Policy() {

    }

    public static Policy getInstance() {
        if (instance == null) {
            instance = new Policy();
        }
        return instance;
    }

    /**
     * Records the rule as handled, so showRuleDialogZh no longer shows the dialog.
     */
    public void putShowRule(Context context) {
        PreferenceUtils.setPrefBoolean(context, PREFERENCE_SHOW_RULE, true);
    }

    /**
     * Shows the dialog unless the rule was handled before. The names of the agreement and the
     * policy inside content become links in colorRes. Agreeing records the rule and calls
     * rule(true); refusing calls rule(false).
     */
    public void showRuleDialogZh(Activity activity, String title, String content, int colorRes,
                                 RuleListener listener) {
        if (PreferenceUtils.getPrefBoolean(activity, PREFERENCE_SHOW_RULE, false)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.POLICY_DIALOG);
        // Inflated against a throwaway parent so the layout's own width (300dp) is kept.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_rule,
                new FrameLayout(activity), false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvText = view.findViewById(R.id.tv_text);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);

        tvTitle.setText(title);

        int color = ContextCompat.getColor(activity, colorRes);
        SpannableString spannable = new SpannableString(content);
        setLinks(spannable, content, activity.getString(R.string.user_service_agreement), color,
                listener::oneClick);
        setLinks(spannable, content, activity.getString(R.string.privacy_policy), color,
                listener::twoClick);
        tvText.setText(spannable);
        tvText.setMovementMethod(LinkMovementMethod.getInstance());

        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.rule(false);
        });
        tvOk.setOnClickListener(v -> {
            putShowRule(activity);
            dialog.dismiss();
            listener.rule(true);
        });

        dialog.setContentView(view, view.getLayoutParams());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Makes every occurrence of name in content a link that runs action.
     */
    private void setLinks(SpannableString spannable, String content, String name, int color,
                          Runnable action) {
        if (name.isEmpty()) {
            return;
        }
        int start = content.indexOf(name);
        while (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    action.run();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = content.indexOf(name, start + name.length());
        }
    }
}
