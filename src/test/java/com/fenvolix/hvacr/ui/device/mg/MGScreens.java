package com.fenvolix.hvacr.ui.device.mg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the MG tests share (a rule: the simulated devices installed for each test and everything
 * closed after it): a simulated gauge connected the way DeviceListFragment does it
 * (BluetoothManager.connectToDevice, then DeviceDetailActivity with "extra_device"), the pages of
 * its screen, and taps on the dialogs and wheel pickers the screens show.
 */
final class MGScreens extends ExternalResource {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    DeviceDetailActivity activity;
    SimulatedGauge gauge;

    @Override
    protected void before() {
        SimulatedDevices.install();
    }

    @Override
    protected void after() {
        DeviceTests.destroyScreens(controllers);
        DeviceTests.resetBluetooth();
    }

    /**
     * Connects the gauge (values frozen, sensors without zero error) and opens its screen; returns
     * once the first realtime frame is shown.
     */
    DeviceDetailActivity open(SimulatedGauge mg) {
        gauge = SimulatedDevices.add(mg);
        mg.setValuesMoving(false);
        mg.setZeroOffsets(0, 0);
        ActivityController<DeviceDetailActivity> controller = DeviceTests.openConnected(mg);
        controllers.add(controller);
        activity = controller.get();
        TextView refrigerant = page(0).getView().findViewById(R.id.tvRefrigerant);
        assertTrue("first frame", SimulatedDevices.waitFor(() -> refrigerant.getText().length() > 0, 5000));
        return activity;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    MGDetailFragment detail() {
        return (MGDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    /** Page 0 PT, 1 hold pressure, 2 vacuum of the MG screen. */
    Fragment page(int index) {
        return detail().getChildFragmentManager().findFragmentByTag("f" + index);
    }

    TextView text(int page, int id) {
        return page(page).getView().findViewById(id);
    }

    String shown(int page, int id) {
        return text(page, id).getText().toString();
    }

    /**
     * Lets two more realtime frames (the gauge reports every second) come and be shown, so the
     * screens show the gauge's state as it is now.
     */
    void frames() {
        int before = realtimeFramesSent();
        assertTrue("realtime frames", SimulatedDevices.waitFor(() -> realtimeFramesSent() >= before + 2, 5000));
        SimulatedDevices.waitFor(() -> false, 100);
    }

    private int realtimeFramesSent() {
        int count = 0;
        for (byte[] frame : gauge.getSentFrames()) {
            if (frame[5] == 0x03) {
                count++;
            }
        }
        return count;
    }

    boolean waitFor(java.util.function.BooleanSupplier condition) {
        return SimulatedDevices.waitFor(condition, 5000);
    }

    /** The frames the app has written to the gauge with this command byte, oldest first. */
    List<byte[]> sent(int cmd) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : gauge.getReceivedFrames()) {
            if ((frame[5] & 0xFF) == cmd) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** Taps the tab of a work mode and confirms the switch dialog. */
    void switchMode(int mode) {
        com.google.android.material.tabs.TabLayout tabs = detail().getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(mode).view.performClick();
        tapInDialog(R.string.switch_now);
        assertTrue("mode " + mode, waitFor(() -> gauge.getWorkMode() == mode
                && ((androidx.viewpager2.widget.ViewPager2) detail().getView().findViewById(R.id.view_pager)).getCurrentItem() == mode));
    }

    static Dialog dialog() {
        Dialog dialog = showingDialog();
        assertNotNull("a dialog showing", dialog);
        return dialog;
    }

    /** The dialog on top, or null when none shows. */
    static Dialog showingDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the view showing this text in the dialog on top. */
    static void tapInDialog(int textRes) {
        Dialog dialog = dialog();
        View view = findByText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textRes));
        assertNotNull("button " + dialog.getContext().getString(textRes), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the wheels of the picker on top to these rows (one per wheel, left to right) and
     * confirms.
     */
    static void pick(int... rows) {
        Dialog dialog = dialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < rows.length; i++) {
            // as a fling of the wheel ends: the value changes and the listener hears it
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, rows[i]), ClassParameter.from(boolean.class, true));
        }
        tapInDialog(R.string.label_ok);
    }

    static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> void collect(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    /** The value and unit a CompleteGaugeView shows. */
    static String gauge(View gaugeView) {
        float value = ReflectionHelpers.getField(gaugeView, "mValue");
        String unit = ReflectionHelpers.getField(gaugeView, "mUnit");
        return value + " " + unit;
    }
}
