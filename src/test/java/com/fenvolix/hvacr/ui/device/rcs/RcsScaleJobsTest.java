/*
 * Drives the refrigerant scale jobs through the real device screen against a simulated RCS-320CW.
 * Each test opens the scale with open(), then taps pages, dialogs and pickers as a user would. It
 * checks both what the screens show and what the simulated scale received or became. State moves
 * both ways: the tests set the simulated weight, flow rate, mode and valve, and read back the
 * frames the app sent through payload(). A SimulatedDevices.waitFor stands between most actions
 * and their checks, because the app's answers arrive on later frames.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The refrigerant scale jobs (jobs.md §1 29-35, 37, 39) through the real screens, with a simulated
 * RCS-320CW connected as the device list connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsScaleJobsTest extends RcsScaleScreens {

    @Test
    public void liveWeightTareRefusedWhileChargingAndOverload() {
        // The simulated scale starts at 13 kg 600 g, shown in the default kg-g unit.
        open(SimulatedScale.rcs320cw());
        View page = weightPage();
        assertWeightShown(page, "13", "600");

        // Tare asks for confirmation first. After OK, the scale's tare equals its gross weight, so
        // the shown net weight drops to 0 kg 0 g.
        page.findViewById(R.id.ll_clear).performClick();
        alertOk();
        assertTrue(waitForToast(R.string.clear_successed));
        assertEquals(0, scale.getTare() - scale.getGrossWeight());
        assertWeightShown(page, "0", "0");

        // a charge run from the scale's own keys: its page opens; once done the weight page may be
        // chosen again, and when the scale then recovers by itself the app refuses to tare
        scale.setValuesMoving(true);
        // At flow rate 1000 the 300 g charge started on the scale itself ends quickly. The app
        // follows it by switching the inner pager to the charging page and showing a dialog, which
        // must be confirmed before going back to the weight page.
        scale.setFlowRate(1000);
        scale.startCharging(300);
        // Up to 8 seconds are allowed for both the page switch and the dialog.
        assertTrue(SimulatedDevices.waitFor(() -> innerPager().getCurrentItem() == 1
                && latestCustomDialog() != null && latestCustomDialog().isShowing(), 8000));
        latestCustomDialog().findViewById(com.priteren.core.R.id.btnConfirm).performClick();
        page(0);
        scale.setValuesMoving(false);
        // A recovery started on the scale shows on the recovery page's button, but the pager stays
        // on page 0. That is why the tare refusal below is tried from the weight page.
        scale.startRecovery(5000);
        TextView recoveryButton = detail().getChildFragmentManager().findFragmentByTag("f2").getView()
                .findViewById(R.id.tvStartRecovery);
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.stop_recovery).equals(recoveryButton.getText().toString()), 5000));
        assertEquals(0, innerPager().getCurrentItem());
        // Clearing the frame log first lets the check below see that no command 1 reaches the
        // scale within 500 ms of the refused tap.
        scale.clearFrameLog();
        page.findViewById(R.id.ll_clear).performClick();
        assertEquals(string(R.string.can_not_support_clear_weight), ShadowToast.getTextOfLatestToast());
        assertFalse(SimulatedDevices.waitFor(() -> scale.getReceivedCommands().contains(1), 500));
        scale.startRecovery(0);

        // over the 100 kg capacity the weight still shows as the scale reports it
        scale.setGrossWeight(scale.getTare() + 120500);
        // The shown value is gross minus tare: tare + 120500 g shows as 120 kg 500 g.
        assertWeightShown(page, "120", "500");
    }

    @Test
    public void weightUnitOnWeightPageAndInSettingsTankPresetsFollow() {
        // The tank empty weight is stored in kg-g, so the unit changes below can be seen
        // converting it.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_tank_empty_weight", "10kg 0g");
        open(SimulatedScale.rcs320cw());
        View page = weightPage();
        assertWeightShown(page, "13", "600");

        page.findViewById(R.id.ll_unit).performClick();
        // 13600 g is 29.98 lbs, shown as 29 lbs and 0.983 × 16 = 15.7 oz. The stored 10 kg becomes
        // 22.046 lbs, saved as 22lbs 0.7oz.
        pick("lbs-oz");
        assertWeightShown(page, "29", "15.7");
        assertEquals("lbs", text(page, R.id.tvUnit1));
        assertEquals("oz", text(page, R.id.tvUnit2));
        assertEquals("22lbs 0.7oz", pref("preference_tank_empty_weight"));

        // The settings screen reads the same unit preference, so it opens on lbs-oz.
        ActivityController<RCSSettingActivity> settings = openSettings();
        assertEquals("lbs-oz", text(settings.get(), R.id.tvWeightUnit));
        settings.get().findViewById(R.id.llWeightUnit).performClick();
        pick("oz");
        assertEquals("oz", text(settings.get(), R.id.tvWeightUnit));
        assertEquals("oz", pref("preference_weight_unit"));
        // In oz the tank weight is stored as one figure: 10000 g / 28.35 = 352.7 oz.
        assertEquals("352.7oz", pref("preference_tank_empty_weight"));
        settings.get().findViewById(R.id.iv_back).performClick();
        back(settings);
        // back() hands the settings result to the device screen. The weight page then shows 13600
        // g as 479.7 oz, and only the lower field is compared because oz has a single part.
        assertWeightShown(page, null, "479.7");
        assertEquals("oz", text(page, R.id.tvUnit2));
    }

    @Test
    public void solenoidValveOpensAndCloses() {
        open(SimulatedScale.rcs320cw());
        ImageView valve = activity.findViewById(R.id.ivSolenoidValve);
        // The drawable's resource id tells the valve state; the valve starts closed.
        assertEquals(R.mipmap.ic_solenoid_off, shadowOf(valve.getDrawable()).getCreatedFromResId());

        // Each tap asks for confirmation with a message for its direction. After OK, both the
        // simulated valve and the icon must follow within 5 seconds.
        valve.performClick();
        assertEquals(string(R.string.confirm_open_solenoid_valve), alertMessage());
        alertOk();
        assertTrue(SimulatedDevices.waitFor(scale::isValveOpen, 5000));
        assertTrue(SimulatedDevices.waitFor(() -> shadowOf(valve.getDrawable()).getCreatedFromResId()
                == R.mipmap.ic_solenoid_on, 5000));

        valve.performClick();
        assertEquals(string(R.string.confirm_close_solenoid_valve), alertMessage());
        alertOk();
        assertTrue(SimulatedDevices.waitFor(() -> !scale.isValveOpen(), 5000));
        assertTrue(SimulatedDevices.waitFor(() -> shadowOf(valve.getDrawable()).getCreatedFromResId()
                == R.mipmap.ic_solenoid_off, 5000));
    }

    @Test
    public void chargeByWeightStartProgressStopAndCompletion() {
        open(SimulatedScale.rcs320cw());
        // Moving values and a 200 g flow rate keep the first run going long enough to see progress
        // and to stop it by hand.
        scale.setValuesMoving(true);
        scale.setFlowRate(200);
        Fragment charging = page(1);
        View view = charging.getView();
        setTarget(view, "1", "500", null);
        // The gauge's private maximum is set to the target in grams: 1 kg 500 g gives 1500.
        assertEquals(1500f, gauge(view, R.id.gvCharging, "mMaxValue"), 0f);

        TextView start = view.findViewById(R.id.tvStartCharging);
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_CHARGING, 5000));
        // The charge frame's payload, read with its bytes reversed as a signed number, carries the
        // target in grams.
        assertEquals(1500, TransUtil.bytes2SignLong(TransUtil.reverseBytes(payload(0x41))));
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.stop_charging).equals(start.getText().toString())
                && gauge(view, R.id.gvCharging, "mValue") > 0, 8000));
        // the other pages are locked while charging
        tab(0);
        assertEquals(1, innerPager().getCurrentItem());
        CustomMaterialDialog locked = latestCustomDialog();
        assertEquals(string(R.string.charging_cannot_switch_other_mode), text(locked, com.priteren.core.R.id.tvTitle));
        locked.findViewById(com.priteren.core.R.id.btnConfirm).performClick();

        // Tapping the running button again stops the charge after a confirm dialog, and the scale
        // goes back to weighing.
        start.performClick();
        materialPositive();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_WEIGHING, 5000));
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.charging_start).equals(start.getText().toString()), 5000));

        // the start is kept as a record of past targets
        assertTrue(pref("preference_charging_recovery_log").contains("\"value\":\"1kg 500g\""));

        // At flow rate 1000 the 1500 g run completes. Charging takes weight off the scale's
        // reading, so gross drops by exactly 1500.
        scale.setFlowRate(1000);
        int before = scale.getGrossWeight();
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_CHARGE_DONE, 10000));
        assertEquals(before - 1500, scale.getGrossWeight());
        // The completion dialog's confirm button offers to save a report.
        assertTrue(SimulatedDevices.waitFor(() -> latestCustomDialog() != null && latestCustomDialog().isShowing(), 5000));
        CustomMaterialDialog finish = latestCustomDialog();
        assertEquals(string(R.string.charging_complete), text(finish, com.priteren.core.R.id.tvTitle));
        assertEquals(string(R.string.save_report), text(finish, com.priteren.core.R.id.btnConfirm));
    }

    @Test
    public void recoverByWeightStartProgressStopAndCompletion() {
        open(SimulatedScale.rcs320cw());
        scale.setValuesMoving(true);
        // As in the charging test, a slow run is stopped by hand before a fast one is let
        // complete.
        scale.setFlowRate(200);
        View view = page(2).getView();
        setTarget(view, "2", "0", null);

        TextView start = view.findViewById(R.id.tvStartRecovery);
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_RECOVERING, 5000));
        // The recovery frame carries the 2 kg target as 2000 g, in the same reversed byte order.
        assertEquals(2000, TransUtil.bytes2SignLong(TransUtil.reverseBytes(payload(0x42))));
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.stop_recovery).equals(start.getText().toString())
                && gauge(view, R.id.gvRecovery, "mValue") > 0, 8000));
        assertEquals(2000f, gauge(view, R.id.gvRecovery, "mMaxValue"), 0f);

        start.performClick();
        materialPositive();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_WEIGHING, 5000));
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.recovery_start).equals(start.getText().toString()), 5000));

        scale.setFlowRate(1000);
        int before = scale.getGrossWeight();
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> latestCustomDialog() != null && latestCustomDialog().isShowing(), 10000));
        // Recovery adds to the scale's reading, so gross rises by exactly 2000 g.
        assertEquals(before + 2000, scale.getGrossWeight());
        CustomMaterialDialog finish = latestCustomDialog();
        assertEquals(string(R.string.recovery_complete), text(finish, com.priteren.core.R.id.tvTitle));
        // Confirming the completion dialog exports a report. The export can take a while, hence
        // the 20-second wait for its toast.
        finish.findViewById(com.priteren.core.R.id.btnConfirm).performClick();
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The report goes under SavedReports in the app's external files folder, in a folder named
        // by the MAC without colons. Exactly one file is expected there.
        File dir = new File(activity.getExternalFilesDir(null), "SavedReports/" + scale.getMac().replace(":", ""));
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void targetAndTankProtectionAreKeptForNextTime() {
        open(SimulatedScale.rcs320cw());
        View view = page(1).getView();
        // The callback runs on the target screen before setTarget's own save. Each refused save
        // inside it must therefore leave the screen open.
        setTarget(view, "10", "0", screen -> {
            screen.findViewById(R.id.ibExcessProtection).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.llTankParameters).getVisibility());
            ((EditText) screen.findViewById(R.id.etTankEmptyValue1)).setText("4");
            ((EditText) screen.findViewById(R.id.etTankEmptyValue2)).setText("0");
            ((EditText) screen.findViewById(R.id.etTankFullValue1)).setText("14");
            ((EditText) screen.findViewById(R.id.etTankFullValue2)).setText("0");
            ((EditText) screen.findViewById(R.id.etTankSafeValue1)).setText("1");
            ((EditText) screen.findViewById(R.id.etTankSafeValue2)).setText("0");
            // The shown 9 kg equals 14 kg full less 4 kg empty less 1 kg safe.
            assertEquals("9kg 0g", text(screen, R.id.tvTankSafeValue));
            // a lone decimal point in the target or a tank weight is refused with a message
            ((EditText) screen.findViewById(R.id.etValue2)).setText(".");
            // A target of 0 kg and "." is refused with the charging-weight message.
            screen.findViewById(R.id.btnSave).performClick();
            assertEquals(string(R.string.toast_enter_charging_weight), ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.etValue2)).setText("0");
            ((EditText) screen.findViewById(R.id.etTankSafeValue2)).setText(".");
            // A "." in a tank weight gets the general input error instead.
            screen.findViewById(R.id.btnSave).performClick();
            assertEquals(string(R.string.toast_input_value_error), ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.etTankSafeValue2)).setText("0");
            // a target over what the tank can take is refused on the screen
            screen.findViewById(R.id.btnSave).performClick();
            // A 10 kg target over the 9 kg limit is refused and the screen stays open. Lowering
            // the target to 2 kg lets setTarget's save go through.
            assertEquals(string(R.string.toast_charging_weight_exceeds_max), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            ((EditText) screen.findViewById(R.id.etValue1)).setText("2");
        });
        // Saving stores each tank weight as a kg-g string.
        assertEquals("4kg 0g", pref("preference_tank_empty_weight"));
        assertEquals("14kg 0g", pref("preference_tank_full_weight"));
        assertEquals("1kg 0g", pref("preference_tank_safe_weight"));

        // next time the screen opens with the target, the switch on and the tank weights filled in
        view.findViewById(R.id.tvSettingWeight).performClick();
        // The target screen is built from the intent the page started again, to check what it
        // opens with.
        Intent again = shadowOf(activity).getNextStartedActivity();
        RCSRecoverySettingActivity screen = Robolectric.buildActivity(RCSRecoverySettingActivity.class, again).setup().get();
        assertEquals("2", text(screen, R.id.etValue1));
        assertEquals("0", text(screen, R.id.etValue2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTankParameters).getVisibility());
        assertEquals("4", text(screen, R.id.etTankEmptyValue1));
        assertEquals("14", text(screen, R.id.etTankFullValue1));
        assertEquals("1", text(screen, R.id.etTankSafeValue1));
        assertEquals("9kg 0g", text(screen, R.id.tvTankSafeValue));
    }

    @Test
    public void pastTargetReusedFromSettingsThenRecordsCleared() {
        // One past recovery, stored in lbs-oz, is saved before the screen opens; mode 1 is listed
        // as recovery.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_charging_recovery_log",
                "[{\"mode\":1,\"value\":\"1lbs 8.0oz\",\"startTime\":\"2026-01-02 10:00:00\"}]");
        open(SimulatedScale.rcs320cw());
        ActivityController<RCSSettingActivity> settings = openSettings();
        RecyclerView list = settings.get().findViewById(R.id.rcvLog);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(string(R.string.recovery), text(row, R.id.tvMode));
        assertEquals("1lbs 8.0oz", text(row, R.id.tvValue));
        // Using the row also switches the weight unit to the row's lbs-oz.
        row.findViewById(R.id.tvUse).performClick();
        assertEquals("lbs-oz", pref("preference_weight_unit"));
        back(settings);

        // the recovery page is open with the target filled in: starting sends it
        assertEquals(2, innerPager().getCurrentItem());
        View recovery = detail().getChildFragmentManager().findFragmentByTag("f2").getView();
        recovery.findViewById(R.id.tvStartRecovery).performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_RECOVERING, 5000));
        // 1 lbs 8.0 oz = 1.5 × 453.592 g, sent as 680 g.
        assertEquals(680, TransUtil.bytes2SignLong(TransUtil.reverseBytes(payload(0x42))));

        settings = openSettings();
        list = settings.get().findViewById(R.id.rcvLog);
        // The start just made added a second record.
        assertEquals(2, list.getAdapter().getItemCount());
        settings.get().findViewById(R.id.tvClearRecord).performClick();
        materialPositive();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.tvNoData).getVisibility());
        // Clearing leaves the preference as an empty string and shows the no-data view.
        assertEquals("", pref("preference_charging_recovery_log"));
    }

    @Test
    public void settingsSendAutoPowerOffAndShowFirmwareVersion() {
        open(SimulatedScale.rcs320cw());
        ActivityController<RCSSettingActivity> settings = openSettings();
        RCSSettingActivity screen = settings.get();
        // The firmware version arrives from the scale after the settings screen opens, hence the
        // wait.
        assertTrue(SimulatedDevices.waitFor(() -> "V1.05".equals(text(screen, R.id.tv_ota_version)), 5000));

        screen.findViewById(R.id.llAutoPowerOff).performClick();
        pick("10 min");
        // The 10 min row reaches the scale as option index 2; the success toast follows its
        // answer.
        assertTrue(SimulatedDevices.waitFor(() -> scale.getAutoPowerOffIndex() == 2, 5000));
        assertTrue(waitForToast(R.string.setting_success));
        assertEquals("10 min", text(screen, R.id.tvAutoPowerOff));
    }

    @Test
    public void calibrateZeroThenHalfSpanAndLeavingEarlyEndsIt() {
        open(SimulatedScale.rcs320cw());
        ActivityController<RCSSettingActivity> settings = openSettings();
        ActivityController<RCSCalibrationActivity> calibration = openCalibration(settings.get());
        RCSCalibrationActivity screen = calibration.get();
        // The calibration screen shows the live weight. Its half-point step stays disabled until
        // zero is done.
        assertTrue(SimulatedDevices.waitFor(() -> "13kg 600g".equals(text(screen, R.id.tvCurrentWeight)), 5000));
        assertFalse(screen.findViewById(R.id.tvHalfPoint).isEnabled());

        screen.findViewById(R.id.tvZeroPoint).performClick();
        materialPositive();
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.calibration_status_zero_stable).equals(
                text(screen, R.id.tvStatus)), 5000));
        assertTrue(SimulatedDevices.waitFor(() -> screen.findViewById(R.id.tvHalfPoint).isEnabled(), 5000));
        assertEquals(string(R.string.calibration_zero_done_tips), text(screen, R.id.tvStatus));
        // While the zero step runs, the first payload byte of the last 0x17 frame is 1.
        assertEquals(1, payload(0x17)[0]);

        screen.findViewById(R.id.tvHalfPoint).performClick();
        materialPositive();
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.calibration_status_half_success).equals(
                text(screen, R.id.tvStatus)), 5000));
        // A successful half-span step fills the progress bar to 100, and the screen then sends
        // 0x17 with first byte 0.
        assertEquals(100, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertTrue(SimulatedDevices.waitFor(() -> payload(0x17)[0] == 0, 5000));
        calibration.pause().stop().destroy();

        // a second calibration left during the zero step is ended on the device
        scale.clearFrameLog();
        calibration = openCalibration(settings.get());
        calibration.get().findViewById(R.id.tvZeroPoint).performClick();
        materialPositive();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getLastReceived(0x17) != null, 5000));
        assertEquals(1, payload(0x17)[0]);
        // Leaving by the back arrow during the zero step makes the screen send 0x17 with first
        // byte 0.
        calibration.get().findViewById(R.id.iv_back).performClick();
        calibration.pause().stop().destroy();
        assertTrue(SimulatedDevices.waitFor(() -> payload(0x17)[0] == 0, 5000));
    }

    @Test
    @SuppressWarnings("deprecation") // onBackPressed: the page's own back handling
    public void simpleCalibrationStepCanBeRetriedWhenTheScaleDoesNotAnswer() {
        open(SimulatedScale.rcs320cw());
        // With the scale not answering, the step first shows processing. After the app gives up it
        // returns to its start text, so the step can be tried again.
        scale.setResponsive(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RCSCalibrationSimpleActivity.class)
                .putExtra("device_type", scale.getType()).putExtra("device_mac", scale.getMac());
        RCSCalibrationSimpleActivity screen = Robolectric.buildActivity(RCSCalibrationSimpleActivity.class, intent)
                .setup().get();
        screen.findViewById(R.id.btnRoot).performClick();
        assertEquals(string(R.string.calibration_processing), text(screen, R.id.tvBtnText));
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.calibration_status_zero_start).equals(
                text(screen, R.id.tvBtnText)), 8000));
        // The page's own back handling still closes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
