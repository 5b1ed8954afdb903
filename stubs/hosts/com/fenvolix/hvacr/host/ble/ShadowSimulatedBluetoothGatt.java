/*
 * Stand-in for the radio link to the real gauges and scales (test source root, not part of the
 * app): a Robolectric shadow of android.bluetooth.BluetoothGatt that carries every GATT call the
 * app (through rxandroidble2) makes to the SimulatedDevice with the same MAC, and the device's
 * answers back to the BluetoothGattCallback, from the device's own thread as Android does from
 * its binder threads. Robolectric's ShadowBluetoothGatt answers every call at once by itself and
 * hands written bytes to nobody, so this subclass replaces it.
 *
 * Register it (with ShadowSimulatedBluetoothLeScanner) in robolectric.properties or @Config:
 *   shadows=com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothGatt,com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothLeScanner
 */
package com.fenvolix.hvacr.host.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One client link (one BluetoothGatt) to a simulated peripheral. connectGatt (Robolectric's
 * ShadowBluetoothDevice) creates the BluetoothGatt and sets its callback; setting the callback is
 * taken as the start of the connection attempt. The attempt completes when a SimulatedDevice with
 * that MAC is in range and powered on (at once or later); otherwise it stays pending, as a direct
 * connection to an absent device does, until the app gives up and closes the BluetoothGatt.
 */
@Implements(BluetoothGatt.class)
public class ShadowSimulatedBluetoothGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt realGatt;

    private volatile SimulatedDevice device;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile List<BluetoothGattService> services = Collections.emptyList();
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();

    @Override
    public void setGattCallback(BluetoothGattCallback bluetoothGattCallback) {
        super.setGattCallback(bluetoothGattCallback);
        if (bluetoothGattCallback != null && device == null && !closed) {
            requestConnection();
        }
    }

    private void requestConnection() {
        SimulatedDevice target = SimulatedDevices.find(getAddress());
        if (target != null) {
            device = target;
            target.gattConnect(this);
        }
    }

    @Implementation
    @Override
    protected boolean connect() {
        if (closed || getGattCallback() == null) {
            return false;
        }
        if (connected) {
            return true;
        }
        requestConnection();
        return device != null;
    }

    @Filter(order = Filter.Order.AFTER)
    @Override
    protected void disconnect() {
        SimulatedDevice peer = device;
        if (peer != null) {
            peer.gattDisconnect(this);
        }
    }

    @Filter(order = Filter.Order.AFTER)
    @Override
    protected void close() {
        closed = true;
        SimulatedDevice peer = device;
        if (peer != null) {
            peer.gattClose(this);
        }
        connected = false;
        super.close();
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        SimulatedDevice peer = device;
        return connected && peer != null && peer.gattDiscoverServices(this);
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return new ArrayList<>(services);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (!connected || characteristic == null) {
            return false;
        }
        int properties = characteristic.getProperties();
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            return false;
        }
        if (enable) {
            notifying.add(characteristic.getUuid());
        } else {
            notifying.remove(characteristic.getUuid());
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        SimulatedDevice peer = device;
        byte[] value = descriptor.getValue();
        return connected && peer != null && value != null
                && peer.gattWriteDescriptor(this, descriptor, value.clone());
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        SimulatedDevice peer = device;
        if (!connected || peer == null) {
            return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        }
        return peer.gattWriteDescriptor(this, descriptor, value.clone())
                ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_UNKNOWN;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimulatedDevice peer = device;
        byte[] value = characteristic.getValue();
        return connected && peer != null && value != null
                && peer.gattWriteCharacteristic(this, characteristic, value.clone());
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        SimulatedDevice peer = device;
        if (!connected || peer == null) {
            return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        }
        return peer.gattWriteCharacteristic(this, characteristic, value.clone())
                ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_UNKNOWN;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        SimulatedDevice peer = device;
        return connected && peer != null && peer.gattRequestMtu(this, mtu);
    }

    @Implementation
    @Override
    protected boolean readRemoteRssi() {
        SimulatedDevice peer = device;
        return connected && peer != null && peer.gattReadRssi(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    // ---------------------------------------------------------------- used by SimulatedDevice

    BluetoothGatt getGatt() {
        return realGatt;
    }

    String getAddress() {
        return realGatt.getDevice().getAddress();
    }

    void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            notifying.clear();
        }
    }

    void setServices(List<BluetoothGattService> services) {
        this.services = Collections.unmodifiableList(new ArrayList<>(services));
    }

    boolean isNotifying(UUID characteristicUuid) {
        return notifying.contains(characteristicUuid);
    }
}
