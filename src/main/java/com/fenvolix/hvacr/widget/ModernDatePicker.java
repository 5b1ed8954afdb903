package com.fenvolix.hvacr.widget;

import android.app.Activity;
import android.view.View;

import com.priteren.core.util.wheel.DatePicker;

/**
 * 仿安卓设计风格的日期选择器
 *
 */
public class ModernDatePicker extends DatePicker {

    /**
     * Restyles DatePicker with the same bottom-sheet layout as ModernTimePicker
     * (ModernPickerShell).
     */
    public ModernDatePicker(Activity activity) {
        super(activity);
        ModernPickerShell.setDefaults(this, screenWidthPixels);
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
        // The confirm button dismisses the dialog before onSubmit() delivers the chosen date.
        return ModernPickerShell.makeFooterView(activity, this, this::onCancel, this::onSubmit);
    }
}
