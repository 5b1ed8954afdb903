// Stand-in for com.polidea.rxandroidble3.scan.ScanFilter (RxAndroidBle 3, not served): the service
// UUID filter that RxBleClient.scanBleDevices hands on to com.polidea.rxandroidble2.scan.ScanFilter.
// Only what the app sets.
package com.polidea.rxandroidble3.scan;

import android.os.ParcelUuid;

public class ScanFilter {

    private final ParcelUuid serviceUuid;

    private ScanFilter(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public static final class Builder {

        private ParcelUuid serviceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(serviceUuid);
        }
    }
}
