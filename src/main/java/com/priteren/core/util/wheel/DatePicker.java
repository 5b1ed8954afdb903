/*
 * Shows only the year, month and day wheels of DateTimePicker by building it with no time part,
 * and gives its date setters shorter names. Submitting reports the three selected date strings
 * through its own listener. Wheel moves reach a three-method listener through an adapter that
 * drops the time events.
 */
package com.priteren.core.util.wheel;

import android.app.Activity;

/**
 * Description: 日期选择器（年、月、日）
 * <p>
 * A DateTimePicker with only the year, month and day wheels; month and day come back with two
 * digits, e.g. "2024", "03", "09".
 */
public class DatePicker extends DateTimePicker {

    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        // With the time mode NONE no hour or minute wheel is built, so time ranges and time labels
        // have no effect on this picker.
        super(activity, YEAR_MONTH_DAY, NONE);
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        setDateLabel(yearLabel, monthLabel, dayLabel);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        setDateRangeStart(startYear, startMonth, startDay);
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        setDateRangeEnd(endYear, endMonth, endDay);
    }

    public void setSelectedItem(int year, int month, int day) {
        setSelectedDate(year, month, day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    /**
     * Passes the year, month and day wheel moves on; the picker has no time wheels.
     */
    public void setOnWheelListener(final OnWheelListener listener) {
        // The argument is a DateTimePicker.OnWheelListener, so this binds to the inherited
        // overload instead of calling this method again; listener must not be null, as it is
        // called without a check on every move.
        setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                listener.onYearWheeled(index, year);
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                listener.onMonthWheeled(index, month);
            }

            @Override
            public void onDayWheeled(int index, String day) {
                listener.onDayWheeled(index, day);
            }

            @Override
            public void onHourWheeled(int index, String hour) {
            }

            @Override
            public void onMinuteWheeled(int index, String minute) {
            }
        });
    }

    @Override
    protected void onSubmit() {
        // This override replaces the parent's onSubmit, so a listener set through
        // setOnDateTimePickListener is not called by a DatePicker.
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
