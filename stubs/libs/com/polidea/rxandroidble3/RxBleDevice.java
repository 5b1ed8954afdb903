// Stand-in for com.polidea.rxandroidble3.RxBleDevice (RxAndroidBle 3, not served): wraps a
// com.polidea.rxandroidble2.RxBleDevice and bridges its RxJava 2 streams to RxJava 3.
// Only the members the app calls; equality follows the wrapped device.
package com.polidea.rxandroidble3;

import io.reactivex.rxjava3.core.Observable;

public class RxBleDevice {

    private final com.polidea.rxandroidble2.RxBleDevice device;

    RxBleDevice(com.polidea.rxandroidble2.RxBleDevice device) {
        this.device = device;
    }

    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return V2Bridge.observable(device.establishConnection(autoConnect))
                .map(RxBleConnection::new);
    }

    public String getMacAddress() {
        return device.getMacAddress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RxBleDevice && device.equals(((RxBleDevice) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return device.toString();
    }
}
