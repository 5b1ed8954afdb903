/*
 * Runs a runtime-permission request for a single permission from an Activity or a Fragment. A
 * permission that is already granted reports onGranted at once. Otherwise an explanation dialog is
 * shown, and on agreement either the system prompt is issued or, when further prompts are blocked,
 * a dialog pointing to the app's settings page appears. A per-permission flag stored through
 * PreferenceUtils records that a request was made before. Callers must forward
 * onRequestPermissionsResult to handlePermissionResult with the same permission string, because
 * the request code is derived from that string.
 */
package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.R;

/**
 * Permission Requester Tool Class
 * 
 */
public class PermissionRequester {

    /**
     * Key prefix for the per-permission flag; the full key is this prefix plus the permission
     * name, e.g. "permission_android.permission.CAMERA", so each permission keeps its own record.
     */
    private static final String PREFS_PREFIX = "permission_";

    /**
     * Permission Request Callback
     */
    public interface PermissionCallback {
        /**
         * Authorized
         */
        void onGranted();

        /**
         * Refused
         * @param neverAskAgain true Means permanent refusal, need to go to Settings
         */
        void onDenied(boolean neverAskAgain);
    }

    /**
     * Functional interface for settings click listener
     */
    private interface OnSettingsClickListener {
        /**
         * Called after either button of the settings dialog; both buttons report a permanent
         * denial through it.
         */
        void onClick();
    }

    /**
     * The grant is checked first so a granted permission never shows a dialog. The system request
     * runs only after the agree button is pressed; pressing refuse closes the dialog without
     * calling the callback.
     */
    public static void requestPermission(Activity activity, String permission,
                                         String title, String message,
                                         PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }

        showExplanationDialog(activity, title, message, 
            () -> handlePermissionRequest(activity, permission, callback));
    }

    /**
     * A fragment with no activity returns at once without calling the callback. The dialog is
     * hosted by the activity, but the request goes through the fragment so the fragment's
     * onRequestPermissionsResult receives the result.
     */
    public static void requestPermission(Fragment fragment, String permission,
                                         String title, String message,
                                         PermissionCallback callback) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }

        showExplanationDialog(activity, title, message, 
            () -> handlePermissionRequest(fragment, permission, callback));
    }

    /**
     * Chooses between asking the system and sending the user to settings. With no stored flag, it
     * sets the flag and shows the system prompt. With the flag set, a false rationale check is
     * read as a permanent denial.
     */
    private static void handlePermissionRequest(Activity activity, String permission,
                                               PermissionCallback callback) {
        // True when no earlier request is recorded; the default false covers a permission never
        // asked about.
        boolean isFirstDeny = !PreferenceUtils.getPrefBoolean(activity,
            PREFS_PREFIX + permission, false);

        if (isFirstDeny) {
            PreferenceUtils.setPrefBoolean(activity,
                PREFS_PREFIX + permission, true);
            // The request code is the permission's hash masked to its low 16 bits (range 0 to
            // 65535), e.g. a hash of 0x12345678 gives 0x5678 = 22136; handlePermissionResult
            // recomputes the same value to recognise this result.
            ActivityCompat.requestPermissions(activity,
                new String[]{permission}, permission.hashCode() & 0xFFFF);
        } else {
            // Reached only after a recorded earlier request, so false here is taken as "don't ask
            // again" rather than as a first-time ask.
            boolean permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission);

            if (permanentlyDenied) {
                showGoToSettingsDialog(activity, () -> callback.onDenied(true));
            } else {
                ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, permission.hashCode() & 0xFFFF);
            }
        }
    }

    /**
     * Same flow as the Activity variant, but requests go through the fragment; fragment request
     * codes must fit in the lower 16 bits, which the mask guarantees.
     */
    private static void handlePermissionRequest(Fragment fragment, String permission,
                                               PermissionCallback callback) {
        Activity activity = fragment.getActivity();
        // A detached fragment returns without calling the callback and without touching the stored
        // flag.
        if (activity == null) return;

        boolean isFirstDeny = !PreferenceUtils.getPrefBoolean(activity,
            PREFS_PREFIX + permission, false);

        if (isFirstDeny) {
            PreferenceUtils.setPrefBoolean(activity,
                PREFS_PREFIX + permission, true);
            fragment.requestPermissions(new String[]{permission},
                permission.hashCode() & 0xFFFF);
        } else {
            boolean permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission);

            if (permanentlyDenied) {
                showGoToSettingsDialog(activity, () -> callback.onDenied(true));
            } else {
                fragment.requestPermissions(new String[]{permission},
                    permission.hashCode() & 0xFFFF);
            }
        }
    }

    /**
     * Show Permission Description Dialog
     */
    private static void showExplanationDialog(Activity activity,
                                             String title, String message,
                                             PermissionExplanationDialog.OnConfirmListener listener) {
        // The dialog is not cancelable, so back press or an outside touch cannot dismiss it; only
        // its two buttons close it, and only agree continues the request.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.agree, (dialog, which) -> {
                dialog.dismiss();
                listener.onConfirm();
            })
            .setNegativeButton(R.string.refuse, (dialog, which) -> {
                dialog.dismiss();
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Show Settings Page Guide Dialog
     */
    private static void showGoToSettingsDialog(Activity activity,
                                              OnSettingsClickListener listener) {
        // Both buttons end in listener.onClick(). The positive button first opens this app's
        // details page in system settings, using a package: URI built from the activity's own
        // package name.
        new AlertDialog.Builder(activity)
            .setTitle(R.string.permission_title)
            .setMessage(R.string.permission_go_to_settings_message)
            .setPositiveButton(R.string.go_setting, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                listener.onClick();
            })
            .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                listener.onClick();
            })
            .show();
    }

    /**
     * Returns false when the request code is not the target permission's masked hash, so callers
     * can try other handlers; otherwise it consumes the result and returns true. Only the first
     * array entry is read, which matches the single-permission requests above.
     */
    public static boolean handlePermissionResult(Activity activity,
                                                 int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults,
                                                 String targetPermission,
                                                 PermissionCallback callback) {
        int expectedCode = targetPermission.hashCode() & 0xFFFF;
        if (requestCode != expectedCode) {
            return false;
        }

        // Empty arrays, which Android delivers when the request is interrupted, are reported as an
        // ordinary, not permanent, denial.
        if (permissions.length == 0 || grantResults.length == 0) {
            callback.onDenied(false);
            return true;
        }

        String resultPermission = permissions[0];
        int grantResult = grantResults[0];

        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            // Right after a denial, a false rationale check means the user chose not to be asked
            // again, so the caller learns that settings is the only way left.
            boolean permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, resultPermission);
            callback.onDenied(permanentlyDenied);
        }

        return true;
    }

    /**
     * The activity is needed only for the rationale check; a detached fragment returns false (not
     * handled) and no callback fires.
     */
    public static boolean handlePermissionResult(Fragment fragment,
                                                 int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults,
                                                 String targetPermission,
                                                 PermissionCallback callback) {
        Activity activity = fragment.getActivity();
        if (activity == null) return false;

        return handlePermissionResult(activity, requestCode, permissions, 
            grantResults, targetPermission, callback);
    }

    /**
     * Resets the stored flag so the next request takes the first-request path again and asks the
     * system directly.
     */
    public static void clearRequestRecord(Context context, String permission) {
        PreferenceUtils.setPrefBoolean(context, PREFS_PREFIX + permission, false);
    }
}
