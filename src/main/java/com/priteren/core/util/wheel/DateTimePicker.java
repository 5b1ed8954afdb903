/*
 * Builds year, month, day, hour and minute wheels from inclusive ranges and keeps the selection as
 * strings that match the wheel items exactly. Setters only store values; makeCenterView fills the
 * item lists through the change methods, creates the wheels and wires them so that a moved wheel
 * rebuilds the lists after it (year to month to day, hour to minute), refreshes those wheels and
 * then notifies the wheel listener. The selected fields are the state shared by the listeners, the
 * change methods and the getters that onSubmit reports.
 */
package com.priteren.core.util.wheel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Description: 日期时间选择器
 * <p>
 * Up to five wheels: year, month, day (date part) and hour, minute (time part, 24-hour). Either
 * part can be left out (mode NONE), which TimePicker and DatePicker do. Years are shown as
 * "2024", every other value with two digits ("03"), and the getters and listeners return them in
 * that form.
 * <p>
 * The month wheel only offers the months of the selected year that lie in the date range, the
 * day wheel the days of the selected month in range, and the minute wheel the minutes of the
 * selected hour in the time range; they are rebuilt whenever the wheel before them moves. A
 * selection outside the range is moved to the nearest end of it when the wheels are built.
 */
public class DateTimePicker extends WheelPicker {

    /**
     * No wheels for this part.
     */
    public static final int NONE = -1;
    /**
     * This class only compares a mode with NONE, so any other value builds that part's wheels.
     */
    public static final int YEAR_MONTH_DAY = 0;
    public static final int HOUR_24 = 3;

    private final int dateMode;
    private final int timeMode;

    /**
     * Items currently on each wheel; wheel position i is list item i, which the value listeners
     * rely on. fillRange refills these same lists in place.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    private String yearLabel = "年";
    private String monthLabel = "月";
    private String dayLabel = "日";
    private String hourLabel = "时";
    private String minuteLabel = "分";
    /**
     * The year is stored unpadded and the others with two digits, e.g. setSelectedDate(2024, 3, 9)
     * gives "2024", "03", "09", the same form fillRange produces, so indexOf can find them.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    private String selectedHour;
    private String selectedMinute;
    /**
     * Inclusive date bounds; the month and day bounds only apply in the start and end years. E.g.
     * a start of 2020-05-10 offers months 05..12 in 2020 and days 10..31 in May 2020.
     */
    private int startYear;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear;
    private int endMonth = 12;
    private int endDay = 31;
    /**
     * Inclusive time bounds; the minute bounds only apply in the start and end hours.
     */
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 23;
    private int endMinute = 59;

    /**
     * Kept as fields because the value listeners of the wheels before them refill these wheels.
     */
    private NumberPicker monthView;
    private NumberPicker dayView;
    private NumberPicker minuteView;

    private OnWheelListener onWheelListener;
    private OnYearMonthDayTimePickListener onDateTimePickListener;

    /**
     * Year-month-day wheels plus the time wheels of timeMode (HOUR_24).
     */
    public DateTimePicker(Activity activity, int timeMode) {
        this(activity, YEAR_MONTH_DAY, timeMode);
    }

    /**
     * The selection starts at the current date and time; the date range at ten years either side
     * of the current year, the time range at 00:00 to 23:59.
     */
    protected DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
        this.dateMode = dateMode;
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR) - 10;
        endYear = now.get(Calendar.YEAR) + 10;
        // Calendar.MONTH counts from zero, hence the plus one.
        setSelectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        setSelectedTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * Only stored; the lists are rebuilt from these values when the view is made and whenever an
     * earlier wheel moves. If the start year is after the end year the year list is empty, the
     * selection stays as set and the wheel shows one blank row.
     */
    public void setDateRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public void setDateRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    /**
     * E.g. 09:30 to 17:15 offers minutes 30..59 in hour 09 and 00..15 in hour 17; every hour
     * between gets 00..59.
     */
    public void setTimeRangeStart(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public void setTimeRangeEnd(int endHour, int endMinute) {
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /**
     * Texts shown after the wheels; an empty label shows nothing.
     */
    public void setLabel(String yearLabel, String monthLabel, String dayLabel, String hourLabel, String minuteLabel) {
        setDateLabel(yearLabel, monthLabel, dayLabel);
        setTimeLabel(hourLabel, minuteLabel);
    }

    /**
     * Nothing is checked here; values outside the ranges are clamped only when the wheels are
     * built.
     */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        setSelectedDate(year, month, day);
        setSelectedTime(hour, minute);
    }

    protected void setDateLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    protected void setTimeLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    /**
     * Month and day are padded to two digits so they match the wheel items.
     */
    protected void setSelectedDate(int year, int month, int day) {
        this.selectedYear = String.valueOf(year);
        this.selectedMonth = fillZero(month);
        this.selectedDay = fillZero(day);
    }

    protected void setSelectedTime(int hour, int minute) {
        this.selectedHour = fillZero(hour);
        this.selectedMinute = fillZero(minute);
    }

    public String getSelectedYear() {
        return selectedYear;
    }

    public String getSelectedMonth() {
        return selectedMonth;
    }

    public String getSelectedDay() {
        return selectedDay;
    }

    public String getSelectedHour() {
        return selectedHour;
    }

    public String getSelectedMinute() {
        return selectedMinute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.onDateTimePickListener = listener;
    }

    /**
     * Called after a wheel moved, once the wheels after it have been rebuilt, so the getters
     * already return the new selection.
     */
    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = createWheelLayout();

        if (dateMode != NONE) {
            // false keeps the stored selection and clamps it into range, e.g. a selected year of
            // 2040 with the range ending in 2034 becomes "2034". Year, month and day must run in
            // this order, since each reads the selection fixed by the one before.
            changeYearData(false);
            changeMonthData(false);
            changeDayData(false);

            NumberPicker yearView = createWheelView();
            addWheel(layout, yearView, yearLabel);
            monthView = createWheelView();
            addWheel(layout, monthView, monthLabel);
            dayView = createWheelView();
            addWheel(layout, dayView, dayLabel);

            // indexOf succeeds because pick returned an entry of the list; it gives -1 only for an
            // empty list, which setWheelData clamps to 0.
            setWheelData(yearView, years, years.indexOf(selectedYear));
            setWheelData(monthView, months, months.indexOf(selectedMonth));
            setWheelData(dayView, days, days.indexOf(selectedDay));

            // The month list is rebuilt before the day list because the days depend on the month
            // changeMonthData settles on; the listener is told last so the getters already hold
            // the new values.
            yearView.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selectedYear = years.get(newVal);
                changeMonthData(resetWhileWheel);
                setWheelData(monthView, months, months.indexOf(selectedMonth));
                // With resetWhileWheel false, moving from 2024-02-29 to 2023 keeps month 02 and
                // clamps the day to "28"; with it true, month and day go to the first item in
                // range.
                changeDayData(resetWhileWheel);
                setWheelData(dayView, days, days.indexOf(selectedDay));
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(newVal, selectedYear);
                }
            });
            // E.g. moving from January 31 to February 2023 gives day "28" without reset and the
            // first day in range with it.
            monthView.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selectedMonth = months.get(newVal);
                changeDayData(resetWhileWheel);
                setWheelData(dayView, days, days.indexOf(selectedDay));
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(newVal, selectedMonth);
                }
            });
            dayView.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selectedDay = days.get(newVal);
                if (onWheelListener != null) {
                    onWheelListener.onDayWheeled(newVal, selectedDay);
                }
            });
        }

        // Hour items are padded to two digits, unlike years.
        if (timeMode != NONE) {
            changeHourData(false);
            changeMinuteData(false);

            NumberPicker hourView = createWheelView();
            addWheel(layout, hourView, hourLabel);
            minuteView = createWheelView();
            addWheel(layout, minuteView, minuteLabel);

            setWheelData(hourView, hours, hours.indexOf(selectedHour));
            setWheelData(minuteView, minutes, minutes.indexOf(selectedMinute));

            // Rebuilds the minutes for the new hour, since only the start and end hours limit
            // them.
            hourView.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selectedHour = hours.get(newVal);
                changeMinuteData(resetWhileWheel);
                setWheelData(minuteView, minutes, minutes.indexOf(selectedMinute));
                if (onWheelListener != null) {
                    onWheelListener.onHourWheeled(newVal, selectedHour);
                }
            });
            minuteView.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selectedMinute = minutes.get(newVal);
                if (onWheelListener != null) {
                    onWheelListener.onMinuteWheeled(newVal, selectedMinute);
                }
            });
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        // A part built without wheels still reports its stored values, by default the date or time
        // read at construction.
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(getSelectedYear(), getSelectedMonth(),
                    getSelectedDay(), getSelectedHour(), getSelectedMinute());
        }
    }

    /**
     * The label goes after its wheel and is skipped when null or empty.
     */
    private void addWheel(LinearLayout layout, NumberPicker wheelView, String label) {
        layout.addView(wheelView);
        if (!TextUtils.isEmpty(label)) {
            layout.addView(createLabelView(label));
        }
    }

    private void changeYearData(boolean reset) {
        fillRange(years, startYear, endYear, false);
        selectedYear = pick(years, selectedYear, reset);
    }

    private void changeMonthData(boolean reset) {
        // E.g. range 2020-05-10 to 2022-03-15: 2020 gives 05..12, 2021 gives 01..12, 2022 gives
        // 01..03; if the start and end year are equal, both bounds apply.
        int year = Integer.parseInt(selectedYear);
        int min = year == startYear ? startMonth : 1;
        int max = year == endYear ? endMonth : 12;
        fillRange(months, min, max, true);
        selectedMonth = pick(months, selectedMonth, reset);
    }

    private void changeDayData(boolean reset) {
        int year = Integer.parseInt(selectedYear);
        int month = Integer.parseInt(selectedMonth);
        // clear drops the current time fields and the day is set to 1, so getActualMaximum gives
        // the length of the chosen month, e.g. 29 for February 2024 and 28 for February 2023.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = (year == startYear && month == startMonth) ? startDay : 1;
        // An end day past the month's length is cut to it, e.g. endDay 31 in April gives 30.
        int max = (year == endYear && month == endMonth) ? Math.min(endDay, maxDay) : maxDay;
        fillRange(days, min, max, true);
        selectedDay = pick(days, selectedDay, reset);
    }

    private void changeHourData(boolean reset) {
        fillRange(hours, startHour, endHour, true);
        selectedHour = pick(hours, selectedHour, reset);
    }

    private void changeMinuteData(boolean reset) {
        int hour = Integer.parseInt(selectedHour);
        int min = hour == startHour ? startMinute : 0;
        int max = hour == endHour ? endMinute : 59;
        fillRange(minutes, min, max, true);
        selectedMinute = pick(minutes, selectedMinute, reset);
    }

    /**
     * Inclusive of both bounds; min greater than max leaves the list empty.
     */
    private static void fillRange(ArrayList<String> list, int min, int max, boolean zeroFill) {
        list.clear();
        for (int i = min; i <= max; i++) {
            list.add(zeroFill ? fillZero(i) : String.valueOf(i));
        }
    }

    /**
     * The first item when reset; otherwise value moved into the list's range, e.g. "45" against
     * 00..30 gives "30". The lists are runs of consecutive numbers. An empty list keeps value.
     */
    private static String pick(ArrayList<String> list, String value, boolean reset) {
        if (list.isEmpty()) {
            return value;
        }
        if (reset) {
            return list.get(0);
        }
        // The index is the value minus the first item because the list is consecutive, e.g. "03"
        // against 05..12 clamps to 5 and returns item 0, "05".
        int first = Integer.parseInt(list.get(0));
        int last = Integer.parseInt(list.get(list.size() - 1));
        int number = Math.max(first, Math.min(last, Integer.parseInt(value)));
        return list.get(number - first);
    }

    /**
     * Locale.ENGLISH keeps ASCII digits whatever the device locale, so Integer.parseInt reads them
     * back; wider numbers are not cut, 2024 stays "2024".
     */
    private static String fillZero(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    /**
     * index is the position on the wheel, equal to the position in the current item list.
     */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);

        void onHourWheeled(int index, String hour);

        void onMinuteWheeled(int index, String minute);
    }
}
