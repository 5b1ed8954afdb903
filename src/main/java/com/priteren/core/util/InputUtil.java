/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package com.priteren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * InputMethodManager帮助类
 */
public class InputUtil {
    
    /**
     * 开启键盘
     * @param context
     */
    public static void openImm(Context context) {
        /*显示或者隐藏输入法*/
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // Toggles only when the manager reports it is active.
        if (imm.isActive()) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already up hides it instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }        
    }
    
    /**
     * 关闭键盘
     * @param context
     */
    public static void closeImm(Context context) {
        /*隐藏输入法*/
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;

        // peekDecorView gives null before the window's decor exists, and then nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }       
    }
}
