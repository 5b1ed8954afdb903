/*
 * Stand-in for the phone's BLE scanner hearing the real gauges and scales advertise (test source
 * root, not part of the app): a Robolectric shadow of android.bluetooth.le.BluetoothLeScanner.
 * Robolectric's ShadowBluetoothLeScanner records the scans the app (through rxandroidble2) starts
 * but hands out results only once, at the start; SimulatedDevices delivers the advertisements of
 * the simulated devices to the scans recorded here, again and again, as a LOW_LATENCY scan with
 * CALLBACK_TYPE_ALL_MATCHES does. This subclass only makes the recording safe across threads
 * (rxandroidble2 starts and stops scans on its own threads) and tells SimulatedDevices when a scan
 * starts, so the first results come at once.
 *
 * Register it (with ShadowSimulatedBluetoothGatt) in robolectric.properties or @Config.
 */
package com.fenvolix.hvacr.host.ble;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothLeScanner.class)
public class ShadowSimulatedBluetoothLeScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        synchronized (this) {
            super.startScan(filters, settings, callback);
        }
        SimulatedDevices.scanStarted();
    }

    @Implementation
    @Override
    protected int startScan(List<ScanFilter> filters, ScanSettings settings, PendingIntent callbackIntent) {
        synchronized (this) {
            return super.startScan(filters, settings, callbackIntent);
        }
    }

    @Implementation
    @Override
    protected synchronized void stopScan(ScanCallback callback) {
        super.stopScan(callback);
    }

    @Implementation
    @Override
    protected synchronized void stopScan(PendingIntent callbackIntent) {
        super.stopScan(callbackIntent);
    }

    /**
     * A copy of the scans running now (those with a ScanCallback), safe to walk while the app
     * starts or stops scans on other threads.
     */
    synchronized List<ScanParams> copyActiveScans() {
        List<ScanParams> scans = new ArrayList<>();
        for (ScanParams params : getActiveScans()) {
            if (params.scanCallback() != null) {
                scans.add(params);
            }
        }
        return scans;
    }
}
