// Stand-in for com.polidea.rxandroidble3.RxBleDeviceServices (RxAndroidBle 3, not served): the GATT
// services that com.polidea.rxandroidble2 discovered, handed over by RxBleConnection.discoverServices.
package com.polidea.rxandroidble3;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class RxBleDeviceServices {

    private final List<BluetoothGattService> bluetoothGattServices;

    public RxBleDeviceServices(List<BluetoothGattService> bluetoothGattServices) {
        this.bluetoothGattServices = bluetoothGattServices;
    }

    public List<BluetoothGattService> getBluetoothGattServices() {
        return bluetoothGattServices;
    }
}
