/*
 * Stand-in for the real HVACR BLE instruments (test source root, not part of the app): what every
 * simulated gauge (SimulatedGauge: MG-100W, MG-10W) and scale (SimulatedScale: RCS-320W,
 * RCS-320CW and the HS scales) has in common: its advertising, its GATT server (service FFF0 with
 * FFF1 notify + CCC descriptor and FFF2 write), the frame protocol (55 AA LEN T T CMD MID DATA...
 * CRC 0D 0A, checked and built with the app's own ComProtocolUtil / BLEDataParse), the commands
 * every model answers (0x03 report period, 0x08 firmware update, 0x0D power off, 0x0E auto
 * power-off) and the periodic 0x03 realtime frame.
 */
package com.fenvolix.hvacr.host.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.Log;

import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.priteren.core.util.BLEDataParse;
import com.priteren.core.util.TransUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One simulated instrument. Create one with the factories of SimulatedGauge / SimulatedScale (or
 * SimulatedDevices.create), put it near the phone with SimulatedDevices.add and take it away with
 * SimulatedDevices.remove.
 *
 * Time: everything that happens by itself (the realtime frames, the hold test countdown, the
 * charging flow, battery drain, calibration steps, auto power-off) runs on the main looper's clock
 * (SystemClock.uptimeMillis, which Robolectric's PAUSED looper moves only when a test idles it);
 * answers to commands and all GATT callbacks come at once on the device's own thread, in real time.
 *
 * Frames: a command frame that is not 55 AA, whose LEN byte is not its length, whose CRC is wrong
 * or that lacks 0D 0A is ignored (logged). Every answer mirrors the command byte and the method
 * id of the command and carries the status in byte 7 (1 = done, 0 = refused). Devices that do not
 * know a command ignore it.
 *
 * Assumptions (the app leaves them open): the 0x03 period byte counts REPORT_PERIOD_UNIT_MS
 * (4 = 1 s for the gauges, 8 = 2 s for the scales); the device reports every
 * DEFAULT_REPORT_PERIOD_MS until the app sets a period; the advertised manufacturer data is
 * company 0xFFFF then [type hi, type lo, 0, 0, firmware version]; the effective ATT MTU is 517
 * from the start (as Android 14+ negotiates it), so whole frames fit in one write or
 * notification.
 */
public abstract class SimulatedDevice {

    private static final String TAG = "SimulatedDevice";

    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int COMPANY_ID = 0xFFFF;
    public static final long REPORT_PERIOD_UNIT_MS = 250;
    public static final long DEFAULT_REPORT_PERIOD_MS = 1000;
    public static final int MAX_MTU = 517;

    /** Status of a link the peripheral ended (power off, device.disconnect()). */
    public static final int GATT_CONN_TERMINATE_PEER_USER = 19;
    /** Status of a link lost because the device went out of range. */
    public static final int GATT_CONN_TIMEOUT = 8;

    static final int CMD_ZERO = 0x01;
    static final int CMD_PRESSURE_UNIT = 0x02;
    static final int CMD_REPORT_PERIOD = 0x03;
    static final int CMD_OTA = 0x08;
    static final int CMD_WORK_MODE = 0x0B;
    static final int CMD_POWER_OFF = 0x0D;
    static final int CMD_AUTO_POWER_OFF = 0x0E;
    static final int CMD_TEMPERATURE_UNIT = 0x0F;
    static final int CMD_REFRIGERANT = 0x11;
    static final int CMD_HOLD_TEST = 0x12;
    static final int CMD_REFRIGERANT_LIST = 0x14;
    static final int CMD_CALIBRATION = 0x17;
    static final int CMD_VALVE = 0x40;
    static final int CMD_CHARGE = 0x41;
    static final int CMD_RECOVER = 0x42;

    static final int MID_WRITE = 0x02;

    /** Auto power-off choices in minutes, by the index the app sends (R.array.auto_power_off). */
    private static final int[] AUTO_POWER_OFF_MINUTES = {0, 5, 10, 15, 30, 60};
    private static final long CONNECT_DELAY_MS = 30;
    private static final long GATT_DELAY_MS = 5;
    private static final long POWER_OFF_DELAY_MS = 100;
    private static final long BATTERY_DRAIN_MS = 3 * 60 * 1000;
    private static final String FIRMWARE_HEADER = "HVACR-FW ";

    private final int type;
    private final String mac;
    private final String name;
    private volatile int rssi = -55;

    protected final Random random;
    protected int firmwareVersion;
    protected int autoPowerOffIndex;
    protected boolean moving = true;
    private int batteryPercent = 100;
    private long batteryDrainMs;
    private int otaTargetVersion = -1;
    private boolean poweredOn = true;
    private boolean inRange;
    private boolean responsive = true;
    private final Set<Integer> failing = new HashSet<>();

    private ShadowSimulatedBluetoothGatt link;
    private final List<ShadowSimulatedBluetoothGatt> pending = new ArrayList<>();
    private boolean notificationsEnabled;
    private long reportPeriodMs = DEFAULT_REPORT_PERIOD_MS;
    private long nextReportAt;
    private long lastTick = -1;
    private long idleSince;

    private boolean otaActive;
    private int otaTotal;
    private ByteArrayOutputStream otaImage;
    private byte[] lastFirmwareImage;

    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService executor;

    protected SimulatedDevice(int type, String mac, String name, int firmwareVersion) {
        this.type = type;
        this.mac = mac.toUpperCase();
        this.name = name;
        this.firmwareVersion = firmwareVersion;
        this.random = new Random(this.mac.hashCode());
    }

    /**
     * The model name the app and the firmware server use for a device type.
     */
    public static String modelName(int type) {
        switch (type) {
            case 256:
                return "MG-100W";
            case 257:
            case 260:
                return "MG-10W";
            case 515:
                return "RCS-320W";
            case 516:
                return "RCS-320W-HS";
            case 517:
                return "RCS-320CW";
            case 518:
                return "RCS-320CW-HS";
            default:
                return "TYPE-" + type;
        }
    }

    // ---------------------------------------------------------------- model specifics

    /**
     * Byte 7 of the realtime frame.
     */
    protected abstract int workModeByte();

    /**
     * Length of the realtime frame's data (from byte 7 up to the CRC).
     */
    protected abstract int realtimeDataLength();

    /**
     * Fills the model's part of the realtime frame, from byte 12 on (see put8/put16/put32).
     */
    protected abstract void fillRealtime(byte[] data);

    /**
     * Moves the simulated readings on by dtMs of clock time.
     */
    protected abstract void simulate(long now, long dtMs);

    /**
     * Answers a command only this model knows; false if the model does not know it.
     */
    protected abstract boolean handleModelCommand(int cmd, int mid, byte[] payload);

    /**
     * Called (holding the device lock) when the link to the app ends.
     */
    protected void onLinkEnded() {
    }

    // ---------------------------------------------------------------- test / launcher controls

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return modelName(type);
    }

    public synchronized int getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The firmware version reported in the realtime frames (byte 11) and the advertising (byte 4
     * of the manufacturer data), e.g. 102 for "V1.02".
     */
    public synchronized void setFirmwareVersion(int version) {
        firmwareVersion = version;
    }

    /**
     * The version a completed firmware update installs when the image does not name one (images
     * from AccountServer start with "HVACR-FW <model> Vx.yy" and install that version). Default:
     * the current version + 1.
     */
    public synchronized void setOtaTargetVersion(int version) {
        otaTargetVersion = version;
    }

    /**
     * The last firmware image installed by an update, or null.
     */
    public synchronized byte[] getLastFirmwareImage() {
        return lastFirmwareImage == null ? null : lastFirmwareImage.clone();
    }

    public synchronized boolean isOtaInProgress() {
        return otaActive;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /**
     * True while the app has notifications on FFF1 enabled (CCC descriptor written).
     */
    public synchronized boolean isNotifying() {
        return link != null && notificationsEnabled;
    }

    public synchronized long getReportPeriodMillis() {
        return reportPeriodMs;
    }

    public synchronized boolean isPoweredOn() {
        return poweredOn;
    }

    public synchronized boolean isInRange() {
        return inRange;
    }

    /**
     * Switches the device off: the link ends (status 19) and it stops advertising.
     */
    public void powerOff() {
        synchronized (this) {
            if (!poweredOn) {
                return;
            }
            poweredOn = false;
            otaActive = false;
        }
        dropLink(GATT_CONN_TERMINATE_PEER_USER);
    }

    /**
     * Switches the device on again: it advertises and takes pending connections.
     */
    public void powerOn() {
        synchronized (this) {
            poweredOn = true;
            idleSince = SystemClock.uptimeMillis();
        }
        connectPending();
    }

    /**
     * The device ends the link (status 19, as a peripheral that disconnects); it stays on and
     * advertises again.
     */
    public void disconnect() {
        dropLink(GATT_CONN_TERMINATE_PEER_USER);
    }

    /**
     * false: the device keeps its link but neither answers commands nor sends realtime frames,
     * so the app's writes time out. GATT writes still complete.
     */
    public synchronized void setResponsive(boolean responsive) {
        this.responsive = responsive;
        if (responsive) {
            nextReportAt = SystemClock.uptimeMillis();
        }
    }

    public synchronized boolean isResponsive() {
        return responsive;
    }

    /**
     * true: the device refuses this command (status 0 in byte 7: "clear failed", "switch failed",
     * "setting failed", "OTA failed", calibration failure...).
     */
    public synchronized void setFailing(int cmd, boolean fail) {
        if (fail) {
            failing.add(cmd);
        } else {
            failing.remove(cmd);
        }
    }

    /**
     * false freezes the readings at their set values (no noise, no waves, no flow); true (the
     * default) lets them move.
     */
    public synchronized void setValuesMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Battery level 0..4 as the realtime frame reports it (shown as level x 25 %).
     */
    public synchronized void setBatteryLevel(int level) {
        batteryPercent = Math.max(0, Math.min(4, level)) * 25;
        batteryDrainMs = 0;
    }

    public synchronized int getBatteryLevel() {
        if (batteryPercent >= 88) {
            return 4;
        } else if (batteryPercent >= 63) {
            return 3;
        } else if (batteryPercent >= 38) {
            return 2;
        } else if (batteryPercent >= 13) {
            return 1;
        }
        return 0;
    }

    public synchronized int getAutoPowerOffIndex() {
        return autoPowerOffIndex;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Every frame the app wrote to FFF2, in order (also those ignored).
     */
    public List<byte[]> getReceivedFrames() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /**
     * The command byte (frame byte 5) of every frame the app wrote, in order.
     */
    public List<Integer> getReceivedCommands() {
        List<Integer> commands = new ArrayList<>();
        for (byte[] frame : received) {
            commands.add(frame.length > 5 ? frame[5] & 0xFF : -1);
        }
        return commands;
    }

    /**
     * The last frame the app wrote with this command byte, or null.
     */
    public byte[] getLastReceived(int cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            byte[] frame = received.get(i);
            if (frame.length > 5 && (frame[5] & 0xFF) == cmd) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Every frame the device notified on FFF1, in order.
     */
    public List<byte[]> getSentFrames() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    public void clearFrameLog() {
        received.clear();
        sent.clear();
    }

    /**
     * Sends a realtime 0x03 frame now (besides the periodic ones).
     */
    public synchronized void sendRealtimeFrame() {
        sendRealtime();
    }

    /**
     * Notifies any raw bytes on FFF1 (if the app has notifications on), e.g. a malformed frame.
     */
    public void sendRawFrame(byte[] frame) {
        sendFrame(frame.clone());
    }

    /**
     * The advertising data (flags, the 16-bit service UUID 0x6958, the manufacturer data and the
     * complete local name), as a ScanRecord holds it.
     */
    public synchronized byte[] getScanRecordBytes() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] typeBytes = TransUtil.intToByteArray2New(type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // flags: LE general discoverable, BR/EDR not supported
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        // complete list of 16-bit service UUIDs, little endian
        int uuid16 = (int) (Constant.BLE_SERVICE_UUID_FILTER.getMostSignificantBits() >>> 32) & 0xFFFF;
        out.write(3);
        out.write(0x03);
        out.write(uuid16 & 0xFF);
        out.write((uuid16 >> 8) & 0xFF);
        // manufacturer specific data: company id (LE), type hi, type lo, 0, 0, firmware version
        out.write(8);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xFF);
        out.write((COMPANY_ID >> 8) & 0xFF);
        out.write(typeBytes[0]);
        out.write(typeBytes[1]);
        out.write(0);
        out.write(0);
        out.write(firmwareVersion & 0xFF);
        // complete local name
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return getModel() + " " + name + " " + mac;
    }

    // ---------------------------------------------------------------- registry (SimulatedDevices)

    synchronized boolean isAdvertising() {
        return inRange && poweredOn && link == null;
    }

    void setInRange(boolean inRange) {
        synchronized (this) {
            this.inRange = inRange;
            if (inRange) {
                idleSince = SystemClock.uptimeMillis();
            }
        }
        if (inRange) {
            connectPending();
        } else {
            dropLink(GATT_CONN_TIMEOUT);
        }
    }

    /**
     * Ends the device's thread (SimulatedDevices.reset).
     */
    void detach() {
        ScheduledExecutorService old;
        synchronized (this) {
            inRange = false;
            link = null;
            pending.clear();
            notificationsEnabled = false;
            old = executor;
            executor = null;
        }
        if (old != null) {
            old.shutdownNow();
        }
    }

    /**
     * One step of the main looper's clock (from SimulatedDevices' ticker, on the main thread).
     */
    void tick(long now) {
        boolean powerOff = false;
        synchronized (this) {
            long dt = lastTick < 0 ? 0 : Math.max(0, now - lastTick);
            lastTick = now;
            if (!poweredOn) {
                return;
            }
            batteryDrainMs += dt;
            while (batteryDrainMs >= BATTERY_DRAIN_MS) {
                batteryDrainMs -= BATTERY_DRAIN_MS;
                if (batteryPercent > 0) {
                    batteryPercent--;
                }
            }
            simulate(now, dt);
            int minutes = AUTO_POWER_OFF_MINUTES[Math.max(0, Math.min(AUTO_POWER_OFF_MINUTES.length - 1, autoPowerOffIndex))];
            if (link != null || minutes == 0) {
                idleSince = now;
            } else if (now - idleSince >= minutes * 60000L) {
                powerOff = true;
            }
            if (link != null && notificationsEnabled && responsive && !otaActive && now >= nextReportAt) {
                sendRealtime();
                nextReportAt = Math.max(nextReportAt + reportPeriodMs, now + 1);
            }
        }
        if (powerOff) {
            powerOff();
        }
    }

    // ---------------------------------------------------------------- GATT server (from the shadow)

    void gattConnect(ShadowSimulatedBluetoothGatt gatt) {
        synchronized (this) {
            if (!pending.contains(gatt)) {
                pending.add(gatt);
            }
        }
        schedule(this::completeConnection, CONNECT_DELAY_MS);
    }

    void gattDisconnect(ShadowSimulatedBluetoothGatt gatt) {
        execute(() -> {
            boolean wasLink;
            synchronized (this) {
                wasLink = link == gatt;
                if (wasLink) {
                    endLink();
                }
                pending.remove(gatt);
                gatt.setConnected(false);
            }
            if (wasLink) {
                callback(gatt, cb -> cb.onConnectionStateChange(gatt.getGatt(), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            }
        });
    }

    void gattClose(ShadowSimulatedBluetoothGatt gatt) {
        synchronized (this) {
            if (link == gatt) {
                endLink();
            }
            pending.remove(gatt);
            gatt.setConnected(false);
        }
    }

    boolean gattDiscoverServices(ShadowSimulatedBluetoothGatt gatt) {
        return answerOnLink(gatt, () -> gatt.setServices(buildServices()),
                () -> callback(gatt, cb -> cb.onServicesDiscovered(gatt.getGatt(), BluetoothGatt.GATT_SUCCESS)));
    }

    boolean gattWriteDescriptor(ShadowSimulatedBluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        return answerOnLink(gatt, () -> {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (CCCD_UUID.equals(descriptor.getUuid()) && characteristic != null
                    && Constant.BLE_CHARACTERISTIC_UUID_NOTIFY.equals(characteristic.getUuid())) {
                boolean enable = value.length > 0 && (value[0] & 0x03) != 0;
                if (enable && !notificationsEnabled) {
                    nextReportAt = SystemClock.uptimeMillis();
                }
                notificationsEnabled = enable;
            }
        }, () -> callback(gatt, cb -> cb.onDescriptorWrite(gatt.getGatt(), descriptor, BluetoothGatt.GATT_SUCCESS)));
    }

    boolean gattWriteCharacteristic(ShadowSimulatedBluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        return answerOnLink(gatt, () -> {
        }, () -> {
            callback(gatt, cb -> cb.onCharacteristicWrite(gatt.getGatt(), characteristic, BluetoothGatt.GATT_SUCCESS));
            if (Constant.BLE_CHARACTERISTIC_UUID_WRITE.equals(characteristic.getUuid())) {
                onFrameWritten(value);
            }
        });
    }

    /**
     * A GATT request on gatt's link, answered GATT_DELAY_MS later: if gatt still holds the link
     * then, work runs (holding this device's lock) and then answer. False when gatt has no link now.
     */
    private boolean answerOnLink(ShadowSimulatedBluetoothGatt gatt, Runnable work, Runnable answer) {
        synchronized (this) {
            if (link != gatt) {
                return false;
            }
        }
        schedule(() -> {
            synchronized (this) {
                if (link != gatt) {
                    return;
                }
                work.run();
            }
            answer.run();
        }, GATT_DELAY_MS);
        return true;
    }

    boolean gattRequestMtu(ShadowSimulatedBluetoothGatt gatt, int mtu) {
        int granted = Math.max(23, Math.min(mtu, MAX_MTU));
        schedule(() -> callback(gatt, cb -> cb.onMtuChanged(gatt.getGatt(), granted, BluetoothGatt.GATT_SUCCESS)), GATT_DELAY_MS);
        return true;
    }

    boolean gattReadRssi(ShadowSimulatedBluetoothGatt gatt) {
        int value = rssi;
        schedule(() -> callback(gatt, cb -> cb.onReadRemoteRssi(gatt.getGatt(), value, BluetoothGatt.GATT_SUCCESS)), GATT_DELAY_MS);
        return true;
    }

    private List<BluetoothGattService> buildServices() {
        BluetoothGattService service = new BluetoothGattService(Constant.BLE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Constant.BLE_CHARACTERISTIC_UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Constant.BLE_CHARACTERISTIC_UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        return services;
    }

    private void connectPending() {
        schedule(this::completeConnection, CONNECT_DELAY_MS);
    }

    private void completeConnection() {
        ShadowSimulatedBluetoothGatt gatt = null;
        synchronized (this) {
            if (!poweredOn || !inRange || link != null || !SimulatedDevices.isBluetoothOn()) {
                return;
            }
            while (!pending.isEmpty() && gatt == null) {
                ShadowSimulatedBluetoothGatt next = pending.remove(0);
                if (!next.isClosed()) {
                    gatt = next;
                }
            }
            if (gatt == null) {
                return;
            }
            link = gatt;
            notificationsEnabled = false;
            reportPeriodMs = DEFAULT_REPORT_PERIOD_MS;
            gatt.setConnected(true);
        }
        ShadowSimulatedBluetoothGatt connected = gatt;
        Log.i(TAG, this + " connected");
        callback(connected, cb -> cb.onConnectionStateChange(connected.getGatt(), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * Ends the link from the device's side and tells the app with this status.
     */
    void dropLink(int status) {
        ShadowSimulatedBluetoothGatt gatt;
        synchronized (this) {
            gatt = link;
            if (gatt == null) {
                return;
            }
            endLink();
            gatt.setConnected(false);
        }
        Log.i(TAG, this + " link ended, status " + status);
        execute(() -> callback(gatt, cb -> cb.onConnectionStateChange(gatt.getGatt(), status, BluetoothProfile.STATE_DISCONNECTED)));
    }

    private void endLink() {
        link = null;
        notificationsEnabled = false;
        otaActive = false;
        reportPeriodMs = DEFAULT_REPORT_PERIOD_MS;
        idleSince = SystemClock.uptimeMillis();
        onLinkEnded();
    }

    private interface GattCall {
        void call(BluetoothGattCallback callback);
    }

    private void callback(ShadowSimulatedBluetoothGatt gatt, GattCall call) {
        BluetoothGattCallback callback = gatt.getGattCallback();
        if (callback == null || gatt.isClosed()) {
            return;
        }
        try {
            call.call(callback);
        } catch (RuntimeException e) {
            Log.e(TAG, this + ": the app's GATT callback threw", e);
        }
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "sim-ble-" + name + "-" + mac);
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    private void execute(Runnable task) {
        schedule(task, 0);
    }

    private void schedule(Runnable task, long delayMs) {
        try {
            executor().schedule(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, this + ": device task failed", e);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // the device was reset
        }
    }

    // ---------------------------------------------------------------- frames

    private void onFrameWritten(byte[] frame) {
        received.add(frame);
        synchronized (this) {
            if (!responsive || !poweredOn) {
                return;
            }
        }
        if (!isValidFrame(frame)) {
            Log.w(TAG, this + " ignores a malformed frame: " + TransUtil.bytesToHexString(frame));
            return;
        }
        int cmd = frame[5] & 0xFF;
        int mid = frame[6] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 7, frame.length - 4);
        synchronized (this) {
            handleCommand(cmd, mid, payload);
        }
    }

    private static boolean isValidFrame(byte[] frame) {
        int len = frame.length;
        if (len < 12 || (frame[0] & 0xFF) != 0x55 || (frame[1] & 0xFF) != 0xAA || (frame[2] & 0xFF) != len
                || frame[len - 2] != 0x0D || frame[len - 1] != 0x0A) {
            return false;
        }
        byte[] crc = BLEDataParse.getCRC(Arrays.copyOfRange(frame, 0, len - 4));
        return crc[0] == frame[len - 4] && crc[1] == frame[len - 3];
    }

    private void handleCommand(int cmd, int mid, byte[] payload) {
        switch (cmd) {
            case CMD_REPORT_PERIOD:
                if (payload.length > 0) {
                    reportPeriodMs = Math.max(1, payload[0] & 0xFF) * REPORT_PERIOD_UNIT_MS;
                }
                sendRealtime();
                nextReportAt = SystemClock.uptimeMillis() + reportPeriodMs;
                break;
            case CMD_OTA:
                handleOta(mid, payload);
                break;
            case CMD_POWER_OFF:
                int status = status(cmd, payload.length > 0 && payload[0] == 1);
                reply(cmd, mid, status);
                if (status == 1) {
                    schedule(this::powerOff, POWER_OFF_DELAY_MS);
                }
                break;
            case CMD_AUTO_POWER_OFF:
                boolean valid = payload.length > 0 && payload[0] >= 0 && payload[0] < AUTO_POWER_OFF_MINUTES.length;
                if (valid && !isFailing(cmd)) {
                    autoPowerOffIndex = payload[0];
                }
                reply(cmd, mid, status(cmd, valid));
                break;
            default:
                if (!handleModelCommand(cmd, mid, payload)) {
                    Log.w(TAG, this + " ignores command 0x" + Integer.toHexString(cmd));
                }
                break;
        }
    }

    /**
     * 0x08: [01] enter update mode; 188-byte packets [total length][end offset][180 bytes];
     * [00] end (installs the image when all of it came) or exit. Outside update mode an exit is
     * ignored and a packet refused.
     */
    private void handleOta(int mid, byte[] payload) {
        if (payload.length == 1) {
            if (payload[0] == 1) {
                boolean ok = !isFailing(CMD_OTA);
                otaActive = ok;
                otaTotal = -1;
                otaImage = new ByteArrayOutputStream();
                reply(CMD_OTA, mid, ok ? 1 : 0);
            } else if (payload[0] == 0 && otaActive) {
                otaActive = false;
                byte[] image = otaImage.toByteArray();
                boolean ok = image.length > 0 && image.length == otaTotal && installFirmware(image);
                reply(CMD_OTA, mid, ok ? 1 : 0);
            }
            return;
        }
        if (!otaActive || isFailing(CMD_OTA) || payload.length < 8) {
            otaActive = false;
            reply(CMD_OTA, mid, 0);
            return;
        }
        int total = readInt32(payload, 0);
        int end = readInt32(payload, 4);
        int chunk = end - otaImage.size();
        if (total <= 0 || (otaTotal >= 0 && total != otaTotal) || end > total || chunk <= 0 || chunk > payload.length - 8) {
            Log.w(TAG, this + " refuses firmware packet total=" + total + " end=" + end + " after " + otaImage.size());
            otaActive = false;
            reply(CMD_OTA, mid, 0);
            return;
        }
        otaTotal = total;
        otaImage.write(payload, 8, chunk);
        reply(CMD_OTA, mid, 1);
    }

    private boolean installFirmware(byte[] image) {
        int version;
        String head = new String(image, 0, Math.min(image.length, 64), StandardCharsets.US_ASCII);
        if (head.startsWith(FIRMWARE_HEADER)) {
            int zero = head.indexOf('\0');
            String[] parts = head.substring(FIRMWARE_HEADER.length(), zero < 0 ? head.length() : zero).trim().split(" ");
            if (parts.length < 2 || !parts[0].equals(getModel())) {
                Log.w(TAG, this + " refuses firmware for " + (parts.length > 0 ? parts[0] : "?"));
                return false;
            }
            version = parseVersion(parts[1]);
            if (version < 0) {
                return false;
            }
        } else {
            version = otaTargetVersion > 0 ? otaTargetVersion : firmwareVersion + 1;
        }
        firmwareVersion = version;
        lastFirmwareImage = image;
        Log.i(TAG, this + " installed firmware " + version);
        return true;
    }

    private static int parseVersion(String text) {
        try {
            String[] parts = text.replaceFirst("^[Vv]", "").split("\\.");
            return Integer.parseInt(parts[0]) * 100 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void sendRealtime() {
        byte[] data = new byte[realtimeDataLength()];
        data[0] = (byte) workModeByte();
        data[1] = (byte) getBatteryLevel();
        data[2] = (byte) autoPowerOffIndex;
        data[4] = (byte) firmwareVersion;
        fillRealtime(data);
        reply(CMD_REPORT_PERIOD, MID_WRITE, data);
    }

    /**
     * Answers with a one-byte status.
     */
    protected void reply(int cmd, int mid, int status) {
        reply(cmd, mid, new byte[]{(byte) status});
    }

    /**
     * Answers with this data (frame byte 7 on), built like the app builds its frames.
     */
    protected void reply(int cmd, int mid, byte[] data) {
        sendFrame(ComProtocolUtil.writeSingleParamData(TransUtil.intToByteArray2New(type), cmd, mid, data));
    }

    /**
     * 1 if ok and the command is not set to fail, else 0.
     */
    protected int status(int cmd, boolean ok) {
        return ok && !isFailing(cmd) ? 1 : 0;
    }

    protected boolean isFailing(int cmd) {
        return failing.contains(cmd);
    }

    private void sendFrame(byte[] frame) {
        execute(() -> deliver(frame));
    }

    private void deliver(byte[] frame) {
        ShadowSimulatedBluetoothGatt gatt;
        synchronized (this) {
            gatt = link;
            if (gatt == null || !notificationsEnabled || !gatt.isNotifying(Constant.BLE_CHARACTERISTIC_UUID_NOTIFY)) {
                return;
            }
        }
        BluetoothGatt bluetoothGatt = gatt.getGatt();
        BluetoothGattService service = bluetoothGatt.getService(Constant.BLE_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(Constant.BLE_CHARACTERISTIC_UUID_NOTIFY);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(frame);
        sent.add(frame);
        callback(gatt, cb -> cb.onCharacteristicChanged(bluetoothGatt, characteristic, frame));
    }

    // ---------------------------------------------------------------- byte helpers

    /**
     * A 4-byte integer as the app's TransUtil.intToByteArray writes it.
     */
    protected static int readInt32(byte[] bytes, int offset) {
        byte[] one = TransUtil.intToByteArray(1);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = bytes[offset + i] & 0xFF;
            value |= one[0] == 1 ? b << (8 * i) : b << (8 * (3 - i));
        }
        return value;
    }

    /**
     * A 2-byte integer as the app's TransUtil.intToByteArray2New writes it.
     */
    protected static int readInt16(byte[] bytes, int offset) {
        byte[] one = TransUtil.intToByteArray2New(1);
        int a = bytes[offset] & 0xFF;
        int b = bytes[offset + 1] & 0xFF;
        return one[1] == 1 ? (a << 8) | b : (b << 8) | a;
    }

    /**
     * Writes a byte at a frame index (data[0] is frame byte 7).
     */
    protected static void put8(byte[] data, int frameIndex, int value) {
        data[frameIndex - 7] = (byte) value;
    }

    /**
     * Writes a little-endian 16-bit value at a frame index.
     */
    protected static void put16(byte[] data, int frameIndex, int value) {
        data[frameIndex - 7] = (byte) value;
        data[frameIndex - 6] = (byte) (value >> 8);
    }

    /**
     * Writes a little-endian 32-bit value at a frame index.
     */
    protected static void put32(byte[] data, int frameIndex, int value) {
        for (int i = 0; i < 4; i++) {
            data[frameIndex - 7 + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Writes ASCII text, zero padded to length, at a frame index.
     */
    protected static void putText(byte[] data, int frameIndex, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, data, frameIndex - 7, Math.min(length, bytes.length));
    }

    /**
     * Gaussian-ish noise of about +-amplitude, or 0 when the values are frozen.
     */
    protected int noise(int amplitude) {
        if (!moving || amplitude <= 0) {
            return 0;
        }
        return random.nextInt(2 * amplitude + 1) - amplitude;
    }
}
