// Stand-in for com.polidea.rxandroidble3.RxBleConnection (RxAndroidBle 3, not served): wraps a
// com.polidea.rxandroidble2.RxBleConnection; its Singles/Observables are bridged to RxJava 3 and
// its errors mapped to the rxandroidble3 exceptions. Only the members the app calls.
package com.polidea.rxandroidble3;

import java.util.UUID;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public class RxBleConnection {

    private final com.polidea.rxandroidble2.RxBleConnection connection;

    RxBleConnection(com.polidea.rxandroidble2.RxBleConnection connection) {
        this.connection = connection;
    }

    public Single<RxBleDeviceServices> discoverServices() {
        return V2Bridge.single(connection.discoverServices())
                .map(services -> new RxBleDeviceServices(services.getBluetoothGattServices()));
    }

    public Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid) {
        return V2Bridge.observable(connection.setupNotification(characteristicUuid))
                .map(V2Bridge::observable);
    }

    public Single<byte[]> writeCharacteristic(UUID characteristicUuid, byte[] data) {
        return V2Bridge.single(connection.writeCharacteristic(characteristicUuid, data));
    }
}
