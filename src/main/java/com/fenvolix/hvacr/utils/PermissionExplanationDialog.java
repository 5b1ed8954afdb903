package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.fenvolix.hvacr.R;

/**
 * Explains a Bluetooth permission before the system request is shown.
 */
public class PermissionExplanationDialog {

    /**
     * Called when the user agrees, before the permission is requested.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private PermissionExplanationDialog() {

    }

    /**
     * From API 31 scanning needs the Bluetooth scan permission, below it location, so the text
     * follows the permission that will be requested.
     */
    public static void showBluetoothScanExplanation(Activity activity, OnConfirmListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            show(activity, R.string.permission_bluetooth_scan_title,
                    R.string.permission_bluetooth_scan_message, listener);
        } else {
            show(activity, R.string.permission_location_title,
                    R.string.permission_location_message, listener);
        }
    }

    public static void showBluetoothConnectExplanation(Activity activity, OnConfirmListener listener) {
        show(activity, R.string.permission_bluetooth_connect_title,
                R.string.permission_bluetooth_connect_message, listener);
    }

    /**
     * Not cancelable: refusing only closes the dialog, without calling the listener.
     */
    private static void show(Activity activity, int titleId, int messageId, OnConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onConfirm();
                })
                .setNegativeButton(R.string.refuse, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }
}
