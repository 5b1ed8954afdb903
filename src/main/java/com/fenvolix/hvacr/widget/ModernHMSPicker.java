/*
 * Builds a three-wheel hour, minute and second picker on the WheelPicker base and gives it the
 * shared bottom-sheet look through ModernPickerShell. The setters only store start indexes, labels
 * and the listener; makeCenterView reads them when it builds the wheels, then keeps the selected
 * indexes current from each wheel's changes. On confirm, onSubmit turns the three indexes into
 * two-digit strings for the listener.
 */
package com.fenvolix.hvacr.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.priteren.core.util.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 仿安卓设计风格的时分秒选择器
 *
 */
public class ModernHMSPicker extends WheelPicker {

    private final ArrayList<String> hours = new ArrayList<>();
    /**
     * Shared by the minute and second wheels, since both run 0-59.
     */
    private final ArrayList<String> minutesOrSeconds = new ArrayList<>();
    /**
     * These are indexes into hours and minutesOrSeconds; because both lists start at 00, index 8
     * stands for the value 8 and maps to "08".
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;
    private int selectedSecond = 0;
    private String hourLabel = "";
    private String minuteLabel = "";
    private String secondLabel = "";
    private OnTimePickListener onTimePickListener;

    /**
     * Hour 0-23, minute and second 0-59, each shown and returned with two digits ("08"). Same
     * bottom-sheet defaults as ModernTimePicker (ModernPickerShell).
     */
    public ModernHMSPicker(Activity activity) {
        super(activity);
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.ROOT, "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minutesOrSeconds.add(String.format(Locale.ROOT, "%02d", i));
        }
        ModernPickerShell.setDefaults(this, screenWidthPixels);
    }

    /**
     * Values outside 0-23 / 0-59 select the nearest end of the wheel.
     */
    public void setSelectedItem(int hour, int minute, int second) {
        this.selectedHour = hour;
        this.selectedMinute = minute;
        this.selectedSecond = second;
    }

    /**
     * Texts shown after each wheel; empty shows none.
     */
    public void setLabel(String hourLabel, String minuteLabel, String secondLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
        this.secondLabel = secondLabel;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = createWheelLayout();

        NumberPicker hourView = addWheel(layout, hours, selectedHour, hourLabel);
        // Reads back the index the wheel actually shows, so an out-of-range start value such as 30
        // is replaced before onSubmit uses it with hours.get; keeping 30 would throw if the user
        // confirmed without turning the wheel.
        selectedHour = hourView.getValue();
        // newVal is stored as a list index, the same way onSubmit reads it.
        hourView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedHour = newVal);

        NumberPicker minuteView = addWheel(layout, minutesOrSeconds, selectedMinute, minuteLabel);
        selectedMinute = minuteView.getValue();
        minuteView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedMinute = newVal);

        NumberPicker secondView = addWheel(layout, minutesOrSeconds, selectedSecond, secondLabel);
        selectedSecond = secondView.getValue();
        secondView.setOnValueChangedListener((picker, oldVal, newVal) -> selectedSecond = newVal);

        return layout;
    }

    /**
     * The label view is added right after its wheel, so each label follows the wheel it names in
     * the layout; an empty label adds no view.
     */
    private NumberPicker addWheel(LinearLayout layout, List<String> items, int index, String label) {
        NumberPicker wheelView = createWheelView();
        layout.addView(wheelView);
        if (!TextUtils.isEmpty(label)) {
            layout.addView(createLabelView(label));
        }
        setWheelData(wheelView, items, index);
        return wheelView;
    }

    @Override
    protected void onSubmit() {
        // With no listener set, confirming only closes the picker.
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(hours.get(selectedHour),
                    minutesOrSeconds.get(selectedMinute), minutesOrSeconds.get(selectedSecond));
        }
    }

    @Override
    protected void showAfter() {
        super.showAfter();
        ModernPickerShell.showAfter(this);
    }

    @Override
    protected View makeHeaderView() {
        return ModernPickerShell.makeHeaderView(activity, this, titleText);
    }

    @Override
    protected View makeFooterView() {
        // The confirm button dismisses the dialog before onSubmit() delivers the chosen hour,
        // minute and second.
        return ModernPickerShell.makeFooterView(activity, this, this::onCancel, this::onSubmit);
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute, String second);
    }
}
