package com.priteren.core.util.wheel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.core.util.ConvertUtils;

/**
 * Description: 底部弹窗基类：头部（取消、标题、确定）+ 中间内容 + 底部
 * <p>
 * The popup is a Dialog at the bottom of the screen whose window holds one FrameLayout (the root
 * view). On the first show, makeContentView builds the content (header, optional top line, the
 * center view from makeCenterView, footer) into that root; later shows reuse it. Subclasses may
 * replace makeContentView, makeHeaderView and makeFooterView, and adjust the window in showAfter.
 */
public abstract class ConfirmPopup {

    protected Activity activity;
    protected int screenWidthPixels;

    private final Dialog dialog;
    private final FrameLayout contentLayout;
    private boolean isPrepared = false;
    private int width;

    protected boolean topLineVisible = true;
    protected int topLineColor = 0xFF33B5E5;
    protected int topLineHeightPixels = 1;
    /**
     * Left and right padding of the header in pixels.
     */
    protected int topPadding;
    /**
     * Padding around the center view in dp.
     */
    protected int contentLeftAndRightPadding = 0;
    protected int contentTopAndBottomPadding = 0;
    protected CharSequence cancelText = "";
    protected CharSequence submitText = "";
    protected CharSequence titleText = "";
    protected int backgroundColor = Color.WHITE;

    /**
     * Built by makeCenterView on the first show and kept, so a later rebuild of the content
     * reuses the same wheels.
     */
    protected View centerView;
    private TextView titleView;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
        screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        width = screenWidthPixels;
        topPadding = ConvertUtils.toPx(activity, 15);
        cancelText = activity.getString(android.R.string.cancel);
        submitText = activity.getString(android.R.string.ok);

        contentLayout = new FrameLayout(activity);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background leaves the look to the content's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The view between header and footer, e.g. the wheels.
     */
    protected abstract View makeCenterView();

    /**
     * Header, top line (if visible), center view and footer, top to bottom.
     */
    protected View makeContentView() {
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundColor(backgroundColor);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        View header = makeHeaderView();
        if (header != null) {
            rootLayout.addView(header);
        }

        if (topLineVisible) {
            View topLine = new View(activity);
            topLine.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, topLineHeightPixels));
            topLine.setBackgroundColor(topLineColor);
            rootLayout.addView(topLine);
        }

        if (centerView == null) {
            centerView = makeCenterView();
        }
        int lr = ConvertUtils.toPx(activity, contentLeftAndRightPadding);
        int tb = ConvertUtils.toPx(activity, contentTopAndBottomPadding);
        centerView.setPadding(lr, tb, lr, tb);
        ViewGroup parent = (ViewGroup) centerView.getParent();
        if (parent != null) {
            parent.removeView(centerView);
        }
        rootLayout.addView(centerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View footer = makeFooterView();
        if (footer != null) {
            rootLayout.addView(footer);
        }
        return rootLayout;
    }

    /**
     * Cancel on the left, title in the middle, submit on the right. Both buttons dismiss the
     * popup first, then call onCancel or onSubmit.
     */
    protected View makeHeaderView() {
        RelativeLayout topButtonLayout = new RelativeLayout(activity);
        topButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, 40)));
        topButtonLayout.setBackgroundColor(Color.WHITE);
        topButtonLayout.setGravity(Gravity.CENTER_VERTICAL);

        topButtonLayout.addView(makeHeaderButton(cancelText, RelativeLayout.ALIGN_PARENT_LEFT, this::onCancel));

        titleView = new TextView(activity);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        topButtonLayout.addView(titleView);

        topButtonLayout.addView(makeHeaderButton(submitText, RelativeLayout.ALIGN_PARENT_RIGHT, this::onSubmit));

        return topButtonLayout;
    }

    /**
     * A header button at one side (alignRule): it dismisses the popup, then runs action.
     */
    private TextView makeHeaderButton(CharSequence text, int alignRule, Runnable action) {
        TextView button = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setPadding(topPadding, 0, topPadding, 0);
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setTextSize(16);
        button.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        return button;
    }

    /**
     * No footer by default.
     */
    protected View makeFooterView() {
        return null;
    }

    /**
     * Called after the submit button dismissed the popup; hands the selection to the listener.
     */
    protected void onSubmit() {
    }

    /**
     * Called after the cancel button dismissed the popup.
     */
    protected void onCancel() {
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Header left/right padding in pixels.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Padding around the center view, in dp.
     */
    public void setContentPadding(int leftAndRight, int topAndBottom) {
        this.contentLeftAndRightPadding = leftAndRight;
        this.contentTopAndBottomPadding = topAndBottom;
    }

    public void setCancelText(int textRes) {
        this.cancelText = activity.getString(textRes);
    }

    public void setSubmitText(int textRes) {
        this.submitText = activity.getString(textRes);
    }

    /**
     * Also updates the default header's title while the popup shows.
     */
    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * Window width in pixels; the screen width by default.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void show() {
        if (!isPrepared) {
            View contentView = makeContentView();
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
            isPrepared = true;
        }
        dialog.show();
        showAfter();
    }

    /**
     * Runs after every show; sets the window width.
     */
    protected void showAfter() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * The content built by makeContentView, or null before the first show.
     */
    public View getContentView() {
        return contentLayout.getChildAt(0);
    }

    /**
     * The FrameLayout the window holds, parent of the content view.
     */
    public ViewGroup getRootView() {
        return contentLayout;
    }
}
