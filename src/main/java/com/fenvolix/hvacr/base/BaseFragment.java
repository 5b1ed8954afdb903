/*
 * Base class for the app's fragments. On attach it takes the host activity as its context, gets
 * the HTTP helper and creates empty maps for request parameters and headers. Subclasses show and
 * hide a reused loading dialog through the helpers here, and onDestroy dismisses it. reLogin
 * clears the saved token, broadcasts BaseActivity's exit action within this app, starts
 * LoginActivity and finishes the host activity.
 */
package com.fenvolix.hvacr.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.OkHttpHelper;
import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.ui.login.LoginActivity;
import com.fenvolix.hvacr.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = this.getClass().getSimpleName();
    protected Context mInstance;
    protected OkHttpHelper mOkHttpHelper;
    protected CustomProgressDialog mLoadingDialog;
    protected Map<String, String> paramsMap;
    protected Map<String, Object> paramsObjectMap;
    protected Map<String, String> headersMap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mInstance holds the host activity; nothing in this class resets it after detach.
        mInstance = getActivity();
        //获取OkHttpHelper实例--单例
        mOkHttpHelper = OkHttpHelper.getInstance(mInstance);
        //将来用于保存请求参数--单个key:value
        paramsMap = new HashMap<>();
        //将来用于保存请求参数--单个key:Object
        paramsObjectMap = new HashMap<>();
        //将来用于保存请求头部key:value--heads
        headersMap = new HashMap<>();
    }

    /**
     * Declared for subclasses to implement; nothing in this class calls it.
     */
    protected abstract void initDataAndViews();//初始化数据

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume called!");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause called!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called!");
        hideLoadingDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop called!");
    }

    /**
     * Builds the dialog on the host activity the first time and reuses it afterwards. getActivity
     * must be non-null here, so call this only while the fragment is attached.
     */
    public void showLoadingDialog() {
        //试着取回mLoadingDialog对象
        if (mLoadingDialog == null) {
            //创建dialog
            mLoadingDialog = CustomProgressDialog.createDialog(getActivity());
        }
        //不能触屏掉
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    /**
     * A null or empty message leaves the reused dialog's earlier text in place.
     */
    public void showLoadingDialog(String strMsg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomProgressDialog.createDialog(getActivity());
        }
        if (!TextUtils.isEmpty(strMsg)) {
            mLoadingDialog.setMessage(strMsg);
        }
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, which lets onDestroy call
     * it unconditionally.
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // The toast and the token reset happen first; the navigation below needs a host activity.
        ToastUtil.showShortToast(mInstance, getString(R.string.token_outline));
        String token = "";
        PreferenceUtils.setPrefString(mInstance, Constant.PREFERENCE_TOKEN, token);
        // Without a host activity there is nothing to start from or finish, so the method stops
        // after clearing the token.
        if (getActivity() != null) {
            //跳转登录界面
            Intent intent = new Intent(mInstance, LoginActivity.class);
            // The activity intent carries both the exit action and the LoginActivity target. The
            // broadcast uses a separate intent with only the exit action, limited to this app as
            // in BaseActivity.reLogin.
            intent.setAction(BaseActivity.EXITACTION);
            getActivity().sendBroadcast(new Intent(BaseActivity.EXITACTION).setPackage(mInstance.getPackageName()));
            // The host is also finished directly, whatever class it extends.
            startActivity(intent);
            //关闭当前Activity
            getActivity().finish();
        }
    }
}
