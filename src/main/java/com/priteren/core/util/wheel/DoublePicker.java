/*
 * Shows two independent wheels over two caller-supplied string lists, each with optional labels
 * before and after it. The selected indices are stored, reset to 0 when out of range as the wheels
 * are built, updated by each wheel's value listener and reported as indices by onSubmit.
 */
package com.priteren.core.util.wheel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Description: 双项选择器
 * <p>
 * Two independent wheels, each with an optional label before (prefix) and after (suffix) it.
 * Submitting reports the two selected indices.
 */
public class DoublePicker extends WheelPicker {

    /**
     * Held by reference; setWheelData copies the strings into the wheel when it is built, so later
     * list changes do not show on it.
     */
    private final List<String> firstData;
    private final List<String> secondData;
    private String firstPrefixLabel;
    private String firstSuffixLabel;
    private String secondPrefixLabel;
    private String secondSuffixLabel;
    /**
     * A wheel's value is the list index, since setWheelData numbers positions from 0.
     */
    private int selectedFirstIndex = 0;
    private int selectedSecondIndex = 0;
    private OnPickListener onPickListener;

    public DoublePicker(Activity activity, List<String> firstData, List<String> secondData) {
        super(activity);
        this.firstData = firstData;
        this.secondData = secondData;
    }

    /**
     * Either label may be null or empty for none.
     */
    public void setFirstLabel(String firstPrefixLabel, String firstSuffixLabel) {
        this.firstPrefixLabel = firstPrefixLabel;
        this.firstSuffixLabel = firstSuffixLabel;
    }

    public void setSecondLabel(String secondPrefixLabel, String secondSuffixLabel) {
        this.secondPrefixLabel = secondPrefixLabel;
        this.secondSuffixLabel = secondSuffixLabel;
    }

    /**
     * Each index outside its data falls back to the first item when the wheels are built.
     */
    public void setSelectedIndex(int firstIndex, int secondIndex) {
        this.selectedFirstIndex = firstIndex;
        this.selectedSecondIndex = secondIndex;
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    @Override
    protected View makeCenterView() {
        // With an empty list the index becomes 0, the wheel shows one blank row, and onSubmit
        // still reports 0, so callers must check the list size.
        if (selectedFirstIndex < 0 || selectedFirstIndex >= firstData.size()) {
            selectedFirstIndex = 0;
        }
        if (selectedSecondIndex < 0 || selectedSecondIndex >= secondData.size()) {
            selectedSecondIndex = 0;
        }

        LinearLayout layout = createWheelLayout();

        // Each wheel sits between its prefix and suffix label, the first pair before the second.
        if (!TextUtils.isEmpty(firstPrefixLabel)) {
            layout.addView(createLabelView(firstPrefixLabel));
        }
        NumberPicker firstView = createWheelView();
        layout.addView(firstView);
        if (!TextUtils.isEmpty(firstSuffixLabel)) {
            layout.addView(createLabelView(firstSuffixLabel));
        }

        if (!TextUtils.isEmpty(secondPrefixLabel)) {
            layout.addView(createLabelView(secondPrefixLabel));
        }
        NumberPicker secondView = createWheelView();
        layout.addView(secondView);
        if (!TextUtils.isEmpty(secondSuffixLabel)) {
            layout.addView(createLabelView(secondSuffixLabel));
        }

        setWheelData(firstView, firstData, selectedFirstIndex);
        setWheelData(secondView, secondData, selectedSecondIndex);
        // The listeners only record positions; the two wheels never change each other.
        firstView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedFirstIndex = newVal);
        secondView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedSecondIndex = newVal);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onPickListener != null) {
            // Indices, not items, are reported; the caller looks them up in its own lists.
            onPickListener.onPicked(selectedFirstIndex, selectedSecondIndex);
        }
    }

    public interface OnPickListener {
        void onPicked(int selectedFirstIndex, int selectedSecondIndex);
    }
}
