// Stand-in for com.polidea.rxandroidble3.scan.ScanSettings (RxAndroidBle 3, not served): the scan
// mode and callback type that RxBleClient.scanBleDevices hands on to
// com.polidea.rxandroidble2.scan.ScanSettings (same constant values). Only what the app sets.
package com.polidea.rxandroidble3.scan;

/**
 * Holds the scan mode and callback type chosen through its Builder, which starts at low-power mode
 * with all-matches callbacks until either is set.
 */
public class ScanSettings {

    public static final int SCAN_MODE_LOW_LATENCY = com.polidea.rxandroidble2.scan.ScanSettings.SCAN_MODE_LOW_LATENCY;
    public static final int CALLBACK_TYPE_ALL_MATCHES = com.polidea.rxandroidble2.scan.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;

    private final int scanMode;
    private final int callbackType;

    private ScanSettings(int scanMode, int callbackType) {
        this.scanMode = scanMode;
        this.callbackType = callbackType;
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public static final class Builder {

        private int scanMode = com.polidea.rxandroidble2.scan.ScanSettings.SCAN_MODE_LOW_POWER;
        private int callbackType = CALLBACK_TYPE_ALL_MATCHES;

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setCallbackType(int callbackType) {
            this.callbackType = callbackType;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(scanMode, callbackType);
        }
    }
}
