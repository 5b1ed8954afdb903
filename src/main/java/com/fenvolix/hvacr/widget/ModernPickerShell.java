/*
 * Keeps no state: each helper works only on the picker, activity and callbacks passed in, and the
 * two make methods build new views on every call. setDefaults tunes the wheel base from the
 * constructor, showAfter restyles the shown dialog's window and views, and the header and footer
 * built here both dismiss the picker passed in.
 */
package com.fenvolix.hvacr.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.core.util.ConvertUtils;
import com.priteren.core.util.wheel.ConfirmPopup;
import com.priteren.core.util.wheel.WheelPicker;
import com.fenvolix.hvacr.R;

/**
 * The bottom-sheet look of ModernTimePicker, shared by ModernDatePicker and ModernHMSPicker:
 * title with a close icon on top, the wheels, cancel and confirm buttons below, on a full-width
 * white sheet with rounded top corners. The pickers extend different wheel bases, so each one
 * calls these from its constructor, showAfter, makeHeaderView and makeFooterView.
 */
final class ModernPickerShell {

    private ModernPickerShell() {
    }

    /**
     * screenWidthPixels comes from the picker base, so the picker is sized to the full screen
     * width before it is shown.
     */
    static void setDefaults(WheelPicker picker, int screenWidthPixels) {
        // 设置默认配置
        picker.setTopLineVisible(false); // 不显示顶部线条
        picker.setBackgroundColor(Color.TRANSPARENT); // 设置背景透明
        picker.setWidth(screenWidthPixels); // 设置宽度为全屏宽度
        // Dividers stay on and use the same colour as the footer divider, so the wheel lines and
        // the footer line match.
        picker.setDividerVisible(true);
        picker.setDividerColor(Color.parseColor("#F0F0F0")); // 设置分割线颜色
        picker.setLineSpaceMultiplier(3.0f); // 设置行间距
        picker.setContentPadding(0, 0); // 设置内容间距
    }

    /**
     * Called after the base showAfter, so the transparent window, full width and rounded root
     * replace the base values.
     */
    static void showAfter(ConfirmPopup picker) {
        // 设置Dialog背景透明
        if (picker.getWindow() != null) {
            // getWindow is checked once and then called again for each step; the width change
            // needs the params written back through setAttributes to take effect.
            picker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 设置Dialog的宽度为全屏
            WindowManager.LayoutParams params = picker.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            picker.getWindow().setAttributes(params);
        }

        // 设置根视图背景为透明
        View contentView = picker.getContentView();
        // Only a LinearLayout content view is cleared; any other view keeps its background and
        // padding.
        if (contentView instanceof LinearLayout) {
            contentView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) contentView).setPadding(0, 0, 0, 0);
        }

        // 设置整个对话框的背景为白色圆角
        ViewGroup rootView = picker.getRootView();
        // With no root view, the sheet gets no rounded background.
        if (rootView != null) {
            rootView.setBackgroundResource(R.drawable.bg_round_white_top);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Layout params can be null before attachment. The width is forced only when they
            // exist.
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(layoutParams);
            }
        }
    }

    static View makeHeaderView(Activity activity, ConfirmPopup picker, CharSequence titleText) {
        RelativeLayout headerLayout = new RelativeLayout(activity);
        // Header height is a fixed 40 units, converted to pixels for this activity; the title and
        // close icon are centred vertically inside it.
        int height = ConvertUtils.toPx(activity, 40);
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height));
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 标题
        TextView titleView = new TextView(activity);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole header rather than on the space left of the close
        // icon, so it stays in the middle whatever the icon's width.
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);
        // An empty or null title leaves the view blank but keeps it in the header.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        headerLayout.addView(titleView);

        // 关闭按钮
        ImageView closeButton = new ImageView(activity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 8-unit padding on every side widens the close icon's touch area beyond the drawable
        // itself; the separate 8-unit margin keeps it off the sheet's right edge.
        int padding = ConvertUtils.toPx(activity, 8);
        closeParams.rightMargin = ConvertUtils.toPx(activity, 8);
        closeButton.setLayoutParams(closeParams);

        // 使用关闭图标
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setPadding(padding, padding, padding, padding);
        // The close icon dismisses without calling onCancel(), unlike the cancel button.
        closeButton.setOnClickListener(v -> {
            picker.dismiss();
        });
        headerLayout.addView(closeButton);

        return headerLayout;
    }

    /**
     * onCancel and onSubmit are the picker's own callbacks; each button dismisses the picker
     * before calling its callback.
     */
    static View makeFooterView(Activity activity, ConfirmPopup picker,
                               Runnable onCancel, Runnable onSubmit) {
        LinearLayout footerLayout = new LinearLayout(activity);
        // The footer is a fixed 96 units: 20 bottom padding, 20 row top padding and 56 button
        // height.
        int height = ConvertUtils.toPx(activity, 96);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));
        // Vertical order: the divider comes first, then the button row under it.
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setPadding(
                ConvertUtils.toPx(activity, 20), 0,
                ConvertUtils.toPx(activity, 20), ConvertUtils.toPx(activity, 20));
        footerLayout.setGravity(Gravity.CENTER);

        // 底部分割线
        View divider = new View(activity);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0xFFF0F0F0); // 统一分割线颜色
        footerLayout.addView(divider);

        // 按钮容器
        LinearLayout buttonContainer = new LinearLayout(activity);
        // Height 0 with weight 1 makes the button row fill whatever height the fixed footer has
        // left after the divider and padding.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        buttonContainer.setLayoutParams(containerParams);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setPadding(0, ConvertUtils.toPx(activity, 20), 0, 0);

        // 取消按钮
        TextView cancelButton = new TextView(activity);
        // Width 0 and weight 1 on both buttons split the row evenly; the 10-unit right and left
        // margins leave a 20-unit gap between them.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, ConvertUtils.toPx(activity, 56), 1);
        cancelParams.rightMargin = ConvertUtils.toPx(activity, 10);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_modern_button_cancel));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        cancelButton.setText(activity.getString(R.string.label_cancel));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setOnClickListener(v -> {
            // Dismissing first means the sheet is already gone when onCancel runs.
            picker.dismiss();
            onCancel.run();
        });
        buttonContainer.addView(cancelButton);

        // 确认按钮
        TextView confirmButton = new TextView(activity);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                0, ConvertUtils.toPx(activity, 56), 1);
        confirmParams.leftMargin = ConvertUtils.toPx(activity, 10);
        confirmButton.setLayoutParams(confirmParams);
        confirmButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_modern_button_confirm));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        confirmButton.setText(activity.getString(R.string.label_ok));
        confirmButton.setTextSize(16);
        confirmButton.setTextColor(Color.BLACK);
        confirmButton.setOnClickListener(v -> {
            picker.dismiss();
            // Same order as cancel: the picker is dismissed, then the picker's own onSubmit runs.
            onSubmit.run();
        });
        buttonContainer.addView(confirmButton);

        footerLayout.addView(buttonContainer);

        return footerLayout;
    }
}
