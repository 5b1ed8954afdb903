/*
 * Checks the guards the charging and recovery pages apply before sending a target, and reads
 * weight from the two realtime frame layouts. Targets are given either through
 * setWeightStringFromRecord or through returned(), which delivers a result the way the target
 * screen does. Each refused start shows its toast and sends no frame. Tank limits come from
 * preferences written before open() builds the screens.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.TransUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the charging and recovery jobs rest on: the checks on start, each refusal with its
 * message and nothing sent, and the weight read from both realtime frame layouts (515 and 517).
 */
@RunWith(RobolectricTestRunner.class)
public class RcsScaleRulesTest extends RcsScaleScreens {

    @Test
    public void chargingStartChecksRefuseEachWithItsMessage() {
        // With 4 kg empty and 0.5 kg safe, the checks below allow at most 13.6 − 4 − 0.5 = 9.1 kg.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_tank_empty_weight", "4kg 0g");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_tank_safe_weight", "0kg 500g");
        open(SimulatedScale.rcs320cw());
        RCSChargingFragment charging = (RCSChargingFragment) page(1);
        View start = charging.getView().findViewById(R.id.tvStartCharging);
        assertWeightShown(charging.getView(), "13", "600");

        // With no target set yet, the start is refused.
        start.performClick();
        assertEquals(string(R.string.toast_set_charging_weight_first), ShadowToast.getTextOfLatestToast());
        // 19 g is under the 20 g minimum, and 100 kg 1 g is over the 100 kg maximum.
        charging.setWeightStringFromRecord("0kg 19g", "kg-g");
        start.performClick();
        assertEquals(String.format(string(R.string.toast_charging_min_tip), "20g"), ShadowToast.getTextOfLatestToast());
        charging.setWeightStringFromRecord("100kg 1g", "kg-g");
        start.performClick();
        assertEquals(String.format(string(R.string.toast_charging_max_tip), "100kg"), ShadowToast.getTextOfLatestToast());
        // A target equal to the 13.6 kg on the scale is refused too.
        charging.setWeightStringFromRecord("13kg 600g", "kg-g");
        start.performClick();
        assertEquals(string(R.string.toast_charging_weight_exceeds_current), ShadowToast.getTextOfLatestToast());

        // as the target screen returns them with the tank protection on
        returned(charging, "6kg 0g", "5kg 0g");
        // The 6 kg target is over the returned 5 kg maximum.
        start.performClick();
        assertEquals(string(R.string.toast_charging_weight_exceeds_max), ShadowToast.getTextOfLatestToast());
        // 13.6 kg on the scale - 4 kg empty tank = 9.6 kg, less than 9.2 kg + 0.5 kg safe
        returned(charging, "9kg 200g", "9kg 500g");
        start.performClick();
        assertEquals(string(R.string.toast_charging_not_enough), ShadowToast.getTextOfLatestToast());
        // None of the refused starts sent a charge frame.
        assertFalse(SimulatedDevices.waitFor(() -> scale.getLastReceived(0x41) != null, 500));

        // 9.1 + 0.5 = 9.6 kg, exactly what is left above the empty tank, so the start goes through
        // and 9100 g is sent.
        returned(charging, "9kg 100g", "9kg 500g");
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_CHARGING, 5000));
        assertEquals(9100, TransUtil.bytes2SignLong(TransUtil.reverseBytes(payload(0x41))));
    }

    @Test
    public void recoveryStartChecksRefuseEachWithItsMessageAndTheScalesRefusalShows() {
        // In lbs-oz, 13600 g shows as 29 lbs 15.7 oz. The 44 lbs full tank is 19958 g and the 2
        // lbs safe weight is 907 g.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_weight_unit", "lbs-oz");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_tank_full_weight", "44lbs 0.0oz");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "preference_tank_safe_weight", "2lbs 0.0oz");
        open(SimulatedScale.rcs320cw());
        RCSRecoveryFragment recovery = (RCSRecoveryFragment) page(2);
        View start = recovery.getView().findViewById(R.id.tvStartRecovery);
        assertWeightShown(recovery.getView(), "29", "15.7");

        start.performClick();
        assertEquals(string(R.string.toast_set_recovery_weight_first), ShadowToast.getTextOfLatestToast());
        // 0.6 oz is about 17 g, under the minimum shown as 0.7 oz. 220 lbs 8 oz is about 100017 g,
        // over the 100 kg maximum shown as 220.46 lbs.
        recovery.setWeightStringFromRecord("0lbs 0.6oz", "lbs-oz");
        start.performClick();
        assertEquals(String.format(string(R.string.toast_recovery_min_tip), "0.7oz"), ShadowToast.getTextOfLatestToast());
        recovery.setWeightStringFromRecord("220lbs 8.0oz", "lbs-oz");
        start.performClick();
        assertEquals(String.format(string(R.string.toast_recovery_max_tip), "220.46lbs"), ShadowToast.getTextOfLatestToast());

        // 12 lbs is over the returned 11 lbs maximum.
        returned(recovery, "12lbs 0.0oz", "11lbs 0.0oz");
        start.performClick();
        assertEquals(string(R.string.toast_recovery_weight_exceeds_max), ShadowToast.getTextOfLatestToast());
        // 19958 g full - 13600 g on the scale = 6358 g, less than 5471 g + 907 g safe
        returned(recovery, "12lbs 1.0oz", "13lbs 0.0oz");
        start.performClick();
        assertEquals(string(R.string.toast_recovery_not_enough), ShadowToast.getTextOfLatestToast());
        // No recovery frame was sent for any refused start.
        assertFalse(SimulatedDevices.waitFor(() -> scale.getLastReceived(0x42) != null, 500));

        // 12 lbs is 5443 g, and 5443 + 907 = 6350 g fits in the 6358 g left in the tank.
        returned(recovery, "12lbs 0.0oz", "13lbs 0.0oz");
        // While the scale fails command 0x42, the start shows setting_failed and the scale stays
        // weighing. Once the failure is cleared, the next start goes through.
        scale.setFailing(0x42, true);
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> string(R.string.setting_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(SimulatedScale.MODE_WEIGHING, scale.getMode());
        scale.setFailing(0x42, false);
        start.performClick();
        assertTrue(SimulatedDevices.waitFor(() -> scale.getMode() == SimulatedScale.MODE_RECOVERING, 5000));
        assertEquals(5443, TransUtil.bytes2SignLong(TransUtil.reverseBytes(payload(0x42))));
    }

    @Test
    public void weightIsReadSignedFromBothFrameLayouts() {
        // RCS-320W: weight at frame bytes 15..18, the weight page only
        open(SimulatedScale.rcs320w());
        // The RCS-320W gets no tab layout, so only the weight page is shown.
        assertEquals(View.GONE, detail().getView().findViewById(R.id.tab_layout).getVisibility());
        View page = weightPage();
        assertWeightShown(page, "13", "600");
        // A negative gross keeps its sign on the upper part: −2500 g shows as −2 and 500.
        scale.setGrossWeight(-2500);
        assertWeightShown(page, "-2", "500");

        // RCS-320CW: valve at byte 15, weight at 16..19; a scale already charging opens that page
        SimulatedScale charging320cw = SimulatedScale.rcs320cw("F0:0D:02:05:00:02", "RCS-320CW");
        // A scale already charging when the screen opens makes the screen go straight to the
        // charging page.
        charging320cw.startCharging(1000);
        open(charging320cw);
        assertTrue(SimulatedDevices.waitFor(() -> innerPager().getCurrentItem() == 1, 5000));
        Fragment charging = detail().getChildFragmentManager().findFragmentByTag("f1");
        assertWeightShown(charging.getView(), "13", "600");
        // open() has pointed scale at this second device. The same reading shows on both the
        // charging and weight pages.
        scale.setGrossWeight(-1234);
        assertWeightShown(charging.getView(), "-1", "234");
        assertWeightShown(weightPage(), "-1", "234");
    }

    /** The charging or recovery page gets a target (and tank maximum) back from the target screen. */
    private static void returned(Fragment page, String target, String max) {
        // Calls the page's onActivityResult directly with RESULT_OK and the two extras, without
        // starting the target screen.
        page.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("setWeightStr", target).putExtra("weightMax", max));
    }
}
