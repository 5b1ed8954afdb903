// Stand-in for com.polidea.rxandroidble3.RxBleClient (RxAndroidBle 3 for RxJava 3, not served by any
// registry). Hands every call on to the served com.polidea.rxandroidble2 1.17.2 (RxJava 2) through
// hu.akarnokd.rxjava3.bridge.RxJavaBridge. Only the members the app calls.
package com.polidea.rxandroidble3;

import android.content.Context;

import com.polidea.rxandroidble3.scan.ScanFilter;
import com.polidea.rxandroidble3.scan.ScanRecord;
import com.polidea.rxandroidble3.scan.ScanResult;
import com.polidea.rxandroidble3.scan.ScanSettings;

import io.reactivex.rxjava3.core.Observable;

public class RxBleClient {

    private final com.polidea.rxandroidble2.RxBleClient client;

    private RxBleClient(com.polidea.rxandroidble2.RxBleClient client) {
        this.client = client;
    }

    public static RxBleClient create(Context context) {
        // Unlike RxAndroidBle 3, this create also installs an RxJava 2 global error handler when
        // none is set yet.
        V2Bridge.forwardUndeliverableErrors();
        return new RxBleClient(com.polidea.rxandroidble2.RxBleClient.create(context));
    }

    public static void updateLogOptions(LogOptions logOptions) {
        com.polidea.rxandroidble2.RxBleClient.updateLogOptions(new com.polidea.rxandroidble2.LogOptions.Builder()
                .setLogLevel(logOptions.getLogLevel())
                .setMacAddressLogSetting(logOptions.getMacAddressLogSetting())
                .setUuidsLogSetting(logOptions.getUuidLogSetting())
                .setShouldLogAttributeValues(logOptions.getShouldLogAttributeValues())
                .build());
    }

    public RxBleDevice getBleDevice(String macAddress) {
        return new RxBleDevice(client.getBleDevice(macAddress));
    }

    /**
     * Only the scan mode and callback type reach the rxandroidble2 scan, and each filter keeps
     * only its service UUID; RxAndroidBle applies every setting and filter criterion it is given.
     */
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        com.polidea.rxandroidble2.scan.ScanSettings settings = new com.polidea.rxandroidble2.scan.ScanSettings.Builder()
                .setScanMode(scanSettings.getScanMode())
                .setCallbackType(scanSettings.getCallbackType())
                .build();
        com.polidea.rxandroidble2.scan.ScanFilter[] filters = new com.polidea.rxandroidble2.scan.ScanFilter[scanFilters.length];
        for (int i = 0; i < scanFilters.length; i++) {
            com.polidea.rxandroidble2.scan.ScanFilter.Builder builder = new com.polidea.rxandroidble2.scan.ScanFilter.Builder();
            if (scanFilters[i].getServiceUuid() != null) {
                builder.setServiceUuid(scanFilters[i].getServiceUuid());
            }
            filters[i] = builder.build();
        }
        return V2Bridge.observable(client.scanBleDevices(settings, filters))
                .map(result -> new ScanResult(new RxBleDevice(result.getBleDevice()),
                        new ScanRecord(result.getScanRecord())));
    }

    public boolean isScanRuntimePermissionGranted() {
        return client.isScanRuntimePermissionGranted();
    }

    public boolean isConnectRuntimePermissionGranted() {
        return client.isConnectRuntimePermissionGranted();
    }

    public String[] getRecommendedScanRuntimePermissions() {
        return client.getRecommendedScanRuntimePermissions();
    }

    public String[] getRecommendedConnectRuntimePermissions() {
        return client.getRecommendedConnectRuntimePermissions();
    }
}
