/*
 * Process-wide application object that, on startup, sets up screen-size adaptation, a shared
 * Bluetooth LE client, a global RxJava error handler and the local database. It also holds the
 * logged-in user's data and a network-state flag for other screens. onCreate stores the running
 * instance in a static field, so getInstance returns that object once the framework has created
 * it. getRxBleClient reaches the client through any Context's application context instead.
 */
package com.fenvolix.hvacr;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import com.polidea.rxandroidble3.LogOptions;
import com.polidea.rxandroidble3.RxBleClient;
import com.polidea.rxandroidble3.exceptions.BleException;
import com.fenvolix.hvacr.model.LoginResponse;
import com.fenvolix.hvacr.utils.PTDBUtil;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public final class MyApplication extends Application  implements Thread.UncaughtExceptionHandler{
    private static final String TAG = "MyApplication";
    private static MyApplication instance;
    public boolean networkState;
    private RxBleClient rxBleClient;
    /**
     * This casts the application context to MyApplication and returns null if it is called before
     * onCreate has created the client.
     */
    public static RxBleClient getRxBleClient(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.rxBleClient;
    }

    //存储登录数据
    public LoginResponse.DataDTO userInfo;

    /**
     * 单例获取 MyApplication实例
     */
    public static MyApplication getInstance() {
        if(instance == null ){
            instance  = new MyApplication();
        }
        return instance;
    }

    @Override
    public void uncaughtException (Thread thread, Throwable ex) {
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.instance = this;
        // 全面适配
        AutoSize.initCompatMultiProcess(this);
        AutoSizeConfig.getInstance().setCustomFragment(true);
        rxBleClient = RxBleClient.create(this);

        RxBleClient.updateLogOptions(new LogOptions.Builder()
            .setLogLevel(4)
            .setMacAddressLogSetting(2)
            .setUuidsLogSetting(2)
            .setShouldLogAttributeValues(true)
            .build()
        );

        // Errors that RxJava could not deliver to any subscriber and whose cause is a BLE
        // exception are logged at verbose level and dropped. Any other error is rethrown wrapped
        // in a RuntimeException.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException && throwable.getCause() instanceof BleException) {
                Log.v("SampleApplication", "Suppressed UndeliverableException: " + throwable.toString());
                return;
            }
            throw new RuntimeException("Unexpected Throwable in RxJavaPlugins error handler", throwable);
        });
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build()) ;
        builder.detectFileUriExposure();
        // 初始化数据库
        initDataBase();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * The bundled data is imported only when the database is absent, so later launches skip the
     * import. The log line records whether the import created it.
     */
    private void initDataBase() {
        if (!PTDBUtil.isDbExist()) {
            PTDBUtil.importData(false);
            Log.i(TAG, "importDataBase result:"+ PTDBUtil.isDbExist());
        }
    }

    /**
     *  返回当前应用的网络状态
     */
    public boolean isNetworkState() {
        // As a side effect this updates the public networkState field, then returns it. The result
        // is true only when an active network exists and reports itself connected; no active
        // network gives false.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() ) {
            networkState = true;
        } else {
            networkState = false;
        }
        return networkState;
    }

    /**
     * 存储用户信息到缓存
     * @param userInfo 用户信息
     */
    public void setUserInfo(LoginResponse.DataDTO userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 获取用户信息
     */
    public LoginResponse.DataDTO getUserInfo() {
        return userInfo;
    }
    
}
