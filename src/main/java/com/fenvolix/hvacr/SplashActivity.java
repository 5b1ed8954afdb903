/*
 * Launch screen that picks a design width for screen adaptation and then decides where to go. If
 * the UserInfo preferences hold a saved mobile and password, it logs in over the network;
 * otherwise it opens the login screen after a two-second delay. A successful login that returns
 * data writes the credentials back, puts the user data in the MyApplication instance and the token
 * in preferences, then opens MainActivity. Every other outcome opens LoginActivity, and each
 * navigation also finishes this activity.
 */
package com.fenvolix.hvacr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.JsonUtils;
import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivitySplashBinding;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.model.LoginResponse;
import com.fenvolix.hvacr.ui.login.LoginActivity;
import com.fenvolix.hvacr.utils.IntentUtil;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 闪屏页。
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY = 2000;
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens whose smallest width is at least 600 dp, such as 600 or 800 dp, get a 600 dp
        // design width. Smaller screens, such as 360 dp, get 375 dp.
        int dpWidth = getResources().getConfiguration().smallestScreenWidthDp;//拿到sw的dp值

        if(dpWidth >= 600){//区分大分辨率
            //以宽度
            AutoSize.autoConvertDensity(this, 600, true);
            AutoSizeConfig.getInstance().setDesignWidthInDp(600);
        }else{
            AutoSize.autoConvertDensity(this, 375, true);
            AutoSizeConfig.getInstance().setDesignWidthInDp(375);
        }

        // 调试信息：记录Activity启动源
        Log.d(TAG, "onCreate called, taskId=" + getTaskId() + ", isTaskRoot=" + isTaskRoot() +
              ", intent=" + getIntent() + ", savedInstanceState=" + savedInstanceState);

        // 检查是否已有保存的实例状态，如果有，说明这是重建而非新启动
        if (savedInstanceState != null) {
            // A non-null saved state means the system recreated this activity rather than
            // launching it fresh. It therefore finishes without inflating the layout or starting
            // the login flow again.
            Log.w(TAG, "Activity recreated by system, finishing...");
            // 系统重建了这个Activity，立即结束它
            finish();
            return;
        }

        ActivitySplashBinding binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initDataAndViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent called, intent=" + intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
    }

    @Override
    protected void initDataAndViews() {
        initUser();
    }

    /**
     * 初始化登陆的用户
     */
    private void initUser() {
        SharedPreferences spPreferences = getSharedPreferences("UserInfo",
            MODE_PRIVATE);
        String mobile = spPreferences.getString("mobile", "");
        String psd = spPreferences.getString("password", "");

        // Both values must be non-empty. A missing key yields the empty default, which sends the
        // user to the login screen.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(psd)) {
            // 登录
            loginByPassword(mobile, psd);
        } else {
            // 延迟后跳转到登录页
            new Handler(getMainLooper()).postDelayed(() -> {
                // This is posted to the main looper, so the switch to the login screen happens on
                // the UI thread once the 2000 ms delay has passed.
                IntentUtil.startActivityAndFinish(SplashActivity.this, LoginActivity.class);
            }, SPLASH_DELAY);
        }
    }

    /**
     * 登录
     */
    private void loginByPassword(final String mobile, final String password) {
        // The shared map is cleared first, so only the phone and password keys are sent with this
        // request.
        paramsMap.clear();
        paramsMap.put("phone", mobile);
        paramsMap.put("password", password);
        APIAction.loginByPassword(mOkHttpHelper, paramsMap, new BaseCallback<String>() {

            @Override
            public void onRequestBefore() {
                Log.i(TAG,"onRequestBefore called!");
                showLoadingDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG,"onFailure called!");
                hideLoadingDialog();
                // 请求失败跳转到登录页
                IntentUtil.startActivityAndFinish(mInstance, LoginActivity.class);
            }

            @Override
            public void onSuccess(Response response, String result) {
                // 响应中含有token，不写入日志
                Log.i(TAG,"onSuccess called!");
                hideLoadingDialog();

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                // The body is parsed twice. It is read first as BaseResponse to check the code,
                // where only 200 counts as success, and then as LoginResponse for the payload.
                if (baseResponse.getCode() == 200) {

                    LoginResponse loginResponse = JsonUtils.fromJson(result, LoginResponse.class);
                    LoginResponse.DataDTO data = loginResponse.getData();
                    // A 200 code with null data is still treated as a failure and goes to the
                    // login screen.
                    if (data != null) {
                        //保存信息到缓存
                        SharedPreferences.Editor preferencesEditor = getSharedPreferences(
                            "UserInfo", MODE_PRIVATE).edit();
                        // The same credentials used for this request are saved so the next launch
                        // can log in automatically. apply writes them asynchronously.
                        preferencesEditor.putString("mobile", mobile);
                        preferencesEditor.putString("password", password);
                        preferencesEditor.apply();
                        //存储登录结果集到全局Application
                        MyApplication.getInstance().setUserInfo(data);
                        String token = data.getToken();
                        PreferenceUtils.setPrefString(mInstance, "token", token);

                        // 登录成功，跳转到主页面
                        IntentUtil.startActivityAndFinish(mInstance, MainActivity.class);
                    } else {
                        // 数据为空，跳转到登录页
                        IntentUtil.startActivityAndFinish(mInstance, LoginActivity.class);
                    }
                } else {
                    // 登录失败，跳转到登录页
                    IntentUtil.startActivityAndFinish(mInstance, LoginActivity.class);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG,"onError called!");
                // Both the error and failure callbacks hide the dialog before navigating, so the
                // loading dialog shown in onRequestBefore is not left open.
                hideLoadingDialog();

                // 错误处理，跳转到登录页
                IntentUtil.startActivityAndFinish(mInstance, LoginActivity.class);
            }
        });
    }
}
