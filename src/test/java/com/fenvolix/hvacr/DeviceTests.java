package com.fenvolix.hvacr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.host.ble.SimulatedDevice;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.polidea.rxandroidble3.RxBleConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * What the tests with simulated devices share: connecting a device and opening its screen the way
 * DeviceListFragment does, and ending what a test left behind in the app's process-wide parts.
 */
public final class DeviceTests {

    private DeviceTests() {
    }

    /**
     * SimulatedDevices.install() on a phone where the user has already allowed the app to scan
     * and to connect.
     */
    public static void install() {
        SimulatedDevices.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Connects through the app's BluetoothManager as DeviceListFragment does and waits for the link.
     */
    public static void connect(SimulatedDevice device) {
        boolean[] connected = {false};
        BluetoothManager.getInstance().connectToDevice(RuntimeEnvironment.getApplication(), device.getMac(), device.getName(),
                new BluetoothManager.ConnectionCallback() {
                    @Override
                    public void onConnectionSuccess(String mac, RxBleConnection connection) {
                        connected[0] = true;
                    }

                    @Override
                    public void onConnectionError(String mac, Throwable throwable) {
                    }
                });
        assertTrue("connected", SimulatedDevices.waitFor(() -> connected[0], 10000));
    }

    /**
     * Connects the device and opens DeviceDetailActivity with it, as DeviceListFragment does once
     * the link is up.
     */
    public static ActivityController<DeviceDetailActivity> openConnected(SimulatedDevice device) {
        connect(device);
        BlueToothModel model = new BlueToothModel(device.getMac(), device.getName());
        model.setType(device.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra(DeviceDetailActivity.EXTRA_DEVICE, model);
        return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
    }

    /**
     * Destroys the screens a test opened and has not destroyed yet, the last opened first.
     */
    public static void destroyScreens(List<ActivityController<?>> controllers) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
    }

    /**
     * Ends the pending writes and the links, removes the simulated devices and drops the app's
     * BluetoothManager and BluetoothWriteManager. The app keeps one of each for its life (with the
     * RxBleClient and the listeners of this test's app), and no app call drops them; the next test
     * is a new app.
     */
    public static void resetBluetooth() {
        BluetoothWriteManager.getInstance().release();
        BluetoothManager.getInstance().destroy();
        SimulatedDevices.reset();
        ReflectionHelpers.setStaticField(BluetoothManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothWriteManager.class, "instance", null);
    }

    /**
     * Deletes the saved devices: the app's database helper is process-wide, so they would outlive
     * the test.
     */
    public static void deleteSavedDevices() throws Exception {
        BaseDao<BlueToothModel, Integer> deviceDao = new BaseDaoImpl<>(RuntimeEnvironment.getApplication(), BlueToothModel.class);
        for (BlueToothModel model : deviceDao.queryAll()) {
            deviceDao.delete(model);
        }
    }

    /**
     * Lays a device list (the device tab's or the scan screen's) out on a phone-sized screen and
     * returns the row showing this name.
     */
    public static View row(RecyclerView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.contentEquals(((TextView) child.findViewById(R.id.tvName)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
