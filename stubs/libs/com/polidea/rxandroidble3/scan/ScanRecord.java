// Stand-in for com.polidea.rxandroidble3.scan.ScanRecord (RxAndroidBle 3, not served): reads the
// advertisement through the wrapped com.polidea.rxandroidble2.scan.ScanRecord.
// Only the members the app calls.
package com.polidea.rxandroidble3.scan;

import android.util.SparseArray;

public class ScanRecord {

    private final com.polidea.rxandroidble2.scan.ScanRecord scanRecord;

    public ScanRecord(com.polidea.rxandroidble2.scan.ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return scanRecord.getManufacturerSpecificData();
    }

    public String getDeviceName() {
        return scanRecord.getDeviceName();
    }
}
