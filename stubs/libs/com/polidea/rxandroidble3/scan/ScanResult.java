// Stand-in for com.polidea.rxandroidble3.scan.ScanResult (RxAndroidBle 3, not served): one
// advertisement reported by com.polidea.rxandroidble2, with its device and scan record.
// Only the members the app calls.
package com.polidea.rxandroidble3.scan;

import com.polidea.rxandroidble3.RxBleDevice;

public class ScanResult {

    private final RxBleDevice bleDevice;
    private final ScanRecord scanRecord;

    public ScanResult(RxBleDevice bleDevice, ScanRecord scanRecord) {
        this.bleDevice = bleDevice;
        this.scanRecord = scanRecord;
    }

    public RxBleDevice getBleDevice() {
        return bleDevice;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }
}
