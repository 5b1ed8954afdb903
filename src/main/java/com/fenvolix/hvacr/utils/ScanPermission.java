/*
 * Runs the runtime-permission flow for BLE scanning, using the first permission the RxBleClient
 * recommends. A boolean preference keyed by that permission name records that the system prompt
 * has been requested. Before that flag is set, an explanation dialog runs first and its confirm
 * button fires the system request. Once it is set, every call shows a dialog that links to the
 * app's settings page. The grant result, delivered to the caller's onRequestPermissionsResult, is
 * checked with isScanPermissionGranted, which accepts only the request code used here; the
 * Activity and Fragment overloads differ only in where that result is delivered.
 */
package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.priteren.core.util.PreferenceUtils;
import com.polidea.rxandroidble3.RxBleClient;
import com.fenvolix.hvacr.R;

public class ScanPermission {

    /**
     * Request code shared by both requestPermissions calls and the check in
     * isScanPermissionGranted, which links each result to these requests.
     */
    private static final int REQUEST_PERMISSION_BLE_SCAN = 9358;

    /**
     * Only static methods are used, so instances cannot be created.
     */
    private ScanPermission() {

    }

    public static void requestScanPermission(final Activity activity, RxBleClient rxBleClient) {
        // Only the first recommended permission is requested and used as the preference key;
        // indexing an empty array would throw ArrayIndexOutOfBoundsException.
        final String permission = rxBleClient.getRecommendedScanRuntimePermissions()[0];
        // Decides only which dialog text is shown: Bluetooth wording at API level S and above,
        // location wording below it.
        boolean isBluetoothPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        // 先检查是否已经请求过权限
        if (PreferenceUtils.getPrefBoolean(activity, permission, false)) {
            // 已经请求过，检查是否被permanently denied
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // 用户选择了"不再询问"，引导到设置页面
                showGoToSettingsDialog(activity, isBluetoothPermission);
            } else {
                // 还在rationale状态，引导到设置页面
                showGoToSettingsDialog(activity, isBluetoothPermission);
            }
            // Both rationale branches above show the same dialog, so after the first request every
            // call ends here and the system prompt is not shown again from this method.
            return;
        }

        // 首次请求权限时，先显示说明弹框
        PermissionExplanationDialog.showBluetoothScanExplanation(activity,
                new PermissionExplanationDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The flag is stored before the system prompt appears, so even a dismissed
                        // prompt sends the next call to the settings dialog.
                        PreferenceUtils.setPrefBoolean(activity, permission, true);
                        // The result goes to the activity's onRequestPermissionsResult with
                        // REQUEST_PERMISSION_BLE_SCAN.
                        ActivityCompat.requestPermissions(activity,
                                new String[] { permission },
                                REQUEST_PERMISSION_BLE_SCAN);
                    }
                });
    }

    /**
     * Same flow as the Activity overload; requireContext and requireActivity throw
     * IllegalStateException when the fragment is not attached.
     */
    public static void requestScanPermission(final Fragment fragment, RxBleClient rxBleClient) {
        final String permission = rxBleClient.getRecommendedScanRuntimePermissions()[0];
        boolean isBluetoothPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        // 先检查是否已经请求过权限
        if (PreferenceUtils.getPrefBoolean(fragment.requireContext(), permission, false)) {
            // 已经请求过，检查是否被permanently denied
            if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission)) {
                // 用户选择了"不再询问"，引导到设置页面
                showGoToSettingsDialog(fragment.requireActivity(), isBluetoothPermission);
            } else {
                // 还在rationale状态，引导到设置页面
                showGoToSettingsDialog(fragment.requireActivity(), isBluetoothPermission);
            }
            return;
        }

        // 首次请求权限时，先显示说明弹框
        PermissionExplanationDialog.showBluetoothScanExplanation(fragment.getActivity(),
                new PermissionExplanationDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PreferenceUtils.setPrefBoolean(fragment.requireContext(), permission, true);
                        // Requesting through the fragment sends the result to the fragment's
                        // onRequestPermissionsResult, not the activity's.
                        fragment.requestPermissions(
                                new String[] { permission },
                                REQUEST_PERMISSION_BLE_SCAN);
                    }
                });
    }

    /**
     * Returns true when any permission in the result matches any recommended permission and that
     * entry is granted; with recommended [B], permissions [A, B] and results [DENIED, GRANTED] it
     * returns true, and empty arrays give false.
     */
    public static boolean isScanPermissionGranted(int requestCode, String[] permissions,
            int[] grantResults, RxBleClient rxBleClient) {
        // Results from other requests made by the same screen are rejected here.
        if (requestCode != REQUEST_PERMISSION_BLE_SCAN) {
            return false;
        }

        final String[] recommendedPermissions = rxBleClient.getRecommendedScanRuntimePermissions();

        for (int i = 0; i < permissions.length; i++) {
            for (String recommendedPermission : recommendedPermissions) {
                if (permissions[i].equals(recommendedPermission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示前往设置页面的对话框
     */
    static void showGoToSettingsDialog(Activity activity, boolean isBluetoothPermission) {
        // The flag comes from the API-level check made by the caller.
        if (isBluetoothPermission) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.need_bluetooth_permission)
                    .setMessage(R.string.msg_require_ble_permission_by_manual)
                    .setPositiveButton(R.string.go_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI on this settings action opens this app's details page,
                        // where the user can grant the permission by hand.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.need_location_permission)
                    .setMessage(R.string.msg_require_location_permission_by_manual)
                    .setPositiveButton(R.string.go_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show();
        }
    }
}
