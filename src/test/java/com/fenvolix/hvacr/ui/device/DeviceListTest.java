/*
 * Drives the device tab of MainActivity and the DeviceDetailActivity it starts against simulated
 * BLE devices under Robolectric. Each test saves device rows through the DAO, adds devices to the
 * simulated air, and then taps rows the way a user would. Every screen is built through start(),
 * so tearDown can destroy all of them. open() pauses and stops the device tab while a device
 * screen is up, and close() restarts it, which mirrors the task stack. Timing depends on
 * SimulatedDevices.waitFor and pump with explicit limits.
 */
package com.fenvolix.hvacr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.host.ble.SimulatedDevice;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.device.mg.MGChartFragment;
import com.fenvolix.hvacr.ui.device.mg.MGDetailFragment;
import com.fenvolix.hvacr.ui.device.rcs.RCSChartFragment;
import com.fenvolix.hvacr.ui.device.rcs.RCSDetailFragment;
import com.fenvolix.hvacr.ui.my.PdfActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device tab with simulated devices near the phone: saved devices and whether they are in
 * range (job 12), removing one (13), connecting and the device screen of each type (14), the info
 * page (15, 16), power off (17), and a device that goes silent or away.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Filled in start order; DeviceTests.destroyScreens walks it backwards.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private BaseDao<BlueToothModel, Integer> deviceDao;
    /**
     * Set by startDeviceTab; open, close, row and inRange need it first.
     */
    private ActivityController<MainActivity> mainController;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Grants the scan and connect permissions; the tap test revokes connect itself.
        DeviceTests.install();
        deviceDao = new BaseDaoImpl<>(RuntimeEnvironment.getApplication(), BlueToothModel.class);
    }

    @After
    public void tearDown() throws Exception {
        // Screens go first so their teardown still finds the managers that resetBluetooth then
        // drops; the saved rows go last because the database outlives the test.
        DeviceTests.destroyScreens(controllers);
        DeviceTests.resetBluetooth();
        DeviceTests.deleteSavedDevices();
    }

    @Test
    public void listShowsWhichSavedDevicesAreInRange() throws Exception {
        // Only the gauge is added to the air; the scale is saved but never advertises, so its row
        // stays greyed.
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        save(mg);
        save(SimulatedScale.rcs320w());
        startDeviceTab();
        assertTrue(SimulatedDevices.waitFor(() -> inRange("MG-100W"), 5000));
        assertFalse(inRange("RCS-320W"));

        // unseen for 10 s (wall clock), it is greyed; seen again, it is in range again
        SimulatedDevices.remove(mg);
        // One second is well inside the 10 s window, so the row is still shown as in range.
        SimulatedDevices.pump(1000);
        assertTrue(inRange("MG-100W"));
        // 15 s leaves a margin over the 10 s threshold.
        assertTrue(SimulatedDevices.waitFor(() -> !inRange("MG-100W"), 15000));
        SimulatedDevices.add(mg);
        assertTrue(SimulatedDevices.waitFor(() -> inRange("MG-100W"), 5000));
    }

    @Test
    public void longPressRemovesDeviceAfterConfirmation() throws Exception {
        save(SimulatedGauge.mg100w());
        startDeviceTab();

        row("MG-100W").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list.getContext().getString(R.string.confirm_remove_device),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Cancel dismisses the dialog; both the adapter and the database must still hold the
        // device.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, deviceDao.queryAll().size());

        row("MG-100W").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Runs the list update posted after the delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(deviceDao.queryAll().isEmpty());
    }

    @Test
    public void tapConnectsAndOpensTheDeviceScreenOfEachType() throws Exception {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        SimulatedScale rcs = SimulatedDevices.add(SimulatedScale.rcs320cw());
        save(mg);
        save(rcs);
        // Connect is denied before the tab starts, so the first tap shows the explanation instead
        // of connecting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity main = startDeviceTab();

        // without the connect permission a tap explains it and asks for it
        assertTrue(SimulatedDevices.waitFor(() -> inRange("MG-100W"), 5000));
        row("MG-100W").performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_bluetooth_connect_message),
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric shows no system prompt; it records the request, which is checked here.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Clears the recorded intents so open() sees only the intent the next tap produces.
        shadowOf(main).clearNextStartedActivities();

        DeviceDetailActivity detail = open("MG-100W");
        assertPages(detail, MGDetailFragment.class, MGChartFragment.class);
        assertTrue(SimulatedDevices.waitFor(() -> mg.getLastReceived(0x03) != null, 3000));
        // Byte 7 of the last 0x03 frame the gauge received must be 4; the scale's must be 8 below.
        assertEquals(4, mg.getLastReceived(0x03)[7]);
        TextView lowSaturation = page(detail, 0).getView().findViewById(R.id.tvEv);
        // Waits until the label holds a real reading instead of being empty or "--".
        assertTrue(SimulatedDevices.waitFor(() -> lowSaturation.getText().length() > 0
                && !lowSaturation.getText().toString().equals("--"), 3000));
        String first = lowSaturation.getText().toString();
        // A second, different value shows that readings keep arriving after the first one.
        assertTrue(SimulatedDevices.waitFor(() -> !lowSaturation.getText().toString().equals(first), 10000));

        // leaving the screen ends the link, with no "disconnected" toast
        detail.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(detail.isFinishing());
        close(detail);
        assertTrue(SimulatedDevices.waitFor(() -> !mg.isConnected(), 3000));
        assertFalse(ShadowToast.showedToast(detail.getString(R.string.device_disconnected)));

        DeviceDetailActivity scale = open("RCS-320CW");
        assertPages(scale, RCSDetailFragment.class, RCSChartFragment.class);
        assertTrue(SimulatedDevices.waitFor(() -> rcs.getLastReceived(0x03) != null, 3000));
        assertEquals(8, rcs.getLastReceived(0x03)[7]);
        // Values stop moving so the page settles. Gross weight 12345 must then show as "12" in
        // tvValue1 and "345" in tvValue2.
        rcs.setValuesMoving(false);
        rcs.setGrossWeight(12345);
        View weight = page(scale, 0).getView();
        // Waits on the second field only; the first is read once the second has updated.
        assertTrue(SimulatedDevices.waitFor(() -> "345".equals(text(weight, R.id.tvValue2)), 5000));
        assertEquals("12", text(weight, R.id.tvValue1));
    }

    @Test
    public void infoPageRenamesAndOpensManual() throws Exception {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg10w());
        save(mg);
        startDeviceTab();
        DeviceDetailActivity detail = open("MG-10W");
        // Index 3 is the info page, as assertPages checks.
        detail.setCurrentPagerIndex(3);
        shadowOf(Looper.getMainLooper()).idle();
        View info = page(detail, 3).getView();
        assertEquals(mg.getMac(), text(info, R.id.tvMac));
        long added = deviceDao.queryAll().get(0).getCreateTime();
        // save stores createTime in seconds, so it is multiplied by 1000 before formatting.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(added * 1000)), text(info, R.id.tvCreateTime));

        info.findViewById(R.id.llDeviceName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog is a MaterialDialog with an input field.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Roof unit 3");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Roof unit 3", deviceDao.queryAll().get(0).getName());
        assertEquals("Roof unit 3", ((TextView) info.findViewById(R.id.tvDeviceName)).getText().toString());
        // DeviceNameChangedEvent reached the gauge page and the device list
        assertEquals("Roof unit 3", ((TextView) page(detail, 0).getView().findViewById(R.id.tvTitle)).getText().toString());
        // row throws if no row shows the new name, so this checks that the list picked up the
        // rename.
        row("Roof unit 3");

        info.findViewById(R.id.llManual).performClick();
        Intent manual = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), manual.getComponent().getClassName());
        // The manual file chosen for the MG-10W.
        assertEquals("Manual_MG10_en.pdf", manual.getStringExtra("fileName"));
        // Builds the PDF screen from that intent; the test fails if it cannot get through setup.
        start(PdfActivity.class, manual);
    }

    @Test
    public void powerOffSendsCommandAndEndsLink() throws Exception {
        SimulatedScale rcs = SimulatedDevices.add(SimulatedScale.rcs320w());
        save(rcs);
        startDeviceTab();
        DeviceDetailActivity detail = open("RCS-320W");

        // Tapping the connection icon asks to power off; the positive button confirms.
        page(detail, 0).getView().findViewById(R.id.ivConnectStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertTrue(SimulatedDevices.waitFor(() -> rcs.getLastReceived(0x0D) != null, 1000));
        close(detail);
        // The 0x0D command reached the scale with byte 7 set to 1.
        assertEquals(1, rcs.getLastReceived(0x0D)[7]);
        assertTrue(SimulatedDevices.waitFor(() -> !rcs.isPoweredOn() && !rcs.isConnected(), 3000));
        // The app's manager must agree that the link is gone.
        assertFalse(BluetoothManager.getInstance().isConnectedToDevice(rcs.getMac()));
    }

    @Test
    public void silentDeviceTimesOutAndDeviceOutOfRangeShowsDisconnected() throws Exception {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        save(mg);
        startDeviceTab();
        DeviceDetailActivity detail = open("MG-100W");

        // The gauge stops answering, so the clear command sent after confirming gets no reply.
        mg.setResponsive(false);
        page(detail, 0).getView().findViewById(R.id.tvClear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String timeout = detail.getString(R.string.device_response_timeout);
        assertTrue(SimulatedDevices.waitFor(() -> timeout.equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The command went out twice: the first send and one resend before the timeout toast.
        assertEquals(2, Collections.frequency(mg.getReceivedCommands(), 0x01));

        // Taking the device out of the air drops the link; the screen must toast and finish on its
        // own.
        SimulatedDevices.remove(mg);
        String disconnected = detail.getString(R.string.device_disconnected);
        assertTrue(SimulatedDevices.waitFor(() -> disconnected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(detail.isFinishing());
        close(detail);
        // After close the tab is back, and the row is greyed because the device no longer
        // advertises.
        assertFalse(inRange("MG-100W"));
    }

    private void save(SimulatedDevice device) throws Exception {
        BlueToothModel model = new BlueToothModel(device.getMac(), device.getName());
        model.setType(device.getType());
        // Seconds since the epoch, the unit the info page test converts back.
        model.setCreateTime(System.currentTimeMillis() / 1000);
        deviceDao.save(model);
    }

    private MainActivity startDeviceTab() {
        mainController = start(MainActivity.class, null);
        list = mainController.get().findViewById(R.id.rcv_device);
        return mainController.get();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the idle then runs work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Taps the device in the list, waits for the link and opens the screen the list starts (the
     * device tab goes to the background meanwhile).
     */
    private DeviceDetailActivity open(String name) {
        MainActivity main = mainController.get();
        assertTrue(SimulatedDevices.waitFor(() -> inRange(name), 5000));
        row(name).performClick();
        // A dialog must be showing while the link is made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // peek leaves the intent queued; the next line takes it.
        assertTrue(SimulatedDevices.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, ((BlueToothModel) intent.getSerializableExtra(DeviceDetailActivity.EXTRA_DEVICE)).getName());
        // The tab leaves the foreground as it would when the device screen covers it.
        mainController.pause().stop();
        DeviceDetailActivity detail = start(DeviceDetailActivity.class, intent).get();
        // Gives the new screen 300 ms of simulated traffic before the test reads it.
        SimulatedDevices.pump(300);
        return detail;
    }

    /**
     * Destroys a finishing device screen and brings the device tab back.
     */
    private void close(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Destroys only the controller that owns this activity, and only if it is not
            // destroyed yet.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Brings the device tab back to the foreground; the idle then runs what resuming posts.
        mainController.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(String name) {
        return DeviceTests.row(list, name);
    }

    private boolean inRange(String name) {
        ImageView state = row(name).findViewById(R.id.ivState);
        // A row counts as in range when its state icon was created from the enabled mipmap; each
        // call lays the list out again through row().
        return shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.ic_state_enable;
    }

    private static Fragment page(DeviceDetailActivity detail, int index) {
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which here is the
        // position.
        Fragment fragment = detail.getSupportFragmentManager().findFragmentByTag("f" + index);
        assertNotNull(fragment);
        return fragment;
    }

    private static void assertPages(DeviceDetailActivity detail, Class<?> first, Class<?> second) {
        assertEquals(first, page(detail, 0).getClass());
        assertEquals(second, page(detail, 1).getClass());
        // Pages 2 and 3 are the same for every device type.
        assertEquals(ReportFragment.class, page(detail, 2).getClass());
        assertEquals(DeviceInfoFragment.class, page(detail, 3).getClass());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
