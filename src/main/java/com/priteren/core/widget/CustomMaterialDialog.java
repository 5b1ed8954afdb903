package com.priteren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priteren.core.R;

/**
 * Description: 通用提示弹窗（图标、标题、内容、取消和确认按钮）
 * <p>
 * The views exist from the constructor on, so every setter can be called before or while the
 * dialog shows and takes effect at once. Either button first dismisses the dialog, then calls the
 * listener.
 */
public class CustomMaterialDialog extends Dialog {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView btnCancel;
    private TextView btnConfirm;
    private View viewDivider;

    private boolean showCancelButton = true;
    private boolean showConfirmButton = true;

    private OnDialogClickListener onDialogClickListener;

    public interface OnDialogClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public CustomMaterialDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_custom_material);

        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);
        viewDivider = findViewById(R.id.viewDivider);

        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (onDialogClickListener != null) {
                onDialogClickListener.onConfirmClick();
            }
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClickListener != null) {
                onDialogClickListener.onCancelClick();
            }
        });

        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the icon; resId may be a drawable or a mipmap.
     */
    public void setIcon(int resId) {
        ivIcon.setImageResource(resId);
        ivIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessage(int resId) {
        tvMessage.setText(resId);
    }

    /**
     * colorResId is a color resource id such as R.color.red, not a color value.
     */
    public void setMessageColor(int colorResId) {
        tvMessage.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setConfirmText(int resId) {
        btnConfirm.setText(resId);
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    public void setCancelText(int resId) {
        btnCancel.setText(resId);
    }

    /**
     * color is a color value (ARGB), not a resource id.
     */
    public void setConfirmTextColor(int color) {
        btnConfirm.setTextColor(color);
    }

    public void setConfirmBackgroundRes(int resId) {
        btnConfirm.setBackgroundResource(resId);
    }

    public void setShowMessage(boolean show) {
        tvMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowCancelButton(boolean show) {
        showCancelButton = show;
        updateButtons();
    }

    public void setShowConfirmButton(boolean show) {
        showConfirmButton = show;
        updateButtons();
    }

    /**
     * The gap between the buttons shows only while both buttons do.
     */
    private void updateButtons() {
        btnCancel.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        btnConfirm.setVisibility(showConfirmButton ? View.VISIBLE : View.GONE);
        viewDivider.setVisibility(showCancelButton && showConfirmButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the dialog, e.g. Gravity.CENTER or Gravity.BOTTOM. The window spans the screen width
     * either way; the layout's own margin keeps the card off the edges.
     */
    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }
}
