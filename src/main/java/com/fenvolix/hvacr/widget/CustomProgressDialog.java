package com.fenvolix.hvacr.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolix.hvacr.R;

/**
 * Dialog with an animated loading image and a message. The focus and message methods act on this
 * instance.
 */
public class CustomProgressDialog extends Dialog {

    private Context context = null;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 加载动画动作
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        if (loadingImageView == null) {
            return;
        }
        // The loading image's background must be an AnimationDrawable. Its frames start once the
        // window gains focus.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView
                .getBackground();
        animationDrawable.start();
    }

    public CustomProgressDialog setTitile(String strTitle) {
        return this;
    }

    //设置提示内容
    public CustomProgressDialog setMessage(String strMessage) {
        // The message view exists only once the content view has been set, as createDialog does.
        TextView tvMsg = findViewById(R.id.tv_loadingmsg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return this;
    }
}
