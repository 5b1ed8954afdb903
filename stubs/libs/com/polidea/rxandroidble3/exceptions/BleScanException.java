// Stand-in for com.polidea.rxandroidble3.exceptions.BleScanException (RxAndroidBle 3, not served):
// a scan failure with its reason code. The codes are those of the served
// com.polidea.rxandroidble2.exceptions.BleScanException, whose instances are mapped onto this class.
package com.polidea.rxandroidble3.exceptions;

import java.util.Date;

public class BleScanException extends BleException {

    public static final int BLUETOOTH_CANNOT_START = com.polidea.rxandroidble2.exceptions.BleScanException.BLUETOOTH_CANNOT_START;
    public static final int BLUETOOTH_DISABLED = com.polidea.rxandroidble2.exceptions.BleScanException.BLUETOOTH_DISABLED;
    public static final int BLUETOOTH_NOT_AVAILABLE = com.polidea.rxandroidble2.exceptions.BleScanException.BLUETOOTH_NOT_AVAILABLE;
    public static final int LOCATION_PERMISSION_MISSING = com.polidea.rxandroidble2.exceptions.BleScanException.LOCATION_PERMISSION_MISSING;
    public static final int LOCATION_SERVICES_DISABLED = com.polidea.rxandroidble2.exceptions.BleScanException.LOCATION_SERVICES_DISABLED;
    public static final int SCAN_FAILED_ALREADY_STARTED = com.polidea.rxandroidble2.exceptions.BleScanException.SCAN_FAILED_ALREADY_STARTED;
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED =
            com.polidea.rxandroidble2.exceptions.BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
    public static final int SCAN_FAILED_INTERNAL_ERROR = com.polidea.rxandroidble2.exceptions.BleScanException.SCAN_FAILED_INTERNAL_ERROR;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = com.polidea.rxandroidble2.exceptions.BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES =
            com.polidea.rxandroidble2.exceptions.BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES;
    public static final int UNDOCUMENTED_SCAN_THROTTLE = com.polidea.rxandroidble2.exceptions.BleScanException.UNDOCUMENTED_SCAN_THROTTLE;
    public static final int UNKNOWN_ERROR_CODE = com.polidea.rxandroidble2.exceptions.BleScanException.UNKNOWN_ERROR_CODE;

    private final int reason;
    private final Date retryDateSuggestion;

    public BleScanException(int reason, Date retryDateSuggestion) {
        // This message gives only the reason code and any retry time, whereas RxAndroidBle's names
        // the reason in words along with its code.
        super("Scan failed, reason " + reason + (retryDateSuggestion != null ? ", retry after " + retryDateSuggestion : ""));
        this.reason = reason;
        this.retryDateSuggestion = retryDateSuggestion;
    }

    public int getReason() {
        return reason;
    }

    /** The time after which a throttled scan may start again (UNDOCUMENTED_SCAN_THROTTLE), else null. */
    public Date getRetryDateSuggestion() {
        return retryDateSuggestion;
    }
}
