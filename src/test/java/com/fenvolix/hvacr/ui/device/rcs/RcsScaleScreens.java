/*
 * Base for the RCS screen tests. open() connects a simulated scale and builds the device screen,
 * leaving controller, activity and scale pointing at the current screen and simulation for the
 * other helpers to read. Screens opened over the device screen (target, settings, calibration) are
 * built from the intent the device screen started. Meanwhile the device screen is paused and
 * stopped, results are handed back through Robolectric's shadow, and the device screen is
 * restarted. Dialogs, toasts and pickers are read through Robolectric's shadows after the main
 * looper is idled.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.widget.InterceptTabLayout;
import com.polidea.rxandroidble3.RxBleConnection;
import com.polidea.rxandroidble3.RxBleDeviceServices;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.widget.CustomMaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * What the RCS screen tests share: a simulated scale connected the way the device list connects
 * it (BluetoothManager.connectToDevice, discoverServices, then DeviceDetailActivity with the
 * device), and the taps on the screens' pages, dialogs and pickers.
 */
abstract class RcsScaleScreens {

    /**
     * The device screen under test, rebuilt by each open() and destroyed in tearDown.
     */
    protected ActivityController<DeviceDetailActivity> controller;
    protected DeviceDetailActivity activity;
    protected SimulatedScale scale;
    /**
     * The intent that started the open settings screen, kept so back() can return its result; null
     * when none is open.
     */
    private Intent settingsIntent;

    @Before
    public void setUp() {
        // Runs before each test, so the connect in open() reaches the simulated devices.
        SimulatedDevices.install();
    }

    @After
    public void tearDown() {
        // controller stays null when a test never opened a screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DeviceTests.resetBluetooth();
    }

    /** Connects the scale (frozen readings) and opens its device screen; a screen already open closes. */
    protected void open(SimulatedScale device) {
        // Only one device screen lives at a time, so opening a second device destroys the first
        // screen.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        scale = SimulatedDevices.add(device);
        // Readings are frozen so shown weights hold still; tests that need flowing values turn
        // this back on.
        scale.setValuesMoving(false);
        BlueToothModel model = new BlueToothModel(scale.getMac(), scale.getName());
        model.setType(scale.getType());
        BluetoothManager manager = BluetoothManager.getInstance();
        // A one-element array lets the callback set the flag the wait below reads.
        boolean[] ready = {false};
        manager.connectToDevice(RuntimeEnvironment.getApplication(), scale.getMac(), scale.getName(),
                new BluetoothManager.ConnectionCallback() {
                    @Override
                    public void onConnectionSuccess(String mac, RxBleConnection connection) {
                        // Services are discovered right after connecting, and the screen is opened
                        // only after that succeeds.
                        manager.discoverServices(mac, new BluetoothManager.ServicesDiscoveredCallback() {
                            @Override
                            public void onServicesDiscoveredSuccess(String deviceId, RxBleDeviceServices services) {
                                ready[0] = true;
                            }

                            @Override
                            public void onServicesDiscoveredError(String deviceId, Throwable throwable) {
                            }
                        });
                    }

                    @Override
                    public void onConnectionError(String mac, Throwable throwable) {
                    }
                });
        assertTrue(SimulatedDevices.waitFor(() -> ready[0], 10000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra(DeviceDetailActivity.EXTRA_DEVICE, model);
        controller = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
        activity = controller.get();
        // The screen counts as ready once it has set the scale's reporting period to 2000 ms.
        assertTrue(SimulatedDevices.waitFor(() -> scale.getReportPeriodMillis() == 2000, 5000));
    }

    protected Fragment detail() {
        // ViewPager2's FragmentStateAdapter tags page fragments "f" plus the item id. "f0" is the
        // first page of the outer pager, and inside it the scale's pages are "f0" to "f2".
        return activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    protected ViewPager2 innerPager() {
        return detail().getView().findViewById(R.id.view_pager);
    }

    protected View weightPage() {
        return detail().getChildFragmentManager().findFragmentByTag("f0").getView();
    }

    /** Taps a tab of the scale page (weight 0, charging 1, recovery 2) and returns that page. */
    protected Fragment page(int position) {
        tab(position);
        // A tab tap can be refused, as while charging, so the position is asserted before the page
        // is returned.
        assertEquals(position, innerPager().getCurrentItem());
        return detail().getChildFragmentManager().findFragmentByTag("f" + position);
    }

    protected void tab(int position) {
        InterceptTabLayout tabs = detail().getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(position).view.performClick();
        // Runs the page change the click posted.
        idle();
    }

    protected void assertWeightShown(View page, String high, String low) {
        // Polls for up to 6 seconds. A null high skips the upper field for one-part units such as
        // oz, and a failure message shows what was on screen.
        boolean shown = SimulatedDevices.waitFor(() -> (high == null || high.equals(text(page, R.id.tvValue1)))
                && low.equals(text(page, R.id.tvValue2)), 6000);
        assertTrue("shown " + text(page, R.id.tvValue1) + " " + text(page, R.id.tvValue2), shown);
    }

    /** Opens the target screen from a charging/recovery page, fills it and saves; the result goes back. */
    protected void setTarget(View page, String high, String low, Consumer<RCSRecoverySettingActivity> more) {
        page.findViewById(R.id.tvSettingWeight).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RCSRecoverySettingActivity.class.getName(), started.getComponent().getClassName());
        // The device screen is paused and stopped while the target screen runs, as when one
        // activity covers another.
        controller.pause().stop();
        ActivityController<RCSRecoverySettingActivity> setting =
                Robolectric.buildActivity(RCSRecoverySettingActivity.class, started).setup();
        RCSRecoverySettingActivity screen = setting.get();
        // A null high leaves the upper field as the screen filled it.
        if (high != null) {
            ((EditText) screen.findViewById(R.id.etValue1)).setText(high);
        }
        ((EditText) screen.findViewById(R.id.etValue2)).setText(low);
        if (more != null) {
            more.accept(screen);
        }
        screen.findViewById(R.id.btnSave).performClick();
        idle();
        // Only a valid save finishes the screen; a refused one leaves it open and fails here.
        assertTrue(screen.isFinishing());
        // receiveResult matches the started intent to its request, so the result reaches the page
        // that asked for it.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        setting.pause().stop().destroy();
        // Restart and resume bring the device screen back in front before its pages are read
        // again.
        controller.restart().resume();
        idle();
    }

    protected ActivityController<RCSSettingActivity> openSettings() {
        activity.findViewById(R.id.iv_right).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RCSSettingActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<RCSSettingActivity> settings = Robolectric.buildActivity(RCSSettingActivity.class, started).setup();
        // Remembered so back() can hand the settings result to the device screen.
        settingsIntent = started;
        return settings;
    }

    protected ActivityController<RCSCalibrationActivity> openCalibration(RCSSettingActivity settings) {
        // A warning dialog comes first, and only its confirm starts the calibration screen. The
        // settings screen is not stopped meanwhile.
        settings.findViewById(R.id.llWeightCalibration).performClick();
        idle();
        CustomMaterialDialog warning = latestCustomDialog();
        assertEquals(string(R.string.calibration_confirm_title), text(warning, com.priteren.core.R.id.tvTitle));
        warning.findViewById(com.priteren.core.R.id.btnConfirm).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(RCSCalibrationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RCSCalibrationActivity.class, started).setup();
    }

    /** Closes a screen opened over the device screen, handing its result back. */
    protected void back(ActivityController<? extends Activity> screen) {
        Activity a = screen.get();
        // The screen may already have finished itself, for example by its back arrow.
        if (!a.isFinishing()) {
            a.finish();
        }
        // Only the settings screen's result is handed back; other screens close without one.
        if (settingsIntent != null) {
            shadowOf(activity).receiveResult(settingsIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            settingsIntent = null;
        }
        screen.pause().stop().destroy();
        controller.restart().resume();
        idle();
    }

    protected byte[] payload(int cmd) {
        byte[] frame = scale.getLastReceived(cmd);
        assertNotNull("no frame 0x" + Integer.toHexString(cmd), frame);
        // Drops the first seven and last four bytes of the last frame received for cmd; a 15-byte
        // frame gives bytes 7 to 10.
        return Arrays.copyOfRange(frame, 7, frame.length - 4);
    }

    protected static float gauge(View page, int id, String field) {
        // Reads a private float field of the gauge view by reflection.
        return ReflectionHelpers.getField(page.findViewById(id), field);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String pref(String key) {
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, null);
    }

    protected static boolean waitForToast(int id) {
        // Polls for up to 5 seconds, since toasts often follow the scale's answer.
        return SimulatedDevices.waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, so posted UI work and dialogs are in place
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void alertOk() {
        // Idles first, so a dialog shown through posted work is already the latest one.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String alertMessage() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void materialPositive() {
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    protected static CustomMaterialDialog latestCustomDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest dialog is of another kind.
        return dialog instanceof CustomMaterialDialog ? (CustomMaterialDialog) dialog : null;
    }

    /** Turns the wheel of the picker on screen to this row and confirms. */
    protected static void pick(String row) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the first NumberPicker in the dialog's view tree.
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class, null);
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(row);
        assertTrue(row + " not on the wheel", index >= 0);
        int old = wheel.getValue();
        // Displayed values start at the picker's minimum value, so the row index is offset by it.
        wheel.setValue(wheel.getMinValue() + index);
        // NumberPicker.setValue does not call the change listener, so the listener the dialog set
        // is called by hand with the old and new values.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
        // Confirms with the TextView whose text is the OK label.
        find(dialog.getWindow().getDecorView(), TextView.class, string(R.string.label_ok)).performClick();
        idle();
    }

    protected static <T extends View> T find(View view, Class<T> type, String label) {
        // Depth-first in child order, and the first match wins. A label is only compared when one
        // is given, which needs a TextView type.
        if (type.isInstance(view) && (label == null || label.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in this branch matches.
        return null;
    }
}
