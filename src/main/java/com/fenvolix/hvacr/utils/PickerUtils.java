/*
 * Builds, configures and shows wheel-style picker dialogs for choosing one list entry, a pair of
 * values, a date, a date and time, an hour and minute, or hours, minutes and seconds. Each pick is
 * delivered either by writing it into a TextView or by passing it to one of the nested callback
 * interfaces. Each static helper creates a fresh picker, works out the first wheel positions by
 * parsing the current text of a view or a passed string, applies common styling and the cancel and
 * OK labels, registers its listeners and ends with show(). The class holds no fields, so calls
 * share no state; each anonymous listener captures only the view, lists and labels of the call
 * that created it. The helpers after the modern picker marker follow the same pattern with the
 * app's own widget classes.
 */
package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.core.util.ConvertUtils;
import com.priteren.core.util.wheel.DatePicker;
import com.priteren.core.util.wheel.DateTimePicker;
import com.priteren.core.util.wheel.DoublePicker;
import com.priteren.core.util.wheel.SinglePicker;
import com.priteren.core.util.wheel.TimePicker;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.widget.ModernDatePicker;
import com.fenvolix.hvacr.widget.ModernHMSPicker;
import com.fenvolix.hvacr.widget.ModernPickerDialog;
import com.fenvolix.hvacr.widget.ModernSinglePicker;
import com.fenvolix.hvacr.widget.ModernTimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PickerUtils {

    /**
     * Callback for helpers that hand back one formatted string instead of writing to a view, such
     * as "08:30" from the colon-separated pair picker or the date-time text from the listener
     * overload of onDateTimePicker.
     */
    public interface MyPickClickListener {
        void onPickClick(String value);
    }

    /**
     * Receives the two raw wheel indexes rather than their texts, so the caller must map them back
     * to its own first and second lists and update any view itself.
     */
    public interface MyPickClickListener5 {
        void onPickClick(int first, int second);
    }

    /**
     * Receives the zero-based index of the picked entry together with its text.
     */
    public interface MyPickClickListener2 {
        void onPickClick(int position,String value);
    }
    /**
     * The listener overload of onModernTimePicker passes the picked hour as the first argument and
     * the picked minute as the second, each as the picker's own unjoined string.
     */
    public interface MyPickClickListener4{
        void onPickClick(String date, String time);
    }

    /**
     * 单选：单个列表
     * @param activity
     * @param view
     */
    public static void onSinglePicker(Activity activity, TextView view, List<CharSequence> list){
        // Preselects the entry whose toString() equals the view's current text, and index 0 when
        // the text is empty; when nothing matches, no index is set and the picker keeps its own
        // default. The picked item is written back into the same view, so reopening the dialog
        // preselects the previous pick.
        SinglePicker<CharSequence> picker = new SinglePicker<CharSequence>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        // Matching is exact and case-sensitive, and the loop stops at the first hit, so with
        // duplicate entries the earliest one is selected.
        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<CharSequence>() {
            @Override
            public void onItemPicked(int index, CharSequence item) {
                // setText receives the item itself rather than its toString(), so styling carried
                // by a CharSequence entry is kept in the view.
                view.setText(item);
            }
        });
        picker.show();
    }

    /**
     * @param activity
     * @param view
     * @param list
     */
    public static void onSinglePicker(Activity activity, TextView view, List<CharSequence> list, MyPickClickListener myPickClickListener){
        // Same preselection as the overload above, but the view is only read here: the pick goes
        // to the listener and the view is left for the caller to update. With a null listener a
        // pick has no effect.
        SinglePicker<CharSequence> picker = new SinglePicker<CharSequence>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<CharSequence>() {
            @Override
            public void onItemPicked(int index, CharSequence item) {
                if(myPickClickListener!= null) {
                    // toString() drops any styling, so the listener always gets a plain String.
                    myPickClickListener.onPickClick(item.toString());
                }
            }
        });
        picker.show();
    }

    /**
     * 选择一项
     * @param activity
     * @param view
     * @param list
     * @param myPickClickListener
     */
    public static void onSinglePicker(Activity activity, TextView view, List<String> list, String title, MyPickClickListener myPickClickListener){
        // String-typed variant that passes title to setLabel instead of setTitleText, and sets no
        // text size or padding, so the picker's own defaults apply there. The view only drives the
        // preselection; the pick reaches the caller through the listener alone.
        SinglePicker<String> picker = new SinglePicker<>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }
        picker.setLabel(title);
        picker.setSubmitText(R.string.label_ok);
        picker.setCancelText(R.string.label_cancel);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                if(myPickClickListener!= null) {
                    myPickClickListener.onPickClick(item);
                }
            }
        });
        picker.show();
    }

    /**
     * Variant for an EditText with String entries: exact-match preselection from the field's text,
     * index 0 when it is empty, and the pick written back into the field.
     */
    public static void onSinglePicker(Activity activity, EditText view, List<String> list){
        SinglePicker<String> picker = new SinglePicker<String>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                view.setText(item);
            }
        });
        picker.show();
    }

    /**
     * Shows an hour wheel limited to the hours covered by startMin..endMin, counted in minutes
     * since midnight, plus a full 00 to 59 minute wheel, then folds the pick back into that range.
     * For example startMin 90 and endMin 150 give hours "01" and "02"; hour 3 with min 0 makes
     * 180, clamped to 150, so the wheels open at hour index 1 and minute 30.
     */
    public static void onMSPicker(Activity activity, int hour, int min, String hourStr, String minStr, int startMin, int endMin, MyPickClickListener myPickClickListener){
        // A negative start becomes 0, and an end before the start collapses the range to the
        // single minute startMin, e.g. start 30 with end 20 gives 30..30.
        if(startMin < 0 )startMin = 0;
        if(endMin < startMin)endMin = startMin;
        // Copies are needed because startMin and endMin are reassigned above, so they are not
        // effectively final and the anonymous listener below could not capture them.
        int rangeStart = startMin;
        int rangeEnd = endMin;
        // Division and remainder split minutes since midnight into hour and minute, e.g. 90 gives
        // hour 1 and minute 30, and 150 gives 2 and 30.
        int startHour = startMin/60;
        int startMinute = startMin%60;
        int endHour = endMin/60;
        int endMinute = endMin% 60;

        List<String> firstData = new ArrayList<>();
        for(int i = startHour ; i <= endHour; i ++) {
            // Hours below 10 get a leading zero, e.g. 7 becomes "07"; index 0 of this list is
            // startHour, not hour 0.
            firstData.add( i < 10 ? "0"+i : String.valueOf(i));
        }
        List<String> secondData = new ArrayList<>();
        // Every hour offers all sixty minutes, so a minute index equals the minute value; minutes
        // outside the range on the first or last hour are corrected only after the pick.
        for(int i = 0 ; i <= 59; i ++) {
            secondData.add( i < 10 ? "0"+i : String.valueOf(i));
        }

        // The incoming hour and min are combined and clamped into [startMin, endMin] before being
        // turned into wheel indexes.
        int currentMin = hour*60+min;
        if(currentMin < startMin)currentMin = startMin;
        if(currentMin > endMin)currentMin = endMin;
        // Subtracting startHour turns the absolute hour into an index into firstData; the two
        // checks below keep that index inside the list.
        int currentHour = (int) (currentMin / 60) - startHour;
        int currentMinute = currentMin% 60;
        if(currentHour < 0)currentHour = 0;
        if(currentHour >= firstData.size())currentHour = firstData.size()-1;
        DoublePicker picker = new DoublePicker(activity, firstData, secondData);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        // hourStr and minStr serve both as wheel labels here and as the suffixes in the text sent
        // to the listener.
        picker.setFirstLabel(null, hourStr);
        picker.setSecondLabel(null, minStr);
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setSelectedIndex(currentHour, currentMinute);
        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int index1, int index2) {
                // keep the minute inside the range on the first and last hour
                if((index1+startHour) == startHour && index2 < startMinute){
                    index2 = startMinute;
                }
                else if((index1+startHour) == endHour && index2 > endMinute){
                    index2 = endMinute;
                }
                // Rebuilds minutes since midnight from the corrected indexes, e.g. hour index 0
                // with minute 10 under range 90..150 was raised to 30 above and gives 90.
                int currentValue = (index1+startHour)*60+index2;
                // This local hour shadows the method's hour parameter, which is only used for the
                // preselection.
                int hour = 0;
                int minute = 0;
                // Final clamp: a value below the range is reported as the start time and one above
                // it as the end time; otherwise the wheel values are reported as they are.
                if(currentValue < rangeStart){
                    hour = startHour;
                    minute = startMinute;
                }
                else if(currentValue > rangeEnd){
                    hour = endHour;
                    minute = endMinute;
                }
                else {
                    hour = (index1+startHour);
                    minute = index2;
                }

                if(myPickClickListener != null){
                    // Concatenating the ints drops leading zeros, so hour 1 and minute 5 are sent
                    // as "1" + hourStr + " 5" + minStr.
                    myPickClickListener.onPickClick(hour+hourStr+" "+minute+minStr);
                }
            }
        });
        picker.show();
    }

    /**
     * 选择单项，结果写入控件
     * @param activity
     * @param view
     * @param list
     */
    public static void onSinglePickerString(Activity activity, TextView view, List<String> list){
        // Same behaviour as the first onSinglePicker but typed for String entries: exact-match
        // preselection, index 0 for empty text, and the pick written straight into the view.
        SinglePicker<String> picker = new SinglePicker<>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index,String item) {
                view.setText(item);
            }
        });
        picker.show();
    }

    /**
     * 双项选择
     * @param activity
     * @param view
     */
    public static void onDoublePicker(Activity activity, TextView view, ArrayList<String> firstData, ArrayList<String> secondData, String floatPointStr,  MyPickClickListener5 myPickClickListener5){
        // Splits a value across two wheels, with floatPointStr passed as the second wheel's label.
        // Only the wheel indexes are reported, so the caller must rebuild the value and update the
        // view itself.
        DoublePicker picker = new DoublePicker(activity, firstData, secondData);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        // The text must contain floatPointStr. All spaces are removed first, then the text is
        // split on floatPointStr, taken as literal text. Without the separator, no preselection
        // is made.
        if (!TextUtils.isEmpty(str) && str.contains(floatPointStr)) {
            // Spaces are stripped only after the contains check has passed on the raw text. With
            // floatPointStr ".", the text "12 . 5" becomes "12.5" and splits into "12" and "5",
            // which are then looked up in firstData and secondData.
            str = str.replaceAll(" ","");
            String[] floats = str.split(Pattern.quote(floatPointStr));
            String l = floats[0];
            String r = floats[1];

            // A part that matches no entry in its list leaves that wheel at index 0.
            int indexL = 0;
            int indexR = 0;
            for (int i = 0; i < firstData.size(); i++) {
                if (firstData.get(i).equals(l)) {
                    indexL = i;
                    break;
                }
            }

            for (int i = 0; i < secondData.size(); i++) {
                if (secondData.get(i).equals(r)) {
                    indexR = i;
                    break;
                }
            }
            picker.setSelectedIndex(indexL, indexR);
        }

        picker.setFirstLabel(null, null);
        picker.setSecondLabel(floatPointStr, null);
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int index1, int index2) {
                if(myPickClickListener5 != null){
                    myPickClickListener5.onPickClick(index1, index2);
                }
            }
        });
        picker.show();
    }

    /**
     * 双项选择
     * @param activity
     * @param view
     */
    public static void onDoublePicker(Activity activity, TextView view, ArrayList<String> firstData, ArrayList<String> secondData, String floatPointStr, String unit){
        // Same two-wheel split, but the view text is parsed on a literal dot whatever
        // floatPointStr is, after removing a space followed by the unit. With unit "%RH" and
        // floatPointStr ".", the text "45.5 %RH" reduces to "45.5" and splits into "45" and "5";
        // picking those entries writes "45.5 %RH" back.
        DoublePicker picker = new DoublePicker(activity, firstData, secondData);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str) && str.contains(".")) {
            // Only the exact sequence of a space then the unit is removed; a unit written without
            // the leading space would stay in the text and end up in the second part.
            str = str.replace(" "+unit,"");
            // The dot is escaped because split takes a regular expression, where a bare dot
            // matches any character.
            String[] floats = str.split("\\.");
            String l = floats[0];
            String r = floats[1];

            int indexL = 0;
            int indexR = 0;
            for (int i = 0; i < firstData.size(); i++) {
                if (firstData.get(i).equals(l)) {
                    indexL = i;
                    break;
                }
            }

            for (int i = 0; i < secondData.size(); i++) {
                if (secondData.get(i).equals(r)) {
                    indexR = i;
                    break;
                }
            }
            picker.setSelectedIndex(indexL, indexR);
        }
        else {
            // default position depends on the unit
            if(unit.equals("%RH")) {
                // These numbers are first-wheel indexes into firstData with the second wheel at
                // its first entry; they are used only when the view holds no dotted value.
                picker.setSelectedIndex(50, 0);
            }
            else if(unit.equals("\u2109")) {
                picker.setSelectedIndex(321, 0);
            }
            else {
                picker.setSelectedIndex(196, 0);
            }
        }

        picker.setFirstLabel(null, null);
        picker.setSecondLabel(floatPointStr, null);
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int index1, int index2) {
                // The text is built from the list entries, not from the indexes, so the view shows
                // exactly what the wheels displayed.
                String text = firstData.get(index1) + floatPointStr + secondData.get(index2) + " "+unit;
                view.setText(text);
            }
        });
        picker.show();
    }

    /**
     * 年月选择
     * @param activity
     * @param view
     */
    public static void onDoublePicker(Activity activity, TextView view, List<String> firstData, List<String> secondData){
        // Year-and-month pair: the first four characters of a non-empty view text are matched
        // against firstData and the month part against secondData, so such a text needs at least
        // five characters. A pick writes the first entry, the first wheel's label string, the
        // second entry and the second wheel's label string.
        DoublePicker picker = new DoublePicker(activity, firstData, secondData);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            // four-digit year, then the month up to the trailing month label
            String l = str.substring(0, 4);
            // Ending at length - 1 drops exactly one trailing character, so the month may have one
            // or two digits: characters 5 and 6 of an 8-character text, or only character 5 of a
            // 7-character one.
            String r = str.substring(5, str.length() - 1);

            int indexL = 0;
            int indexR = 0;
            for (int i = 0; i < firstData.size(); i++) {
                if (firstData.get(i).equals(l)) {
                    indexL = i;
                    break;
                }
            }

            for (int i = 0; i < secondData.size(); i++) {
                if (secondData.get(i).equals(r)) {
                    indexR = i;
                    break;
                }
            }
            picker.setSelectedIndex(indexL, indexR);
        }

        picker.setFirstLabel(null, "\u5e74");
        picker.setSecondLabel(null, "\u6708");
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int index1, int index2) {
                // The same two label strings used on the wheels follow each value, which gives the
                // layout the substrings above read back.
                String text = firstData.get(index1) + "\u5e74" + secondData.get(index2) + "\u6708";
                view.setText(text);
            }
        });
        picker.show();
    }

    /**
     * 双项选择
     * @param activity
     * @param value
     */
    public static void onDoublePicker(Activity activity, String value, ArrayList<String> firstData, ArrayList<String> secondData, MyPickClickListener myPickClickListener){
        // Pair picker driven by a string instead of a view: "08:30" splits on the colon into "08"
        // and "30", each looked up in its list with 0 when missing. Empty text or text without a
        // colon opens at (0, 0), and a pick is reported as first entry + ":" + second entry, the
        // same layout it parses.
        DoublePicker picker = new DoublePicker(activity, firstData, secondData);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        if (!TextUtils.isEmpty(value) && value.contains(":")) {
            // Only the first two parts are used, so "08:30:15" preselects "08" and "30" and
            // ignores the rest.
            String[] floats = value.split(":");
            String l = floats[0];
            String r = floats[1];

            int indexL = 0;
            int indexR = 0;
            for (int i = 0; i < firstData.size(); i++) {
                if (firstData.get(i).equals(l)) {
                    indexL = i;
                    break;
                }
            }

            for (int i = 0; i < secondData.size(); i++) {
                if (secondData.get(i).equals(r)) {
                    indexR = i;
                    break;
                }
            }
            picker.setSelectedIndex(indexL, indexR);
        }
        else {
            picker.setSelectedIndex(0, 0);
        }

        // Only the second wheel gets a label, the colon; no first label is set here, unlike the
        // other pair pickers.
        picker.setSecondLabel(":", null);
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int index1, int index2) {
                String str = firstData.get(index1) + ":" + secondData.get(index2);
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(str);
                }
            }
        });
        picker.show();
    }

    /**
     * 选择单项中的一项
     * @param view
     * @param title
     * @param myPickClickListener
     */
    public static void onSinglePicker(Activity activity, TextView view, List<CharSequence> list, String title, MyPickClickListener2 myPickClickListener){
        // Preselection uses contains rather than equals, so the first entry whose text contains
        // the view text wins: with view text "A" and entries "BA", "A", index 0 is chosen. The
        // view is only read; the listener receives the index and the plain text of the pick.
        SinglePicker<CharSequence> picker = new SinglePicker<CharSequence>(activity, list);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().contains(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }
        picker.setTitleText(title);
        picker.setCanceledOnTouchOutside(true);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<CharSequence>() {
            @Override
            public void onItemPicked(int index, CharSequence item) {
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(index,item.toString());
                }
            }
        });
        picker.show();
    }

    /**
     * 日期选择器
     * @param activity
     * @param view
     */
    public static void onDatePicker(Activity activity, TextView view){
        // Expects the view text to start with a yyyy-MM-dd date: characters 0 to 3 are read as the
        // year, 5 to 6 as the month and 8 to 9 as the day, each turned into an int by
        // DateUtils.trimZero. There is no fallback for empty text here, unlike the date-time
        // helpers.
        String str = view.getText().toString();
        int year = DateUtils.trimZero(str.substring(0, 4));
        int month = DateUtils.trimZero(str.substring(5, 7));
        int day = DateUtils.trimZero(str.substring(8, 10));

        DatePicker picker = new DatePicker(activity);
        picker.setLabel(activity.getString(R.string.year), activity.getString(R.string.month), activity.getString(R.string.day));
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(activity, 10.0f));
        // The bounds are computed from the parsed year, from the first day of the year five years
        // earlier to the last day of the year five years later, so each opening centres the range
        // on the year the view shows.
        picker.setRangeEnd(year+5, 12, 31);
        picker.setRangeStart(year-5, 1, 1);
        picker.setSelectedItem(year, month, day);
        picker.setResetWhileWheel(true);
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Joins the picked fields with hyphens, the same positions the substrings above
                // read when the picker supplies two-digit month and day.
                view.setText(year + "-" + month + "-" + day);
            }
        });

        // Each wheel callback rebuilds the title from the value that just moved, taken from the
        // callback argument, and the other fields read back from the picker, so the title previews
        // the full date before OK is pressed.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    /**日期时间
     * @param activity
     * @param view
     */
    public static void onDateTimePicker(Activity activity, TextView view){
        // An empty view falls back to the current moment from DateUtils.getTodayDate. Either way
        // the text is read at fixed offsets, 0 to 3 year, 5 to 6 month, 8 to 9 day, 11 to 12 hour
        // and 14 to 15 minute, so it must hold at least 16 characters in that layout; seconds, if
        // present, are ignored.
        String timer = view.getText().toString();
        if(TextUtils.isEmpty(timer)){
            timer = DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss");
        }

        int year = DateUtils.trimZero(timer.substring(0, 4));
        int month = DateUtils.trimZero(timer.substring(5, 7));
        int day = DateUtils.trimZero(timer.substring(8, 10));
        int hour = DateUtils.trimZero(timer.substring(11, 13));
        int min = DateUtils.trimZero(timer.substring(14, 16));

        // The date range is five years either side of the parsed year, the time range the whole
        // day from 00:00 to 23:59, and all five wheels get empty labels.
        DateTimePicker picker = new DateTimePicker(activity, 3);
        picker.setDateRangeStart(year-5, 1, 1);
        picker.setDateRangeEnd(year+5, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setLabel("", "", "","", "");
        picker.setSelectedItem(year, month, day, hour, min);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);

        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Writes "year-month-day hour:minute" with no seconds; with two-digit fields this
                // is 16 characters, which still fits the offsets read when the dialog is reopened.
                view.setText(year+"-"+month+"-"+day+" "+hour+":"+minute);
            }
        });

        // As in the date picker, each wheel callback rebuilds the title from the moved value and
        // the other four fields read from the picker.
        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ hour+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMinuteWheeled(int index, String min) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ min);
            }
        });
        picker.show();
    }

    /**
     * Same setup as the previous overload, but the view is only read for the first value; the
     * formatted "year-month-day hour:minute" text goes to the listener and nothing is written
     * back.
     */
    public static void onDateTimePicker(Activity activity, TextView view, MyPickClickListener myPickClickListener){
        String timer = view.getText().toString();
        if(TextUtils.isEmpty(timer)){
            timer = DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss");
        }

        int year = DateUtils.trimZero(timer.substring(0, 4));
        int month = DateUtils.trimZero(timer.substring(5, 7));
        int day = DateUtils.trimZero(timer.substring(8, 10));
        int hour = DateUtils.trimZero(timer.substring(11, 13));
        int min = DateUtils.trimZero(timer.substring(14, 16));

        DateTimePicker picker = new DateTimePicker(activity, 3);
        picker.setDateRangeStart(year-5, 1, 1);
        picker.setDateRangeEnd(year+5, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setLabel("", "", "","", "");
        picker.setSelectedItem(year, month, day, hour, min);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                String strTimer = year+"-"+month+"-"+day+" "+hour+":"+minute;
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(strTimer);
                }
            }
        });

        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ hour+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMinuteWheeled(int index, String min) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ min);
            }
        });
        picker.show();
    }

    /**日期时间
     * @param activity
     * @param view
     */
    public static void onDateTimePicker3(Activity activity, TextView view){
        // Identical to onDateTimePicker except that the written text gains ":00" seconds, matching
        // the "yyyy-MM-dd HH:mm:ss" pattern used for the empty-text default.
        String timer = view.getText().toString();
        if(TextUtils.isEmpty(timer)){
            timer = DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss");
        }

        int year = DateUtils.trimZero(timer.substring(0, 4));
        int month = DateUtils.trimZero(timer.substring(5, 7));
        int day = DateUtils.trimZero(timer.substring(8, 10));
        int hour = DateUtils.trimZero(timer.substring(11, 13));
        int min = DateUtils.trimZero(timer.substring(14, 16));

        DateTimePicker picker = new DateTimePicker(activity, 3);
        picker.setDateRangeStart(year-5, 1, 1);
        picker.setDateRangeEnd(year+5, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setLabel("", "", "","", "");
        picker.setSelectedItem(year, month, day, hour, min);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                view.setText(year+"-"+month+"-"+day+" "+hour+":"+minute+":00");
            }
        });

        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ hour+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMinuteWheeled(int index, String min) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ min);
            }
        });
        picker.show();
    }

    /**日期时间,当前时间之后
     * @param activity
     * @param view
     */
    public static void onDateTimePicker2(Activity activity, TextView view){
        // Unlike the other date-time helpers, an empty view gets no default here, so it must
        // already hold text in the 16-character date-time layout. The earliest selectable date is
        // today's, from DateUtils.getTodayDate, and the latest is the end of the year five years
        // after the view's year.
        String timerStr = view.getText().toString();

        // The current moment is formatted as "yyyy-MM-dd HH:mm" so it can be cut at the same
        // offsets as the view text.
        String timer = DateUtils.getTodayDate("yyyy-MM-dd HH:mm");
        int yearMIN = DateUtils.trimZero(timer.substring(0, 4));
        int monthMIN = DateUtils.trimZero(timer.substring(5, 7));
        int dayMIN = DateUtils.trimZero(timer.substring(8, 10));
        int hourMIN = DateUtils.trimZero(timer.substring(11, 13));
        int minMIN = DateUtils.trimZero(timer.substring(14, 16));

        int year = DateUtils.trimZero(timerStr.substring(0, 4));
        int month = DateUtils.trimZero(timerStr.substring(5, 7));
        int day = DateUtils.trimZero(timerStr.substring(8, 10));
        int hour = DateUtils.trimZero(timerStr.substring(11, 13));
        int min = DateUtils.trimZero(timerStr.substring(14, 16));


        DateTimePicker picker = new DateTimePicker(activity, 3);
        picker.setDateRangeStart(yearMIN, monthMIN, dayMIN);
        picker.setDateRangeEnd(year+5, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setLabel("", "", "","", "");
        picker.setSelectedItem(year, month, day, hour, min);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);

        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                view.setText(year+"-"+month+"-"+day+" "+hour+":"+minute);
            }
        });

        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day+ " "+ picker.getSelectedHour()+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ hour+ ":"+ picker.getSelectedMinute());
            }

            @Override
            public void onMinuteWheeled(int index, String min) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay()+ " "+ picker.getSelectedHour()+ ":"+ min);
            }
        });
        picker.show();
    }


    public static void onTimePicker(Activity activity, int hour, int minute, MyPickClickListener myPickClickListener){
        // Plain hour-and-minute picker with no range set. The listener receives the hour, the hour
        // resource label, the minute and the minute resource label, each separated by a space,
        // e.g. "08 " + hour label + " 30 " + minute label.
        TimePicker picker = new TimePicker(activity, 3);
        picker.setSelectedItem(hour, minute);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setLabel(activity.getString(R.string.hour), activity.getString(R.string.minute));
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(hour+ " "+activity.getString(R.string.hour)+ " "+minute + " "+activity.getString(R.string.minute));
                }
            }
        });
        picker.show();
    }

    public static void onTimePicker(Activity activity, int hour, int minute, String hourStr, String minStr, MyPickClickListener myPickClickListener){
        // Range from 00:01 to 23:59; the result joins hour + hourStr + " " + minute + minStr, e.g.
        // "08h 30m" for labels "h" and "m".
        TimePicker picker = new TimePicker(activity, 3);
        picker.setRangeStart(0, 1);
        picker.setRangeEnd(23, 59);
        picker.setSelectedItem(hour, minute);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setLabel(hourStr, minStr);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(hour+ hourStr+ " "+minute + minStr);
                }
            }
        });
        picker.show();
    }

    public static void onTimePicker(Activity activity, int hour, int minute, String hourStr, String minStr, int start, int end, MyPickClickListener myPickClickListener){
        // start and end are minutes since midnight, split by division and remainder: start 90 and
        // end 1000 give a range from 1:30 to 16:40. setCycleDisable is true here, while the other
        // time pickers pass false.
        TimePicker picker = new TimePicker(activity, 3);
        picker.setRangeStart(start/60, start%60);
        picker.setRangeEnd(end/60, end%60);
        picker.setSelectedItem(hour, minute);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setLabel(hourStr, minStr);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(true);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(hour+ hourStr+ " "+minute + minStr);
                }
            }
        });
        picker.show();
    }

    public static void onTimePicker2(Activity activity, int hour, int minute, String hourStr, String minStr, MyPickClickListener myPickClickListener){
        // Same as the hourStr and minStr overload of onTimePicker, except that the range ends at
        // 18:00 instead of 23:59.
        TimePicker picker = new TimePicker(activity, 3);
        picker.setRangeStart(0, 1);
        picker.setRangeEnd(18, 0);
        picker.setSelectedItem(hour, minute);
        picker.setTextSize(16);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setResetWhileWheel(true);
        picker.setContentPadding(15, 15);
        picker.setLabel(hourStr, minStr);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);
        picker.setCycleDisable(false);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if(myPickClickListener != null){
                    myPickClickListener.onPickClick(hour+ hourStr+ " "+minute + minStr);
                }
            }
        });
        picker.show();
    }

    /*==============modern picker===============*/

    public static void onModernPicker(Activity activity, TextView view, List<CharSequence> list, String title, MyPickClickListener2 myPickClickListener){
        // ModernPickerDialog is handed the view's text through setSelectedItem to choose the first
        // entry. On a pick the view is updated first and the listener is called after, so it
        // already sees the new text in the view.
        ModernPickerDialog mDialog = new ModernPickerDialog(activity);
        mDialog.setTitle(title);
        mDialog.setData(list);
        mDialog.setSelectedItem(view.getText().toString());

        mDialog.setOnPickListener((int position, String text)->{
            view.setText(text);
            if(myPickClickListener != null){
                myPickClickListener.onPickClick(position, text);
            }
        });
        mDialog.show();
    }

    /**
     * Same dialog without a view: value chooses the first entry, and the pick is only reported to
     * the listener.
     */
    public static void onModernPicker(Activity activity, List<CharSequence> list, String title, String value, MyPickClickListener2 myPickClickListener){
        ModernPickerDialog mDialog = new ModernPickerDialog(activity);
        mDialog.setTitle(title);
        mDialog.setData(list);
        mDialog.setSelectedItem(value);

        mDialog.setOnPickListener((int position, String text)->{
            if(myPickClickListener != null){
                myPickClickListener.onPickClick(position, text);
            }
        });
        mDialog.show();
    }

    public static void onModernSinglePicker(Activity activity, TextView view, List<CharSequence> list, String title, MyPickClickListener2 myPickClickListener){
        // Same exact-match preselection as the classic single pickers, with index 0 for empty text
        // and none set when nothing matches; on a pick the view is updated before the listener
        // receives the index and plain text.
        ModernSinglePicker<CharSequence> picker = new ModernSinglePicker<CharSequence>(activity, list);
        picker.setTitleText(title);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setOnItemPickListener((int position, CharSequence item) -> {
            view.setText(item);
            if(myPickClickListener != null){
                myPickClickListener.onPickClick(position, item.toString());
            }
        });

        picker.show();
    }

    public static void onModernSinglePickerString(Activity activity, TextView view, List<String> list, String title, MyPickClickListener2 myPickClickListener){
        // String-typed copy of the previous helper, comparing entries with the view text through
        // String.equals.
        ModernSinglePicker<String> picker = new ModernSinglePicker<String>(activity, list);
        picker.setTitleText(title);

        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(str)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setOnItemPickListener((int position, String item) -> {
            view.setText(item);
            if(myPickClickListener != null){
                myPickClickListener.onPickClick(position, item);
            }
        });

        picker.show();
    }

    public static void onModernSinglePicker(Activity activity, List<CharSequence> list, String title, String value, MyPickClickListener2 myPickClickListener){
        // Preselection comes from the passed value instead of a view, and the listener is the only
        // output.
        ModernSinglePicker<CharSequence> picker = new ModernSinglePicker<CharSequence>(activity, list);
        picker.setTitleText(title);

        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(value)) {
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }
        else {
            picker.setSelectedIndex(0);
        }

        picker.setOnItemPickListener((int position, CharSequence item) -> {
            if(myPickClickListener != null){
                myPickClickListener.onPickClick(position, item.toString());
            }
        });

        picker.show();
    }

    public static void onModernDatePicker(Activity activity, TextView view, String title){
        // The view text must start with yyyy-MM-dd, read at the same offsets as onDatePicker; the
        // range here is three years either side, and the wheel labels are empty. No wheel listener
        // is set, so the title stays as given.
        String str = view.getText().toString();
        int year = DateUtils.trimZero(str.substring(0, 4));
        int month = DateUtils.trimZero(str.substring(5, 7));
        int day = DateUtils.trimZero(str.substring(8, 10));

        ModernDatePicker picker = new ModernDatePicker(activity);

        picker.setTitleText(title);
        picker.setLabel("", "", "");
        picker.setRangeEnd(year+3, 12, 31);
        picker.setRangeStart(year-3, 1, 1);
        picker.setSelectedItem(year, month, day);
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                view.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    public static void onModernTimePicker(Activity activity, TextView view, String title){
        // Expects the view text to begin with HH:mm: characters 0 to 1 give the hour and 3 to 4
        // the minute. The pick is written back as hour + ":" + minute, the layout these offsets
        // read.
        ModernTimePicker picker = new ModernTimePicker(activity, 3);

        String timer = view.getText().toString();
        int hour = DateUtils.trimZero(timer.substring(0, 2));
        int min = DateUtils.trimZero(timer.substring(3, 5));
        picker.setTitleText(title);
        picker.setSelectedItem(hour, min);
        picker.setLabel("", "");
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                view.setText(hour + ":" + minute);
            }
        });
        picker.show();
    }

    public static void onModernTimePicker(Activity activity, TextView view, String title, MyPickClickListener4 clickListener4){
        // Parses the view text the same way but writes nothing back; the listener receives the
        // hour and minute strings separately.
        ModernTimePicker picker = new ModernTimePicker(activity, 3);

        String timer = view.getText().toString();
        int hour = DateUtils.trimZero(timer.substring(0, 2));
        int min = DateUtils.trimZero(timer.substring(3, 5));
        picker.setTitleText(title);
        picker.setSelectedItem(hour, min);
        picker.setLabel("", "");
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if(clickListener4 != null){
                    clickListener4.onPickClick(hour, minute);
                }
            }
        });
        picker.show();
    }

    public static void onModernHMSPicker(Activity activity, TextView view, String title){
        // Accepts "h:m" or "h:m:s" text split on the colon: seconds stay 0 when only two parts
        // exist, and all three stay 0 when the text has no colon, e.g. "1:05" opens at 1, 5 and 0.
        ModernHMSPicker picker = new ModernHMSPicker(activity);

        String timer = view.getText().toString();
        int hour = 0;
        int min = 0;
        int s = 0;
        // Any exception thrown while parsing is printed and the method carries on with whatever
        // was set before it. For "5:" the split drops the trailing empty part, leaving one
        // element, so reading timers[1] throws and minutes and seconds stay 0 while the hour keeps
        // its parsed value.
        try {
            if(timer.contains(":")){
                String[] timers = timer.split(":");
                // Only the first three parts are read, so "1:2:3:4" ignores the fourth.
                hour = DateUtils.trimZero(timers[0]);
                min = DateUtils.trimZero(timers[1]);
                if(timers.length > 2){
                    s = DateUtils.trimZero(timers[2]);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        picker.setTitleText(title);
        picker.setSelectedItem(hour, min, s);
        picker.setLabel("", "", "");
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnTimePickListener(new ModernHMSPicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute, String s) {
                // Hours, minutes and seconds are joined with colons, a layout the split above
                // reads back when the dialog is reopened.
                view.setText(hour + ":" + minute+ ":" + s);
            }
        });
        picker.show();
    }

    public static void onModernHMSPicker(Activity activity, String title, String timer, MyPickClickListener listener){
        // Same as the view overload, but the first value comes in as a string that may be null,
        // and the colon-joined pick is sent only to the listener.
        ModernHMSPicker picker = new ModernHMSPicker(activity);

        int hour = 0;
        int min = 0;
        int s = 0;
        try {
            if(timer != null && timer.contains(":")){
                String[] timers = timer.split(":");
                hour = DateUtils.trimZero(timers[0]);
                min = DateUtils.trimZero(timers[1]);
                if(timers.length > 2){
                    s = DateUtils.trimZero(timers[2]);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        picker.setTitleText(title);
        picker.setSelectedItem(hour, min, s);
        picker.setLabel("", "", "");
        picker.setCancelText(R.string.label_cancel);
        picker.setSubmitText(R.string.label_ok);

        picker.setOnTimePickListener(new ModernHMSPicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute, String s) {
                if(listener != null){
                    listener.onPickClick(hour + ":" + minute+ ":" + s);
                }
            }
        });
        picker.show();
    }
}
