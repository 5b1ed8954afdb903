/*
 * Drives the MG gauge screen of the app against a simulated MG-100W or MG-10W and checks what the
 * screen shows and which frames it writes to the gauge. Each test opens the gauge through the
 * MGScreens rule, changes the simulated gauge's state, then calls frames() or waitFor so the
 * screen catches up before asserting. Pressures are set on the gauge in tenths of psi (1172 shows
 * as 117.2). The seven PT temperatures are read in the fixed order Ev, Co, TL, TH, SH, SC, TL−TH.
 */
package com.fenvolix.hvacr.ui.device.mg;

import static com.fenvolix.hvacr.ui.device.mg.MGScreens.gauge;
import static com.fenvolix.hvacr.ui.device.mg.MGScreens.pick;
import static com.fenvolix.hvacr.ui.device.mg.MGScreens.tapInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.priteren.core.widget.CustomMaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The MG gauge screen with a connected simulated gauge: live readings, TL/TH by hand, zero, work
 * modes, the hold test and the vacuum page (jobs 18-21, 23, 24).
 */
@RunWith(RobolectricTestRunner.class)
public class MGDetailTest {

    /**
     * Index of the tab, ViewPager2 page and gauge work mode at once; switchMode checks both
     * getWorkMode() and getCurrentItem() against the same number.
     */
    private static final int PT = 0;
    private static final int HOLD = 1;
    private static final int VACUUM = 2;

    /**
     * Installs the simulated devices before each test and destroys every opened screen and resets
     * Bluetooth after it.
     */
    @Rule
    public final MGScreens screens = new MGScreens();

    @Test
    public void liveReadingsInTheGaugesUnits() {
        SimulatedGauge mg = SimulatedGauge.mg100w();
        // setUnits(2, 0) gives bar and ℃, as the settings test ties pressure unit 2 to "bar" and
        // temperature unit 1 to ℉.
        mg.setUnits(2, 0);
        screens.open(mg);
        assertEquals("100%", battery());

        assertEquals("R410A", screens.shown(PT, R.id.tvRefrigerant));
        View pt = screens.page(PT).getView();
        assertEquals("8.1 bar", gauge(pt.findViewById(R.id.gvLow)));
        assertEquals("23.4 bar", gauge(pt.findViewById(R.id.gvHigh)));
        assertEquals(Arrays.asList("4.5", "43.1", "10.5", "38.1", "6.0", "5.0", "-27.6"), temperatures());
        assertEquals("℃", screens.shown(PT, R.id.tvSHUnit));

        // Units 3 and 1 give kPa and ℉; a low pressure of 1300, that is 130.0 psi, must then show
        // as "896.0 kPa".
        mg.setUnits(3, 1);
        mg.setBatteryLevel(1);
        mg.setLowPressure(1300);
        screens.frames();
        assertEquals("896.0 kPa", gauge(pt.findViewById(R.id.gvLow)));
        assertEquals("℉", screens.shown(PT, R.id.tvEvUnit));
        assertEquals("℉", screens.shown(PT, R.id.tvTLUnit));
        assertEquals("46.2", screens.shown(PT, R.id.tvEv));
        assertEquals("57.0", screens.shown(PT, R.id.tvTL));
        assertEquals("25%", battery());
    }

    /**
     * The battery value sits on the detail fragment's own view, not on a mode page.
     */
    private String battery() {
        return ((android.widget.TextView) screens.detail().getView().findViewById(R.id.tvBatteryValue)).getText().toString();
    }

    @Test
    public void mg10wTakesTlAndThByHand() {
        screens.open(SimulatedGauge.mg10w());
        assertEquals(View.VISIBLE, screens.page(PT).getView().findViewById(R.id.iv_tl_edit).getVisibility());
        assertEquals("--", screens.shown(PT, R.id.tvSH));

        type(R.id.rl_tl, "12.5");
        type(R.id.rl_th, "35.95");
        screens.frames();

        // SH 8.0 is TL 12.5 minus Ev 4.5; SC 7.1 comes from Co 43.1 minus TH 35.95, which is 7.15;
        // TL−TH is 12.5 − 35.95 = −23.45, shown as −23.5.
        assertEquals(Arrays.asList("4.5", "43.1", "12.5", "35.95", "8.0", "7.1", "-23.5"), temperatures());
    }

    @Test
    public void zeroThePressureSensors() {
        screens.open(SimulatedGauge.mg100w());
        // An offset of 5 on the low sensor raises the shown 118.0 psi to 118.5; zeroing must bring
        // it back.
        screens.gauge.setZeroOffsets(5, -4);
        screens.frames();
        View pt = screens.page(PT).getView();
        assertEquals("118.5 psi", gauge(pt.findViewById(R.id.gvLow)));

        pt.findViewById(R.id.tvClear).performClick();
        tapInDialog(R.string.label_ok);
        // The zero is answered asynchronously, so the test polls for the success toast; waitFor
        // gives up after five seconds and the assert fails.
        assertTrue(screens.waitFor(() -> screens.activity.getString(R.string.clear_successed).equals(ShadowToast.getTextOfLatestToast())));
        screens.frames();
        assertEquals("118.0 psi", gauge(pt.findViewById(R.id.gvLow)));
        assertEquals("340.0 psi", gauge(pt.findViewById(R.id.gvHigh)));
        assertTrue(screens.gauge.isZeroed());
    }

    @Test
    public void switchTheWorkMode() {
        screens.open(SimulatedGauge.mg100w());
        screens.switchMode(HOLD);
        screens.switchMode(VACUUM);
        screens.switchMode(PT);
        assertEquals(3, screens.sent(0x0B).size());
        // Byte 7 of the third 0x0B frame, the one for the switch back to PT, must equal PT's index
        // 0.
        assertEquals(0, screens.sent(0x0B).get(2)[7]);
    }

    @Test
    public void holdPressureTest() {
        screens.open(SimulatedGauge.mg100w());
        screens.switchMode(HOLD);
        View hold = screens.page(HOLD).getView();
        assertEquals("00:10", screens.shown(HOLD, R.id.tvTime));

        hold.findViewById(R.id.llTime).performClick();
        // Sets the two wheels of the time picker to rows 0 and 1, changing the shown time from
        // 00:10 to 00:01.
        pick(0, 1);
        assertTrue(screens.waitFor(() -> "00:01".equals(screens.shown(HOLD, R.id.tvTime))));
        hold.findViewById(R.id.btnRun).performClick();
        assertTrue(screens.waitFor(() -> screens.gauge.isHoldRunning()
                && screens.activity.getString(R.string.stop_measurement).equals(screens.shown(HOLD, R.id.btnRun))));
        assertArrayEquals(new byte[]{1, 0, 1}, Arrays.copyOfRange(screens.sent(0x12).get(1), 7, 10));
        screens.gauge.setLowPressure(1172);
        screens.frames();
        assertEquals("118.0", screens.shown(HOLD, R.id.tvPressureStart));
        assertEquals("117.2", screens.shown(HOLD, R.id.tvPressureCurrent));
        assertEquals("-0.8", screens.shown(HOLD, R.id.tvPressureDiff));

        // while it runs: no zero, no mode switch
        hold.findViewById(R.id.tvClear).performClick();
        assertEquals(screens.activity.getString(R.string.toast_can_not_clear_pressure), ShadowToast.getTextOfLatestToast());
        screens.detail().getView().<com.google.android.material.tabs.TabLayout>findViewById(R.id.tab_layout)
                .getTabAt(PT).view.performClick();
        tapInDialog(R.string.i_know);
        // No 0x01 frame is written, and 0x0B still counts only the one from switchMode(HOLD).
        assertEquals(0, screens.sent(0x01).size());
        assertEquals(1, screens.sent(0x0B).size());

        // the minute runs out: the end-of-test dialog; OK stops the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screens.waitFor(() -> MGScreens.showingDialog() instanceof CustomMaterialDialog));
        CustomMaterialDialog end = (CustomMaterialDialog) MGScreens.dialog();
        String message = ((android.widget.TextView) end.findViewById(R.id.tvMessage)).getText().toString();
        // The message is passed as the assert's text so a failure prints what the dialog said.
        assertTrue(message, message.contains("117.2") && message.contains("-0.8"));
        tapInDialog(R.string.label_ok);
        assertTrue(screens.waitFor(() -> !screens.gauge.isHoldRunning()
                && screens.activity.getString(R.string.start_measurement).equals(screens.shown(HOLD, R.id.btnRun))));
        // After OK stops the test, the start pressure is cleared back to "--".
        assertEquals("--", screens.shown(HOLD, R.id.tvPressureStart));

        // start again and stop it from the button
        hold.findViewById(R.id.btnRun).performClick();
        assertTrue(screens.waitFor(() -> screens.gauge.isHoldRunning()));
        screens.frames();
        hold.findViewById(R.id.btnRun).performClick();
        // Stopping from the button asks for confirmation first; the hold runs on until OK is
        // tapped.
        tapInDialog(R.string.label_ok);
        assertTrue(screens.waitFor(() -> !screens.gauge.isHoldRunning()
                && screens.activity.getString(R.string.start_measurement).equals(screens.shown(HOLD, R.id.btnRun))));
    }

    @Test
    public void vacuumReadingAndPercentage() {
        screens.open(SimulatedGauge.mg100w());
        screens.switchMode(VACUUM);
        screens.gauge.setLowPressure(-120);
        screens.frames();
        assertEquals("-12.0", screens.shown(VACUUM, R.id.tvPressureCurrent));
        // With the low pressure at -120, that is -12.0 psi, the vacuum page shows 82.0%.
        assertEquals("82.0%", screens.shown(VACUUM, R.id.tvVacuumPercent));
        assertEquals("-12.0 psi", gauge(screens.page(VACUUM).getView().findViewById(R.id.gvVacuum)));
    }

    private java.util.List<String> temperatures() {
        return Arrays.asList(screens.shown(PT, R.id.tvEv), screens.shown(PT, R.id.tvCo), screens.shown(PT, R.id.tvTL),
                screens.shown(PT, R.id.tvTH), screens.shown(PT, R.id.tvSH), screens.shown(PT, R.id.tvSC),
                screens.shown(PT, R.id.tvTLDifTH));
    }

    /** Taps a TL/TH row and types the value into the dialog it opens. */
    private void type(int row, String value) {
        // Clicking the row opens a MaterialDialog with a text input; setting the text and clicking
        // POSITIVE stands in for typing and confirming.
        screens.page(PT).getView().findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) MGScreens.dialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the posted main-thread work so the typed value is applied before the caller waits
        // for frames.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
