/*
 * Resets the account password using a verification code sent to either a phone number or an email
 * address. isPhoneMode is first set from the region and is then flipped by the switch link.
 * applyLoginMode shows only one account field, and the visibility of etPhone then decides which
 * input is validated, which code endpoint is called and which parameter names changePassword
 * sends. Sending a code disables the send button until the request fails, the server rejects it,
 * or MyCountDownTimer finishes 60 seconds after a successful send. When a change returns code 200,
 * the account and new password are stored in the "UserInfo" preferences.
 */
package com.fenvolix.hvacr.ui.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.FormatCheckUtil;
import com.priteren.core.util.JsonUtils;
import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityPasswordChangeBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.utils.RegionUtil;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改密码
 */
public class PasswordChangeActivity extends BaseActivity {
    /**
     * onTick divides the remaining milliseconds by this value to show whole seconds, so 59500 ms
     * remaining is shown as "(59 S)".
     */
    private static final int SEND_CHECK_CODE_TICK = 1 * 1000; //倒计时1秒
    private static final int SEND_CHECK_CODE_INTERVAL = 60 * 1000; //倒计时60秒

    private ActivityPasswordChangeBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    /**
     * Created once in onCreate and reused for every successful send. It is started only from a 200
     * response and is cancelled in onDestroy.
     */
    private MyCountDownTimer mMyCountDownTimer;

    private boolean isPhoneMode; // true: 手机号, false: 邮箱

    public static PasswordChangeActivity newInstance() {
        return new PasswordChangeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPasswordChangeBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();

        // The top bar is bound from the already inflated root, so its views belong to the same
        // hierarchy that setContentView installs.
        topBarBinding = LayoutTopBarBlackBinding.bind(rootView);

        setContentView(binding.getRoot());

        // The timer must exist before initDataAndViews wires the send buttons, because their
        // success callbacks start it.
        mMyCountDownTimer = new MyCountDownTimer(SEND_CHECK_CODE_INTERVAL, SEND_CHECK_CODE_TICK);

        // Mainland China defaults to phone mode and other regions default to email; applyLoginMode
        // applies this choice when the views are set up.
        isPhoneMode = RegionUtil.isMainlandChina(mInstance);

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        applyLoginMode();

        // Switching modes only swaps which field is shown. Text typed into the hidden field stays
        // there but is ignored by validation and requests.
        binding.tvSwitchLoginType.setOnClickListener(v -> {
            isPhoneMode = !isPhoneMode;
            applyLoginMode();
        });

        topBarBinding.tvTitle.setText(R.string.reset_password);

        topBarBinding.ivBack.setOnClickListener(v -> {
            finish();
        });

        binding.btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account;
                // Mode is read from the phone field's visibility instead of isPhoneMode;
                // applyLoginMode keeps the two in agreement.
                if (binding.etPhone.getVisibility() == View.VISIBLE) {
                    account = binding.etPhone.getText().toString();
                    if (!FormatCheckUtil.isMobileNO(account)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                        return;
                    }
                } else {
                    account = normalizeEmail(binding.etEmail.getText().toString());
                    if (!FormatCheckUtil.isEmail(account)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_email);
                        return;
                    }
                }
                // Checks run in this order: code present, both passwords present, passwords equal.
                // The first check that fails shows its toast and stops the submit.
                String checkCode = binding.etCode.getText().toString();
                String password = binding.etPassword.getText().toString();
                String passwordConfirm = binding.etPasswordConfirm.getText().toString();

                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtil.showShortToast(mInstance, R.string.please_enter_verification_code);
                    return;
                }
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                    ToastUtil.showShortToast(mInstance, R.string.please_enter_password_new);
                    return;
                }
                if (!password.equals(passwordConfirm)) {
                    ToastUtil.showShortToast(mInstance, R.string.passwords_do_not_match);
                    return;
                }
                changePassword(account, password, checkCode);
            }
        });

        binding.tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same visibility test and the same validation as the submit button, so a
                // code is requested only for an account that would also pass on submit.
                if (binding.etPhone.getVisibility() == View.VISIBLE) {
                    String phone = binding.etPhone.getText().toString();
                    // 验证手机号格式
                    if (!FormatCheckUtil.isMobileNO(phone)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                        return;
                    }

                    getPhoneCode(phone);
                } else {
                    String email = normalizeEmail(binding.etEmail.getText().toString());
                    if (!FormatCheckUtil.isEmail(email)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_email);
                        return;
                    }

                    getEmailCode(email);
                }
            }
        });

        binding.ivPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state tracks visibility. When unselected, the password is
                // revealed and the icon is then selected; the next tap masks it again and clears
                // the selection.
                if (!binding.ivPasswordEye.isSelected()) {
                    // 设置 EditText 的输入类型为可见密码
                    binding.etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置 EditText 的输入类型为隐藏密码
                    binding.etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // 更换图标
                binding.ivPasswordEye.setSelected(!binding.ivPasswordEye.isSelected());
            }
        });

        // Same toggle as the first eye icon, applied to the confirmation field with its own
        // independent selected state.
        binding.ivPasswordEyeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!binding.ivPasswordEyeConfirm.isSelected()) {
                    // 设置 EditText 的输入类型为可见密码
                    binding.etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置 EditText 的输入类型为隐藏密码
                    binding.etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // 更换图标
                binding.ivPasswordEyeConfirm.setSelected(!binding.ivPasswordEyeConfirm.isSelected());
            }
        });
    }

    /**
     * The switch label always names the mode the user is not in, so a tap moves to the other mode.
     */
    private void applyLoginMode() {
        if (isPhoneMode) {
            binding.etPhone.setVisibility(View.VISIBLE);
            binding.etEmail.setVisibility(View.GONE);
            binding.tvSwitchLoginType.setText(R.string.switch_to_email);
        } else {
            binding.etPhone.setVisibility(View.GONE);
            binding.etEmail.setVisibility(View.VISIBLE);
            binding.tvSwitchLoginType.setText(R.string.switch_to_phone);
        }
    }

    /**
     * Null becomes an empty string, which then fails the email check. Locale.US stops
     * locale-specific case rules from changing letters in the address.
     */
    private String normalizeEmail(String rawEmail) {
        if (rawEmail == null) {
            return "";
        }
        return rawEmail.trim().toLowerCase(Locale.US);
    }

    private void getEmailCode(String email) {
        // Disabled before the request so repeated taps cannot send several codes. It is re-enabled
        // on failure, on error, on a non-200 response, or when the countdown ends.
        binding.tvSendCode.setEnabled(false);
        // 网络请求
        paramsMap.clear();
        paramsMap.put("email", email);
        // type: CHANGE-修改密码
        paramsMap.put("type", "CHANGE");

        APIAction.getEmailCode(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
                showLoadingDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
                hideLoadingDialog();
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "result->" + result);
                hideLoadingDialog();

                // A code of 200 counts as sent. Any other code shows the server's message and
                // restores the button at once instead of starting the countdown.
                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() != 200) {
                    ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                } else {
                    // 已经发送，倒计时60秒
                    mMyCountDownTimer.start();

                    ToastUtil.showShortToast(mInstance, R.string.verification_code_sent_please_check);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }
        });
    }

    private void getPhoneCode(String phone) {
        // Mirrors getEmailCode but sends the number under "phone"; both send type "CHANGE".
        binding.tvSendCode.setEnabled(false);
        // 网络请求
        paramsMap.clear();
        paramsMap.put("phone", phone);
        // type: CHANGE-修改密码
        paramsMap.put("type", "CHANGE");

        APIAction.getPhoneCode(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
                showLoadingDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
                hideLoadingDialog();
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "result->" + result);
                hideLoadingDialog();

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() != 200) {
                    ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                } else {
                    // 已经发送，倒计时60秒
                    mMyCountDownTimer.start();

                    ToastUtil.showShortToast(mInstance, R.string.verification_code_sent_please_check);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }
        });
    }

    /**
     * The parameter names follow the visible field: "phone" with "smsCode" or "email" with
     * "emailCode", and "newPassword" in both cases.
     */
    private void changePassword(String account, String password, String checkCode) {
        // 网络请求
        paramsMap.clear();
        if (binding.etPhone.getVisibility() == View.VISIBLE) {
            paramsMap.put("phone", account);
            paramsMap.put("smsCode", checkCode);
        } else {
            paramsMap.put("email", account);
            paramsMap.put("emailCode", checkCode);
        }
        paramsMap.put("newPassword", password);

        // The change button is not disabled during this request, so only the loading dialog covers
        // it while it runs.
        APIAction.changePassword(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
                showLoadingDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "result->" + result);
                hideLoadingDialog();

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                // The server message is shown whether or not the change succeeded.
                ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                if (baseResponse.getCode() == 200) {
                    // Save user info locally
                    SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The mode is read again when the response arrives, so the key written follows
                    // whichever field is visible at that moment.
                    if (binding.etPhone.getVisibility() == View.VISIBLE) {
                        // Update phone and password
                        editor.putString("mobile", account);
                    } else {
                        // Update email and password
                        editor.putString("email", account);
                    }
                    editor.putString("password", password);
                    // commit writes synchronously on the calling thread and returns only after the
                    // values are stored.
                    editor.commit();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();

                // A 401 error sends the user through reLogin. Other error codes only close the
                // loading dialog.
                if (errorCode == 401)
                    reLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further onTick or onFinish calls from writing to views of a
        // destroyed activity.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it can update the send button through the activity's binding as it counts
     * down.
     */
    class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            binding.tvSendCode.setText(R.string.send_verification_code);
            binding.tvSendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining whole seconds in the send button while it stays disabled;
            // onFinish restores the original label and enables it.
            binding.tvSendCode.setText(String.format("(%1$d S)", millisUntilFinished / SEND_CHECK_CODE_TICK));
        }
    }
}
