package com.fenvolix.hvacr.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.priteren.core.util.PreferenceUtils;
import com.polidea.rxandroidble3.RxBleClient;

/**
 * Counterpart of ScanPermission for the connect permission (BLUETOOTH_CONNECT from API 31). Shows
 * a one-time explanation before the system request; after that, it sends the user to app
 * settings instead of asking again.
 */
public class ConnectPermission {

    private static final int REQUEST_PERMISSION_BLE_CONNECT = 9359;

    private ConnectPermission() {

    }

    /**
     * Only call while the permission is missing: below API 31 the client recommends no connect
     * permission at all.
     */
    public static void requestConnectionPermission(final Activity activity, RxBleClient rxBleClient) {
        // As in ScanPermission, only the first recommended permission is requested, and its name
        // is the preference key.
        final String permission = rxBleClient.getRecommendedConnectRuntimePermissions()[0];

        // 已经请求过，引导到设置页面
        if (PreferenceUtils.getPrefBoolean(activity, permission, false)) {
            ScanPermission.showGoToSettingsDialog(activity, true);
            return;
        }

        // 首次请求权限时，先显示说明弹框
        PermissionExplanationDialog.showBluetoothConnectExplanation(activity,
                new PermissionExplanationDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PreferenceUtils.setPrefBoolean(activity, permission, true);
                        ActivityCompat.requestPermissions(activity,
                                new String[] { permission },
                                REQUEST_PERMISSION_BLE_CONNECT);
                    }
                });
    }
}
