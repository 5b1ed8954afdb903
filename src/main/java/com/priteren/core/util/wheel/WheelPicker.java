package com.priteren.core.util.wheel;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priteren.core.util.ConvertUtils;

import java.util.List;

/**
 * Description: 滚轮选择器基类
 * <p>
 * Each wheel column is a framework NumberPicker showing three rows, the selected one in the
 * middle. The row height is textSize x lineSpaceMultiplier: the wheel is made three rows high and
 * NumberPicker splits its height evenly between the rows. The two lines around the selected row
 * are drawn here in dividerColor.
 */
public abstract class WheelPicker extends ConfirmPopup {

    /**
     * Wheel text size in sp.
     */
    protected int textSize = 16;
    protected float lineSpaceMultiplier = 2.5f;
    protected boolean dividerVisible = true;
    protected int dividerColor = 0xFF83CDE6;
    /**
     * True stops the wheels from wrapping around from the last item to the first.
     */
    protected boolean cycleDisable = true;
    /**
     * True gives every wheel an equal share of the width; false sizes them to their content.
     */
    protected boolean useWeight = true;
    /**
     * True moves dependent wheels (e.g. month and day after a year change) back to their first
     * item; false keeps their value where it is still in range.
     */
    protected boolean resetWhileWheel = true;

    public WheelPicker(Activity activity) {
        super(activity);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLineSpaceMultiplier(float lineSpaceMultiplier) {
        this.lineSpaceMultiplier = lineSpaceMultiplier;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /**
     * A horizontal row to hold the wheels and labels, centered.
     */
    protected LinearLayout createWheelLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * One wheel column with this picker's text size, row height and divider settings. Fill it
     * with setWheelData.
     */
    protected NumberPicker createWheelView() {
        final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(Math.max(1, ConvertUtils.toPx(activity, 1)));
        NumberPicker wheelView = new NumberPicker(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (dividerVisible) {
                    float rowHeight = getHeight() / 3f;
                    canvas.drawLine(0, rowHeight, getWidth(), rowHeight, dividerPaint);
                    canvas.drawLine(0, rowHeight * 2, getWidth(), rowHeight * 2, dividerPaint);
                }
            }
        };
        // The wheel is scrolled only; its inner text field never takes the keyboard.
        wheelView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelView.setWillNotDraw(false);
        float textSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                activity.getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheelView.setTextSize(textSizePixels);
            // The framework's own divider is hidden; onDraw above draws it in dividerColor. Below
            // API 29 the framework divider stays as well.
            wheelView.setSelectionDividerHeight(0);
        }
        int wheelHeight = (int) (textSizePixels * lineSpaceMultiplier * 3);
        LinearLayout.LayoutParams params;
        if (useWeight) {
            params = new LinearLayout.LayoutParams(0, wheelHeight, 1.0f);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, wheelHeight);
        }
        wheelView.setLayoutParams(params);
        return wheelView;
    }

    /**
     * A label beside a wheel, e.g. a unit after it.
     */
    protected TextView createLabelView(String label) {
        TextView labelView = new TextView(activity);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        labelView.setText(label);
        return labelView;
    }

    /**
     * Shows items on the wheel and selects index, clamped to the items. An empty list shows one
     * blank row.
     */
    protected void setWheelData(NumberPicker wheelView, List<String> items, int index) {
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        // The old values are dropped first: NumberPicker requires the displayed values to cover
        // the whole min..max range at every step.
        wheelView.setDisplayedValues(null);
        wheelView.setMinValue(0);
        wheelView.setMaxValue(values.length - 1);
        wheelView.setDisplayedValues(values);
        wheelView.setValue(Math.max(0, Math.min(index, values.length - 1)));
        // Set after the range, because a range change recomputes whether the wheel wraps.
        wheelView.setWrapSelectorWheel(!cycleDisable);
    }
}
