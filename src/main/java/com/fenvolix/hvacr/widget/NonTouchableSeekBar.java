/*
 * A SeekBar used as a read-only indicator: it ignores user touches, while its progress can still
 * be set from code.
 */
package com.fenvolix.hvacr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 禁用触摸的 SeekBar
 */
public class NonTouchableSeekBar extends AppCompatSeekBar {
    public NonTouchableSeekBar(Context context) {
        super(context);
    }

    public NonTouchableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true consumes every touch without handing it to the SeekBar's own handling, so
     * neither dragging nor tapping moves the thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 截断触摸事件
        return true;
    }
}
