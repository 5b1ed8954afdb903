/*
 * Stand-in for the space around the phone where the real gauges and scales are (test source root,
 * not part of the app): the registry of simulated BLE devices that tests and the Launcher use.
 * The app's BLE path runs for real on top of it: RxBleClient (stubs/libs rxandroidble3 ->
 * rxandroidble2) -> android.bluetooth -> Robolectric's Bluetooth shadows, with
 * ShadowSimulatedBluetoothLeScanner and ShadowSimulatedBluetoothGatt carrying scans and GATT calls
 * to the SimulatedDevice objects registered here.
 */
package com.fenvolix.hvacr.host.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Entry points:
 * <pre>
 * // robolectric.properties (or @Config(shadows = {...}) on the test class):
 * //   shadows=com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothGatt,com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothLeScanner
 *
 * SimulatedDevices.install();                        // Bluetooth on (no permission granted),
 *                                                    // location on, no devices (call in @Before)
 * SimulatedGauge mg = SimulatedGauge.mg100w();       // or mg10w(), SimulatedScale.rcs320w(),
 *                                                    // rcs320cw(), rcs320wHs(), rcs320cwHs(),
 *                                                    // or new SimulatedGauge(type, mac, name, fw)
 * SimulatedDevices.add(mg);                          // near the phone: advertises to every scan
 * ... the app scans, connects (RxBleDevice.establishConnection), enables notifications on FFF1,
 *     writes frames to FFF2; the device answers and streams 0x03 frames ...
 * SimulatedDevices.pump(2000);                       // let 2 s of main looper clock pass
 * SimulatedDevices.waitFor(mg::isNotifying, 10000);  // or until something holds
 * mg.disconnect();                                   // the device drops the link (status 19)
 * mg.setResponsive(false);                           // stops answering (write time-outs)
 * mg.powerOff();  mg.powerOn();                      // as the 0x0D command does
 * SimulatedDevices.remove(mg);                       // out of range (link lost, status 8)
 * SimulatedDevices.setBluetoothEnabled(false);       // the phone's Bluetooth off
 * SimulatedDevices.reset();                          // in @After: ends the devices' threads
 * </pre>
 * The Launcher adds SimulatedDevicesHost (its HostService), which installs and adds the devices
 * named by -Dhvacr.devices.
 *
 * Time: advertising and everything a device does by itself follow the main looper's clock (the
 * ticker below runs on the main looper every TICK_MS), so under Robolectric's PAUSED looper they
 * move only while the test idles the main looper (pump/waitFor, or shadowOf(getMainLooper())
 * .idleFor(...)). GATT answers come on each device's own thread in real time, as rxandroidble2
 * expects; pump and waitFor give real time to those threads too (see PUMP_REAL_PAUSE_MS and
 * WAIT_REAL_PAUSE_MS). Whoever drives the looper otherwise (the Launcher) should give the BLE
 * threads some real time per clock step too.
 */
public final class SimulatedDevices {

    /** Clock step of the ticker, ms. */
    public static final long TICK_MS = 100;
    /** Real time given to the BLE threads per clock step in pump, ms. */
    public static final long PUMP_REAL_PAUSE_MS = 5;
    /**
     * Real time given to the BLE threads per clock step in waitFor, ms: the clock runs at most
     * five times as fast as real time there, so a GATT round trip (real time) is not outrun by
     * the app's own time-outs (clock time, e.g. the 2 s write time-out).
     */
    public static final long WAIT_REAL_PAUSE_MS = 20;

    private static final List<SimulatedDevice> devices = new CopyOnWriteArrayList<>();
    private static volatile boolean installed;
    private static volatile boolean bluetoothOn;
    private static volatile long advertisingIntervalMs = 300;
    private static Handler mainHandler;
    private static long nextAdvertisingAt;
    private static int generation;

    private SimulatedDevices() {
    }

    /**
     * Resets the registry, switches the phone's Bluetooth and location on and starts the ticker.
     * Runtime permissions stay as they are (ungranted, as on a freshly installed app). Call it
     * inside the Robolectric sandbox (from a test or the Launcher) before the app creates its
     * RxBleClient scans.
     *
     * @throws IllegalStateException when the two shadows are not registered
     */
    public static synchronized void install() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        if (locationManager != null) {
            shadowOf(locationManager).setLocationEnabled(true);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bluetoothOn = true;
        checkShadows(adapter);
        mainHandler = new Handler(Looper.getMainLooper());
        installed = true;
        nextAdvertisingAt = SystemClock.uptimeMillis();
        int current = ++generation;
        mainHandler.post(() -> tick(current));
    }

    private static void checkShadows(BluetoothAdapter adapter) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        boolean scannerOk = scanner != null && Shadow.extract(scanner) instanceof ShadowSimulatedBluetoothLeScanner;
        boolean gattOk = Shadow.extract(ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:00:00:00:00:00")))
                instanceof ShadowSimulatedBluetoothGatt;
        if (!scannerOk || !gattOk) {
            throw new IllegalStateException("SimulatedDevices needs the shadows "
                    + ShadowSimulatedBluetoothGatt.class.getName() + " and "
                    + ShadowSimulatedBluetoothLeScanner.class.getName()
                    + " (robolectric.properties shadows=... or @Config(shadows = ...))");
        }
    }

    /**
     * Takes every device away and ends their threads; the ticker stops.
     */
    public static synchronized void reset() {
        installed = false;
        generation++;
        for (SimulatedDevice device : devices) {
            device.detach();
        }
        devices.clear();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * Puts a device near the phone: it advertises (while on and not connected) and takes
     * connections. Adding it again after remove brings it back into range.
     */
    public static <T extends SimulatedDevice> T add(T device) {
        if (!installed) {
            throw new IllegalStateException("call SimulatedDevices.install() first");
        }
        SimulatedDevice same = find(device.getMac());
        if (same != null && same != device) {
            throw new IllegalArgumentException("another device has the MAC " + device.getMac());
        }
        if (same == null) {
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getMac());
            ShadowBluetoothDevice shadow = shadowOf(bluetoothDevice);
            shadow.setName(device.getName());
            shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
            devices.add(device);
        }
        device.setInRange(true);
        return device;
    }

    /**
     * Takes a device out of range: it stops advertising and a link to it is lost (status 8). It
     * stays known (find) and keeps its state; add brings it back.
     */
    public static void remove(SimulatedDevice device) {
        device.setInRange(false);
    }

    /**
     * The device with this MAC (any case), in range or not, or null.
     */
    public static SimulatedDevice find(String mac) {
        for (SimulatedDevice device : devices) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    public static List<SimulatedDevice> all() {
        return new ArrayList<>(devices);
    }

    public static boolean isInstalled() {
        return installed;
    }

    public static boolean isBluetoothOn() {
        return bluetoothOn;
    }

    /**
     * Switches the phone's Bluetooth on or off (adapter state and the ACTION_STATE_CHANGED
     * broadcast rxandroidble2 listens to). Off ends every link and hides every advertisement.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int previous = bluetoothOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        bluetoothOn = enabled;
        shadowOf(adapter).setEnabled(enabled);
        if (!enabled) {
            for (SimulatedDevice device : devices) {
                device.dropLink(SimulatedDevice.GATT_CONN_TERMINATE_PEER_USER);
            }
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(intent);
    }

    /**
     * How often (clock ms) each device advertises to each running scan (default 300).
     */
    public static void setAdvertisingIntervalMillis(long millis) {
        advertisingIntervalMs = Math.max(TICK_MS, millis);
    }

    // ---------------------------------------------------------------- driving the clock

    /**
     * Lets millis of main looper clock pass in TICK_MS steps, giving the BLE threads
     * PUMP_REAL_PAUSE_MS of real time per step. Call it on the test (main) thread. To wait for
     * an answer from a device use waitFor, which gives more real time.
     */
    public static void pump(long millis) {
        long left = millis;
        do {
            long step = Math.min(TICK_MS, Math.max(0, left));
            settle(PUMP_REAL_PAUSE_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
        } while (left > 0);
        settle(PUMP_REAL_PAUSE_MS);
    }

    /**
     * Pumps (as pump) until the condition holds; returns whether it holds. It gives up once
     * timeoutMs of clock time and also timeoutMs of real time have passed: after the clock time
     * is used up it only runs what is due, so the BLE threads still get their real time without
     * the clock running on. The condition is checked on the main thread between steps.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long waited = 0;
        long realEnd = System.nanoTime() / 1000000 + timeoutMs;
        while (true) {
            settle(WAIT_REAL_PAUSE_MS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited < timeoutMs) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
                waited += TICK_MS;
            } else if (System.nanoTime() / 1000000 >= realEnd) {
                return false;
            }
        }
    }

    private static void settle(long realMs) {
        try {
            Thread.sleep(realMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- ticker and advertising

    private static void tick(int current) {
        if (!installed || current != generation) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (SimulatedDevice device : devices) {
            device.tick(now);
        }
        if (now >= nextAdvertisingAt) {
            nextAdvertisingAt = now + advertisingIntervalMs;
            advertise();
        }
        Handler handler = mainHandler;
        if (handler != null) {
            handler.postDelayed(() -> tick(current), TICK_MS);
        }
    }

    /**
     * Called by the scanner shadow when a scan starts (on an rxandroidble2 thread): the devices
     * advertise to it at once.
     */
    static void scanStarted() {
        Handler handler = mainHandler;
        if (handler != null && installed) {
            int current = generation;
            handler.post(() -> {
                if (installed && current == generation) {
                    advertise();
                }
            });
        }
    }

    private static void advertise() {
        if (!bluetoothOn) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        if (!(shadow instanceof ShadowSimulatedBluetoothLeScanner)) {
            return;
        }
        List<ShadowBluetoothLeScanner.ScanParams> scans = ((ShadowSimulatedBluetoothLeScanner) shadow).copyActiveScans();
        if (scans.isEmpty()) {
            return;
        }
        for (SimulatedDevice device : devices) {
            if (!device.isAdvertising()) {
                continue;
            }
            ScanResult result = new ScanResult(adapter.getRemoteDevice(device.getMac()),
                    ScanRecord.parseFromBytes(device.getScanRecordBytes()), device.getRssi(),
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
                if (matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device of a model by its type, with that model's default MAC and name.
     */
    public static SimulatedDevice create(int type) {
        switch (type) {
            case SimulatedGauge.TYPE_MG_100W:
                return SimulatedGauge.mg100w();
            case SimulatedGauge.TYPE_MG_10W:
                return SimulatedGauge.mg10w();
            case SimulatedScale.TYPE_RCS_320W:
                return SimulatedScale.rcs320w();
            case SimulatedScale.TYPE_RCS_320W_HS:
                return SimulatedScale.rcs320wHs();
            case SimulatedScale.TYPE_RCS_320CW:
                return SimulatedScale.rcs320cw();
            case SimulatedScale.TYPE_RCS_320CW_HS:
                return SimulatedScale.rcs320cwHs();
            default:
                throw new IllegalArgumentException("no simulated model for type " + type);
        }
    }
}
