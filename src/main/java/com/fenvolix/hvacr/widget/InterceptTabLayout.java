/*
 * A Material TabLayout that lets a registered listener veto tab selection. Each selectTab call
 * asks the listener first and either selects normally or reports the blocked tab back to it.
 * Without a listener, tabs behave normally.
 */
package com.fenvolix.hvacr.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class InterceptTabLayout extends TabLayout {

    // 拦截监听器接口
    public interface OnTabInterceptListener {
        boolean shouldAllowSelect(Tab tab);
        void onIntercepted(Tab tab);
    }

    private OnTabInterceptListener interceptListener;

    public InterceptTabLayout(Context context) {
        super(context);
    }

    public InterceptTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void selectTab(Tab tab) {
        // A vetoed tab is not selected, and onIntercepted is called so the owner can react, for
        // example with a message.
        if (interceptListener == null || interceptListener.shouldAllowSelect(tab)) {
            super.selectTab(tab);
        } else {
            // 触发拦截事件
            interceptListener.onIntercepted(tab);
        }
    }

    public void setOnTabInterceptListener(OnTabInterceptListener listener) {
        this.interceptListener = listener;
    }
}
