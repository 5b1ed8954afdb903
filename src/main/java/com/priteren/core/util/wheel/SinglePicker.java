package com.priteren.core.util.wheel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 单项选择器
 * <p>
 * One wheel showing each item's toString, with an optional label after it. Submitting reports the
 * selected index and item.
 */
public class SinglePicker<T> extends WheelPicker {

    private final List<T> items;
    private int selectedItemIndex = 0;
    private String label = "";
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    /**
     * Ignored when index is outside the items.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            this.selectedItemIndex = index;
        }
    }

    /**
     * Text shown after the wheel, e.g. a unit.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.onItemPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = createWheelLayout();
        NumberPicker wheelView = createWheelView();
        layout.addView(wheelView);
        if (!TextUtils.isEmpty(label)) {
            layout.addView(createLabelView(label));
        }

        List<String> itemStrings = new ArrayList<>();
        for (T item : items) {
            itemStrings.add(String.valueOf(item));
        }
        setWheelData(wheelView, itemStrings, selectedItemIndex);
        wheelView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedItemIndex = newVal);
        return layout;
    }

    /**
     * Reports nothing when there are no items.
     */
    @Override
    protected void onSubmit() {
        if (onItemPickListener != null && selectedItemIndex < items.size()) {
            onItemPickListener.onItemPicked(selectedItemIndex, items.get(selectedItemIndex));
        }
    }

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }
}
