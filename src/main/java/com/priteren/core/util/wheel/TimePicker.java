package com.priteren.core.util.wheel;

import android.app.Activity;

/**
 * Description: 时间选择器（时、分）
 * <p>
 * A DateTimePicker with only the hour and minute wheels; hour and minute come back with two
 * digits, e.g. "08" and "05".
 */
public class TimePicker extends DateTimePicker {

    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity) {
        this(activity, HOUR_24);
    }

    /**
     * mode is the time mode, HOUR_24 (3).
     */
    public TimePicker(Activity activity, int mode) {
        super(activity, NONE, mode);
    }

    public void setSelectedItem(int hour, int minute) {
        setSelectedTime(hour, minute);
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        setTimeLabel(hourLabel, minuteLabel);
    }

    public void setRangeStart(int startHour, int startMinute) {
        setTimeRangeStart(startHour, startMinute);
    }

    public void setRangeEnd(int endHour, int endMinute) {
        setTimeRangeEnd(endHour, endMinute);
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(getSelectedHour(), getSelectedMinute());
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
