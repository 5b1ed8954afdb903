package com.fenvolix.hvacr.ui.device.mg;

import static com.fenvolix.hvacr.ui.device.mg.MGScreens.gauge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * How the realtime frames become the values shown: -32768 (no value) shows "--", a pressure over
 * 800 psi on the hold and vacuum pages shows "OL", and SH / SC are computed from the TL / TH
 * shown when the gauge sends none.
 */
@RunWith(RobolectricTestRunner.class)
public class MGReadingRulesTest {

    @Rule
    public final MGScreens screens = new MGScreens();

    @Test
    public void noValueShowsDashes() {
        SimulatedGauge mg = SimulatedGauge.mg100w();
        mg.setClampsConnected(false);
        mg.setLowPressure(-140);
        screens.open(mg);

        View pt = screens.page(0).getView();
        assertEquals("-14.0 psi", gauge(pt.findViewById(R.id.gvLow)));
        // Ev is off the PT table in this vacuum; Co still has a value
        assertEquals(Arrays.asList("--", "43.1", "--", "--", "--", "--", "--"), temperatures());
        // an MG-100W takes no TL/TH by hand
        assertEquals(View.GONE, pt.findViewById(R.id.iv_tl_edit).getVisibility());
        assertEquals(View.GONE, pt.findViewById(R.id.iv_th_edit).getVisibility());
    }

    @Test
    public void overRangeShowsOL() {
        screens.open(SimulatedGauge.mg100w());
        screens.switchMode(1);
        screens.gauge.setLowPressure(8010);
        screens.frames();
        screens.page(1).getView().findViewById(R.id.btnRun).performClick();
        assertTrue(screens.waitFor(() -> "OL".equals(screens.shown(1, R.id.tvPressureStart))));
        assertEquals("OL", screens.shown(1, R.id.tvPressureCurrent));
        assertEquals("0.0", screens.shown(1, R.id.tvPressureDiff));
        assertEquals("OL", screens.shown(2, R.id.tvPressureCurrent));

        screens.gauge.setLowPressure(8000);
        screens.frames();
        assertEquals("800.0", screens.shown(1, R.id.tvPressureCurrent));
        assertEquals("800.0", screens.shown(2, R.id.tvPressureCurrent));
    }

    @Test
    public void superheatAndSubcoolingComputedInTheShownUnit() {
        SimulatedGauge mg = SimulatedGauge.mg10w();
        mg.setUnits(0, 1);
        screens.open(mg);

        type(R.id.rl_tl, "50.95");
        type(R.id.rl_th, "--");
        screens.frames();
        // Ev 4.5 degC = 40.1 degF; SH = 50.95 - 40.1 truncated to one decimal; no TH, no SC
        assertEquals(Arrays.asList("40.1", "109.5", "50.95", "--", "10.8", "--", "--"), temperatures());

        type(R.id.rl_th, "115.3");
        screens.frames();
        // SC = Co - TH = 109.5 - 115.3, truncated toward zero
        assertEquals("-5.8", screens.shown(0, R.id.tvSC));
        assertEquals("-64.4", screens.shown(0, R.id.tvTLDifTH));

        // in degC, 12.7 - 4.5 is 8.2 exactly, not one tenth less
        mg.setUnits(0, 0);
        screens.frames();
        type(R.id.rl_tl, "12.7");
        screens.frames();
        assertEquals("8.2", screens.shown(0, R.id.tvSH));
    }

    private List<String> temperatures() {
        return Arrays.asList(screens.shown(0, R.id.tvEv), screens.shown(0, R.id.tvCo), screens.shown(0, R.id.tvTL),
                screens.shown(0, R.id.tvTH), screens.shown(0, R.id.tvSH), screens.shown(0, R.id.tvSC),
                screens.shown(0, R.id.tvTLDifTH));
    }

    private void type(int row, String value) {
        screens.page(0).getView().findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) MGScreens.dialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
