/*
 * Holds request codes for runtime permission requests, plus helpers that check a permission with
 * Activity.checkSelfPermission and ask for it with Activity.requestPermissions. Those Activity
 * methods exist from API 23, which isSDKVersionMoreUpper can test before they are called.
 */
package com.priteren.core.util;

import android.app.Activity;
import android.os.Build;

/**
 * Description:权限
 */

public class PermissionUtil {

    /**
     * Request codes come back in onRequestPermissionsResult, where they tell requests apart; every
     * value here is non-negative and below 65536.
     */
    public static final int PERMSSION_REAS_SMS_REQEUSTCODE = 8741;//读取短信
    //拨打电话和读取手机状态权限
    public static final int PERMISSION_PHONE_REQEUSTCODE = 4369;
    //拨打电话权限
    public static final int CALL_PERMISSION_PHONE_REQUESTCODE = 4370;
    //写设定权限
    public static final int PERMSSION_WRITE_SETTINGS_REQEUSTCODE = 17473;
    //读取联系人列表权限
    public static final int PERMISSION_CONTACTS_REQEUSTCODE = 8738;
    //相机权限
    public static final int PERMSSION_CAMERA_REQEUSTCODE = 13105;

    //手机存储读写权限
    public static final int PERMSSION_WRITE_EXTERNAL_STORAGE_REQEUSTCODE = 8739;

    public static final int PERMSSION_WRITE_EXTERNAL_STORAGE_REQEUSTCODE_1 = 8740;

    /**
     * 请求audio权限
     */
    public static final int REQUEST_CODE_ASK_AUDIO = 1;
    /**
     * The small codes 0 to 4 do not overlap the four- and five-digit codes above.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 0;
    public static final int REQUEST_CODE_ASK_CAMERA = 2;
    public static final int REQUEST_READ_SD_CARD = 3;

    public static final int REQUEST_RECORD_AUDIO = 4;

    /**
     * 判断是否有权限
     *
     * @param mActivity
     * @param permission
     * @return
     */
    public static boolean isThereAreAuthorized(Activity mActivity, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (getPermissonStatus(mActivity, permission) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 没有则请求
     */
    public static void isWithoutAuthorized(Activity mActivity, String permission, int PERMISSION) {
        // -1 is PERMISSION_DENIED; only then is the request sent, with PERMISSION as the code
        // returned to the result callback.
        if (-1 == getPermissonStatus(mActivity, permission)) {
            mActivity.requestPermissions(new String[]{permission}, PERMISSION);
        }
    }

    public static void isWithoutAuthorized(Activity mActivity, String[] permission, int PERMISSION) {
        // Asks for every listed permission without checking which ones are already granted.
        mActivity.requestPermissions(permission, PERMISSION);
    }


    private static int getPermissonStatus(Activity mActivity, String permission) {
        return mActivity.checkSelfPermission(permission);
    }

    public static boolean isSDKVersionMoreUpper(int versionCodes){
        boolean isAndroid6 = false;
        // For example, versionCodes 23 gives true on API 23 and above.
        if(Build.VERSION.SDK_INT >= versionCodes){
            isAndroid6 = true;
        }
        return  isAndroid6;
    }


}
