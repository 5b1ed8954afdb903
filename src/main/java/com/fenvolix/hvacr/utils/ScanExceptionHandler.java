/*
 * Picks a string resource from the scan failure's reason and shows it in a short Toast on the
 * given activity. The throttle reason is handled apart because its text can carry a wait time; any
 * other reason is looked up in a static map that is filled once when the class loads.
 */
package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.widget.Toast;

import com.polidea.rxandroidble3.exceptions.BleScanException;
import com.fenvolix.hvacr.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Turns a BLE scan failure into a short message for the user.
 */
public class ScanExceptionHandler {

    /**
     * Message for each scan failure reason. A reason missing here shows error_unknown_error.
     */
    private static final Map<Integer, Integer> ERROR_MESSAGES = new HashMap<>();

    static {
        ERROR_MESSAGES.put(BleScanException.BLUETOOTH_CANNOT_START, R.string.error_bluetooth_cannot_start);
        ERROR_MESSAGES.put(BleScanException.BLUETOOTH_DISABLED, R.string.error_bluetooth_disabled);
        ERROR_MESSAGES.put(BleScanException.BLUETOOTH_NOT_AVAILABLE, R.string.error_bluetooth_not_available);
        ERROR_MESSAGES.put(BleScanException.LOCATION_PERMISSION_MISSING, R.string.error_location_permission_missing);
        ERROR_MESSAGES.put(BleScanException.LOCATION_SERVICES_DISABLED, R.string.error_location_services_disabled);
        ERROR_MESSAGES.put(BleScanException.SCAN_FAILED_ALREADY_STARTED, R.string.error_scan_failed_already_started);
        ERROR_MESSAGES.put(BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED,
                R.string.error_scan_failed_application_registration_failed);
        ERROR_MESSAGES.put(BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED, R.string.error_scan_failed_feature_unsupported);
        ERROR_MESSAGES.put(BleScanException.SCAN_FAILED_INTERNAL_ERROR, R.string.error_scan_failed_internal_error);
        ERROR_MESSAGES.put(BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES,
                R.string.error_scan_failed_out_of_hardware_resources);
        // Maps to the same text the lookup falls back to for reasons that are not listed.
        ERROR_MESSAGES.put(BleScanException.UNKNOWN_ERROR_CODE, R.string.error_unknown_error);
    }

    private ScanExceptionHandler() {

    }

    public static void handleException(Activity context, BleScanException exception) {
        String text;
        int reason = exception.getReason();

        // Checked before the map, which has no entry for this reason.
        if (reason == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
            text = getUndocumentedScanThrottleErrorMessage(context, exception.getRetryDateSuggestion());
        } else {
            Integer resId = ERROR_MESSAGES.get(reason);
            // A reason with no entry gives null, which falls back to error_unknown_error instead
            // of being unboxed.
            text = context.getString(resId != null ? resId : R.string.error_unknown_error);
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Names the seconds left until the suggested retry time when the scan gives one.
     */
    private static String getUndocumentedScanThrottleErrorMessage(Activity context, Date retryDate) {
        if (retryDate == null) {
            return context.getString(R.string.error_undocumented_scan_throttle);
        }
        // For example, a retry date 12,500 ms ahead gives 12 seconds, since toSeconds drops the
        // fraction.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(retryDate.getTime() - System.currentTimeMillis());
        // A retry time that has already passed gives a negative count, which Math.max turns into 0
        // so the text never shows a negative wait.
        return String.format(Locale.getDefault(), context.getString(R.string.error_undocumented_scan_throttle_retry),
                Math.max(seconds, 0));
    }
}
