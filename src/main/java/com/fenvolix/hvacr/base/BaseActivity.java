/*
 * Base class for the app's activities. Before any view exists, it wraps the base context in the
 * locale taken from saved preferences. In onCreate it sets up the HTTP helper and empty request
 * maps, forces the light theme, makes the status bar light and translucent, and registers a
 * receiver for the in-app exit broadcast. Subclasses use the loading-dialog helpers and reLogin,
 * which clears the saved token, broadcasts the exit action so each live BaseActivity finishes, and
 * opens LoginActivity in a fresh task. onDestroy undoes onCreate's setup by passing TAG to the
 * helper's cancel, dismissing the dialog and unregistering the receiver.
 */
package com.fenvolix.hvacr.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.priteren.core.util.LanguageUtil;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.OkHttpHelper;
import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.ui.login.LoginActivity;
import com.fenvolix.hvacr.widget.CustomProgressDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name of the concrete subclass, used as the log tag and as the key passed to
     * mOkHttpHelper.cancel in onDestroy.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected Activity mActivity;
    protected Context mInstance;
    protected OkHttpHelper mOkHttpHelper;
    /**
     * Saved language code: 1 selects simplified Chinese, any other saved value selects English,
     * and -1 means nothing has been saved yet. It is set during attachBaseContext, which runs
     * before onCreate.
     */
    protected int mCurLang;
    /**
     * Action of the app-wide exit broadcast; each BaseActivity registers ExitReceiver for it in
     * onCreate and finishes when the broadcast arrives.
     */
    public static final String EXITACTION = "action.exit";
    protected CustomProgressDialog mLoadingDialog;
    protected Map<String, String> paramsMap;
    protected Map<String, Object> paramsObjectMap;
    protected Map<String, String> headersMap;

    protected abstract void initDataAndViews();//初始化数据

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the localized context is in place before any resources or
        // layouts are loaded.
        super.attachBaseContext(switchLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android 8.0 上透明或浮动的Activity固定屏幕方向会出错，这里通过反射取消方向限制
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Both the API check and this theme check must pass. The theme check uses reflection
            // and returns false if the reflection fails, in which case the orientation is left
            // untouched.
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        // The orientation has to be cleared before super.onCreate, because the platform performs
        // its orientation check inside that call.
        super.onCreate(savedInstanceState);

        // Both fields point to this activity, so subclasses can use them as a Context or as an
        // Activity.
        mInstance = this;
        mActivity = this;
        //获取OkHttpHelper实例--单例
        mOkHttpHelper = OkHttpHelper.getInstance(this);
        //将来用于保存请求参数--单个key:value
        paramsMap = new HashMap<>();
        //将来用于保存请求参数--单个key:Object
        paramsObjectMap = new HashMap<>();
        //将来用于保存请求头部key:value--heads
        headersMap = new HashMap<>();

        //设置app强制为亮色
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //状态栏黑色字体和透明
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUIStatusBarHelper.translucent(this);

        //注册广播Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXITACTION);
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts; reLogin matches this
        // by restricting its broadcast to this package.
        ContextCompat.registerReceiver(this, exitReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Returns a context whose locale follows the saved language. On first launch it picks the
     * language from the system locale and saves it. Example: with nothing saved and a system
     * locale of zh_TW, the language part "zh" equals Chinese's, so zh_TW itself is applied and 1
     * is stored. With en_US, English is applied and 0 is stored.
     */
    public Context switchLanguage(Context context) {
        mCurLang = PreferenceUtils.getPrefInt(context, Constant.PREFERENCE_LANGUAGE, -1);

        //系统语言
        Locale sysLocale = getSysLocale();
        if (mCurLang != -1) {
            switch (mCurLang) {
                case 1:
                    return LanguageUtil.switchLanguage(context, Locale.SIMPLIFIED_CHINESE);
                // Any saved value other than 1, including 0, falls back to English.
                default:
                    return LanguageUtil.switchLanguage(context, Locale.ENGLISH);
            }
        } else {//首次打开app时，根据系统语言决定首次语言
            Locale locale = Locale.ENGLISH;
            if (sysLocale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                // The full system locale is kept here, so its region carries over on first launch.
                // On later launches the saved value 1 maps to simplified Chinese instead.
                locale = sysLocale;
                mCurLang = 1;
            } else {
                mCurLang = 0;
            }
            Context mCtx = LanguageUtil.switchLanguage(context, locale);
            // Saving the choice means later launches take the first branch and no longer follow
            // the system language.
            PreferenceUtils.setPrefInt(context, Constant.PREFERENCE_LANGUAGE, mCurLang);
            return mCtx;
        }
    }

    /**
     * In this class it is called only by switchLanguage, to provide the first-launch default.
     */
    public Locale getSysLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called!");
        //取消该tag对应的网络请求执行体
        mOkHttpHelper.cancel(TAG);
        //隐藏交互组件
        hideLoadingDialog();
        //解注册广播
        unregisterReceiver(exitReceiver);
    }

    /**
     * 广播Receive，用于接收APP一键退出的广播
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * 设置标题的公共方法
     */
    protected void setTitle(TextView mTxtTitle, String strUnicode, TextView mTxtBack) {
        // The back view finishes this activity without setting any result.
        mTxtTitle.setText(strUnicode);
        mTxtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the dialog once and reuses it on later calls. show is skipped when the dialog is
     * already visible or the activity is finishing, because showing a dialog on a finishing
     * activity can fail with a window error.
     */
    public void showLoadingDialog() {
        //试着取回mLoadingDialog对象
        if (mLoadingDialog == null) {
            //创建dialog
            mLoadingDialog = CustomProgressDialog.createDialog(this);
        }
        //不能触屏掉
        mLoadingDialog.setCanceledOnTouchOutside(false);

        if (!mLoadingDialog.isShowing()) {
            if (!isFinishing())
                mLoadingDialog.show();
        }
    }

    /**
     * Behaves like showLoadingDialog() but sets the message first. A null or empty message leaves
     * the reused dialog's previous text in place.
     */
    public void showLoadingDialog(String strMsg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomProgressDialog.createDialog(this);
        }
        if (!TextUtils.isEmpty(strMsg)) {
            mLoadingDialog.setMessage(strMsg);
        }

        mLoadingDialog.setCanceledOnTouchOutside(false);

        if (!mLoadingDialog.isShowing()) {
            if (!isFinishing())
                mLoadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so onDestroy can call
     * it unconditionally.
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

    /**
     * Each BaseActivity instance registers its own receiver, so a single exit broadcast finishes
     * every live activity built on this class.
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // The stored token is overwritten with an empty string rather than removed.
        String token = "";
        PreferenceUtils.setPrefString(mInstance, Constant.PREFERENCE_TOKEN, token);
        ToastUtil.showShortToast(mInstance, getString(R.string.token_outline));

        //清除所有Activity
        Intent it = new Intent(EXITACTION);
        it.setPackage(getPackageName());//限定为本应用的广播
        sendBroadcast(it);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);//启动新的任务
        startActivity(intent);

        //延迟结束当前Activity
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The delayed finish closes this activity even if the exit broadcast has not reached
            // it within 100 ms.
            finish();
        }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item is handled as a back press; all other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the internal Window styleable array by reflection, resolves it against this activity's
     * theme, and passes the result to the hidden static ActivityInfo.isTranslucentOrFloating. Any
     * exception, such as the internal class or method being unavailable, is printed and leaves the
     * result false.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (Boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Overwrites the screenOrientation in this activity's private mActivityInfo with unspecified,
     * removing the fixed orientation the platform rejects for translucent windows. Returns true on
     * success and false if the field cannot be reached.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
