/*
 * Reads device, telephony, screen, memory, CPU, network and package details and gathers them into
 * a PhoneModel through convert. One lazily created instance keeps the TelephonyManager,
 * ContentResolver and WindowManager from the context given to the first getInstance call. Methods
 * that take a Context parameter use the one passed in. Memory and CPU details are parsed from text
 * files under /proc, while the build, version and network helpers are static and need no instance.
 */
package com.priteren.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.priteren.core.model.PhoneModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class PhoneUtil {
    private static final String TAG = PhoneUtil.class.getSimpleName();
    private Context mContext;
    private TelephonyManager tm;
    private ContentResolver mCr;
    private WindowManager mWm;

    private static PhoneUtil instance;

    private PhoneUtil(Context context) {
        this.mContext = context;
        this.tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.mCr = context.getContentResolver();
        this.mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static PhoneUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneUtil(context);
        }
        return instance;
    }

    /**
     * 飞行模式
     *
     * @param context
     * @return
     */
    public boolean isAirModeOpen(Context context) {
        ContentResolver cv = context.getContentResolver();

        // A missing setting reads as 0, which means airplane mode is off.
        boolean isOpen = Settings.System.getInt(cv, Settings.System.AIRPLANE_MODE_ON, 0) == 1;

        return isOpen;
    }

    /**
     * 手机号码
     *
     * @return
     */
    public String getPhoneNumber() {
        // These telephony reads need the phone-state permission; without it the platform throws
        // SecurityException instead of returning a value.
        return (null == tm) ? null : tm.getLine1Number();
    }

    /**
     * 手机的网络状态
     *
     * @return
     */
    public int getNetWorkType() {
        // 0 matches TelephonyManager.NETWORK_TYPE_UNKNOWN.
        return (null == tm) ? 0 : tm.getNetworkType();
    }

    /**
     * IMSI
     *
     * @return
     */
    public String getIMSI() {
        return (null == tm) ? null : tm.getSubscriberId();
    }

    /**
     * IMEI
     *
     * @return
     */
    public String getIMEI() {
        return (null == tm) ? null : tm.getDeviceId();
    }

    /**
     * 手机型号
     *
     * @return
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 手机品牌
     *
     * @return
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 手机操作系统版本
     *
     * @return
     */
    public static String getVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 返回手机的运行内存
     *
     * @param context
     * @return
     */
    public String getTotalMemory(Context context) {
        String file_meminfo = "/proc/meminfo";
        long initial_memory = 0;
        FileReader mi;
        String tags[];
        String line;
        try {
            mi = new FileReader(file_meminfo);

            BufferedReader br = new BufferedReader(mi, 8192);
            // The first line of /proc/meminfo reads like "MemTotal:   2048000 kB", and splitting
            // on whitespace puts the kB count at index 1.
            line = br.readLine();
            tags = line.split("\\s+");
            // Multiplying by 1024L widens the value to long before the product, so 2048000 kB
            // becomes 2097152000 bytes without int overflow.
            initial_memory = Integer.valueOf(tags[1]) * 1024L;
            br.close();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        // After an IOException the total stays 0 and is formatted as a zero size.
        String tString = Formatter.formatFileSize(context, initial_memory);
        return tString;
    }


    /**
     * 获取手机屏幕分辨率的宽
     *
     * @param
     * @return
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕分辨率的高
     *
     * @param
     * @return
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 获取包名
     *
     * @param context
     * @return
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * mac地址
     *
     * @param context
     * @return
     */
    public String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wif = wm.getConnectionInfo();

        String macAddress = wif.getMacAddress();

        return macAddress;
    }

    /**
     * 获取CPU 型号
     *
     * @return
     */
    public String[] getCpuInfo() {
        String str1 = "/proc/cpuinfo";
        String str2 = "";
        String[] cpuInfo = {"", ""}; // 1-cpu型号 //2-cpu频率
        String[] arrayOfString;
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // A first line such as "Processor : ARMv7 Processor rev 1" is joined from index 2
            // onward, giving "ARMv7 Processor rev 1 " with a trailing space.
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");

            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            // Only the third token of the second line is kept, which is the value right after its
            // label and colon.
            cpuInfo[1] += arrayOfString[2];

            localBufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        // After an IOException the array holds whatever was filled so far, starting from two empty
        // strings.
        return cpuInfo;
    }

    /**
     * 获取UUID
     *
     * @return
     */
    public String getAppUuid() {
        // Concatenating with "" turns a null result into "null", so the hashCode calls below never
        // see null.
        String m_szDevIDShort = "" + tm.getDeviceId();//IMEI
        String m_szSimSerial = "" + tm.getSimSerialNumber();
        String m_szAndroidID = "" + Settings.Secure.getString(mCr, Settings.Secure.ANDROID_ID);//AndroidId

        // The Android ID hash forms the high 64 bits. The low 64 bits put the IMEI hash in their
        // upper half and OR in the SIM serial hash, which is sign-extended, so a negative serial
        // hash sets that whole upper half to ones. Equal inputs always give the same UUID.
        UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long) m_szDevIDShort.hashCode() << 32 | m_szSimSerial.hashCode()));
        String uniqueId = deviceUuid.toString();

        return uniqueId;
    }

    /**
     * 获取应用程序versionName
     *
     * @param context 上下文
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Starts as "", so a failed lookup and an empty name both yield an empty string.
        String versionName = "";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取应用程序 VersionCode
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        // Defaults to 1 and clamps anything below 1 to 1, and a failed lookup also gives 1.
        int versionCode = 1;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;

            if (versionCode < 1) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取网络信息
     *
     * @param context 上下文
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state must hold; a missing manager or no active
            // network gives false.
            if (netWorkInfo != null && netWorkInfo.isConnected()) {
                if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls each getter once, in order; an exception thrown by any of them, such as a denied
     * permission, aborts the whole conversion.
     */
    public PhoneModel convert(Context context) {
        PhoneModel m = new PhoneModel();

        m.setAirModeOpen(isAirModeOpen(context));
        m.setPhoneNumber(getPhoneNumber());
        m.setNetWorkType(getNetWorkType());
        m.setiMSI(getIMSI());
        m.setiMEI(getIMEI());
        m.setModel(getModel());
        m.setBrand(getBrand());
        m.setVersion(getVersion());
        m.setTotalMemory(getTotalMemory(context));
        m.setScreenWidth(getScreenWidth());
        m.setScreenHeight(getScreenHeight());
        m.setPackageName(getPackageName(context));
        m.setMacAddress(getMacAddress(context));
        m.setCpuInfo(getCpuInfo());
        m.setAppUuid(getAppUuid());
        m.setAppVersionCode(getAppVersionCode(context));
        m.setAppVersionName(getAppVersionName(context));

        return m;
    }
}
