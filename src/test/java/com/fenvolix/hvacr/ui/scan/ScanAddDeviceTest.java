/*
 * Robolectric tests of adding a Bluetooth device by scanning, against the devices of
 * SimulatedDevices. setUp installs the device harness and opens the device table. Every activity
 * is started through start(), which records its controller so tearDown can destroy the screens
 * before the Bluetooth state and saved devices are cleared. The first test follows the whole path:
 * the add button, the permission explanation and request, the scan list, the tapped row returned
 * as a result to main, and the saved device. The second test starts the scan screen alone to check
 * which advertised devices are listed and how an update tip compares firmware versions.
 */
package com.fenvolix.hvacr.ui.scan;

import static com.fenvolix.hvacr.DeviceTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.fenvolix.hvacr.model.BlueToothModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding a device from the device tab by scanning (job 11), and the scan list's reading of the
 * advertised manufacturer data: device type, usable types, saved devices left out, firmware
 * version of the HS scales read unsigned.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAddDeviceTest {

    /**
     * Every screen started by start(), kept so tearDown can destroy it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Reads the devices the screens saved to the app database.
     */
    private BaseDao<BlueToothModel, Integer> deviceDao;

    @Before
    public void setUp() {
        DeviceTests.install();
        deviceDao = new BaseDaoImpl<>(RuntimeEnvironment.getApplication(), BlueToothModel.class);
    }

    @After
    public void tearDown() throws Exception {
        DeviceTests.destroyScreens(controllers);
        DeviceTests.resetBluetooth();
        DeviceTests.deleteSavedDevices();
    }

    @Test
    public void addButtonScansAsksPermissionAndAddsTappedDevice() throws Exception {
        SimulatedDevices.add(SimulatedGauge.mg100w());
        SimulatedDevices.add(SimulatedScale.rcs320cw());
        // Denied at first, so the scan screen has to explain and then ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ActivityController<MainActivity> mainController = start(MainActivity.class, null);
        MainActivity main = mainController.get();

        main.findViewById(R.id.btnAdd).performClick();
        Intent toScan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanAddDeviceActivity.class.getName(), toScan.getComponent().getClassName());
        // Main goes to the background while the scan screen is in front, as on a device; it is
        // restarted after the result.
        mainController.pause().stop();
        ScanAddDeviceActivity scan = start(ScanAddDeviceActivity.class, toScan).get();

        // the explanation first, then the system request; granted, the scan starts
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.permission_bluetooth_scan_message),
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The grant is delivered by calling the screen's callback directly with the request's
        // code.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView list = scan.findViewById(R.id.rcv_device);
        // Both simulated devices must be listed within 5000.
        assertTrue(SimulatedDevices.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        View rcsRow = row(list, "RCS-320CW");
        // Each row's icon follows its device type.
        assertEquals(R.mipmap.ic_device_logo_rcs_320cw, imageRes(rcsRow.findViewById(R.id.ivType)));
        assertEquals(R.mipmap.ic_device_logo_mg_100w, imageRes(row(list, "MG-100W").findViewById(R.id.ivType)));
        rcsRow.performClick();

        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Hands the scan screen's result to main, as onActivityResult would.
        shadowOf(main).receiveResult(toScan, Activity.RESULT_OK, result);
        mainController.restart().resume();

        List<BlueToothModel> saved = deviceDao.queryAll();
        assertEquals(1, saved.size());
        // The saved entry keeps the tapped scale's address, name and type, and it is the only one.
        assertEquals("F0:0D:02:05:00:01", saved.get(0).getMac());
        assertEquals("RCS-320CW", saved.get(0).getName());
        assertEquals(517, saved.get(0).getType());
        RecyclerView devices = main.findViewById(R.id.rcv_device);
        row(devices, "RCS-320CW");
        assertEquals(1, devices.getAdapter().getItemCount());
    }

    @Test
    public void scanListShowsUsableUnsavedTypesAndReadsHsVersionUnsigned() throws Exception {
        // Four devices advertise: an MG-10W, a gauge of type 260, the HS scale at firmware 200,
        // and an RCS-320W that is saved in the database below. Only two rows are expected, so the
        // type-260 gauge and the saved scale are both left out.
        SimulatedDevices.add(SimulatedGauge.mg10w());
        SimulatedDevices.add(new SimulatedGauge(260, "F0:0D:01:04:00:01", "MG-10W-260", 102));
        SimulatedScale hs = SimulatedDevices.add(SimulatedScale.rcs320wHs());
        hs.setFirmwareVersion(200);
        SimulatedScale saved = SimulatedDevices.add(SimulatedScale.rcs320w());
        BlueToothModel savedModel = new BlueToothModel(saved.getMac(), saved.getName());
        savedModel.setType(saved.getType());
        deviceDao.save(savedModel);

        ScanAddDeviceActivity scan = start(ScanAddDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanAddDeviceActivity.class)).get();
        RecyclerView list = scan.findViewById(R.id.rcv_device);
        // Advances the simulated scan by 1500 before the list is counted.
        SimulatedDevices.pump(1500);
        assertEquals(2, list.getAdapter().getItemCount());
        ScanResultsAdapter adapter = (ScanResultsAdapter) list.getAdapter();
        // the server says V1.50 (150); the scale runs 200 (0xC8), so no update
        adapter.updateOtaData(516, 150, null);
        View hsRow = row(list, "RCS-320W-HS");
        assertEquals(View.VISIBLE, hsRow.findViewById(R.id.llTip).getVisibility());
        assertEquals(scan.getString(R.string.ota_no_update), ((TextView) hsRow.findViewById(R.id.tvTip)).getText().toString());
        // Only the row the 516 data matches gets a tip; the MG-10W row stays hidden.
        assertEquals(View.GONE, row(list, "MG-10W").findViewById(R.id.llTip).getVisibility());
        // 201 is above the scale's 200, so the same row now offers an update.
        adapter.updateOtaData(516, 201, null);
        assertEquals(scan.getString(R.string.ota_update_available),
                ((TextView) row(list, "RCS-320W-HS").findViewById(R.id.tvTip)).getText().toString());
    }

    /**
     * Builds and sets up the activity, records it for tearDown, and runs the queued main-thread
     * work before returning.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The resource id the shown drawable was created from.
     */
    private static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
