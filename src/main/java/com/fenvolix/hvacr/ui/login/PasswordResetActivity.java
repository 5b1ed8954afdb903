/*
 * Drives a password-reset screen in which the user proves ownership of either a phone number or an
 * email address with a one-time code, then sets a new password. The isPhoneMode flag picks which
 * contact field is visible, and every later step reads that visibility to choose between phone and
 * email. Sending a code disables the send button and, once the server answers with code 200,
 * starts a shared 60-second countdown that re-enables it. Submitting validates the contact, the
 * code and the matching passwords before calling the reset API, and a successful reset returns
 * RESULT_OK and closes the screen.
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

//修改密码界面
public class PasswordResetActivity extends BaseActivity {

    /**
     * The countdown runs for 60 000 ms and ticks every 1 000 ms, so the send button shows roughly
     * sixty successive second counts before it is usable again.
     */
    private static final int SEND_CHECK_CODE_INTERVAL = 60 * 1000; //倒计时总时长
    private static final int SEND_CHECK_CODE_TICK = 1000; //间隔
    private LayoutTopBarBlackBinding topBarBinding;

    private ActivityPasswordChangeBinding binding;
    /**
     * Built once in onCreate and shared by both the phone and email code requests; it is only
     * started after the server accepts a send request, and it is cancelled in onDestroy.
     */
    private MyCountDownTimer mMyCountDownTimer;
    /**
     * Seeded from the device region and flipped by the switch link; applyLoginMode keeps field
     * visibility in step with it, and the click handlers read that visibility rather than this
     * flag.
     */
    private boolean isPhoneMode;

    public static PasswordResetActivity newInstance() {
        return new PasswordResetActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPasswordChangeBinding.inflate(getLayoutInflater());
        // The top bar is bound from the same root view, so its title and back button are found
        // inside this screen's inflated layout.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());

        setContentView(binding.getRoot());

        // Created before initDataAndViews so the send-code callbacks registered there always find
        // a timer to start.
        mMyCountDownTimer = new MyCountDownTimer(SEND_CHECK_CODE_INTERVAL,
                SEND_CHECK_CODE_TICK);

        // Must be set before initDataAndViews, because applyLoginMode reads it to decide which
        // contact field to show first.
        isPhoneMode = RegionUtil.isMainlandChina(mInstance);
        initDataAndViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish callbacks from updating the send button
        // after the screen has been destroyed.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initDataAndViews() {
        applyLoginMode();

        binding.tvSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between phone and email entry; the text already typed in the
                // hidden field stays there and is simply ignored.
                isPhoneMode = !isPhoneMode;
                applyLoginMode();
            }
        });

        topBarBinding.tvTitle.setText(R.string.reset_password);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        //确认修改密码
        binding.btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact;
                // The mode is taken from which field is visible, the same test that resetPassword
                // uses later to pick its request keys.
                boolean isPhone = binding.etPhone.getVisibility() == View.VISIBLE;

                if (isPhone) {
                    contact = binding.etPhone.getText().toString();
                    if (!FormatCheckUtil.isMobileNO(contact)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                        return;
                    }
                } else {
                    contact = normalizeEmail(binding.etEmail.getText().toString());
                    if (!FormatCheckUtil.isEmail(contact)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_email);
                        return;
                    }
                }

                String checkCode = binding.etCode.getText().toString();
                String password = binding.etPassword.getText().toString();
                String password_confirm = binding.etPasswordConfirm.getText().toString();

                // Checks run in screen order: contact first, then the code, then the passwords,
                // and each failure shows one toast and stops.
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtil.showShortToast(mInstance, R.string.please_enter_verification_code);
                    return;
                }

                // An empty new or confirm field is reported before a mismatch, so two blank fields
                // never produce the mismatch message.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password_confirm)) {
                    ToastUtil.showShortToast(mInstance, R.string.please_enter_password_new);
                } else if (!password.equals(password_confirm)) {
                    ToastUtil.showShortToast(mInstance, R.string.passwords_do_not_match);
                } else {
                    resetPassword(contact, password, checkCode);
                }
            }
        });

        binding.tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same visibility test as the submit button, so the code is requested for
                // the contact type the user is currently editing.
                if (binding.etPhone.getVisibility() == View.VISIBLE) {
                    String phone = binding.etPhone.getText().toString();
                    if (!FormatCheckUtil.isMobileNO(phone)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                    } else {
                        getPhoneCode(phone);
                    }
                } else {
                    String email = normalizeEmail(binding.etEmail.getText().toString());
                    if (!FormatCheckUtil.isEmail(email)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_email);
                    } else {
                        getEmailCode(email);
                    }
                }

            }
        });

        binding.ivPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state records whether the password is shown: when unselected
                // the text is revealed, when selected it is masked again, and the state is flipped
                // afterwards.
                if (!binding.ivPasswordEye.isSelected()) {
                    binding.etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    binding.etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                binding.ivPasswordEye.setSelected(!binding.ivPasswordEye.isSelected());
            }
        });

        binding.ivPasswordEyeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!binding.ivPasswordEyeConfirm.isSelected()) {
                    binding.etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    binding.etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                binding.ivPasswordEyeConfirm.setSelected(!binding.ivPasswordEyeConfirm.isSelected());
            }
        });
    }

    /**
     * Shows exactly one contact field and sets the switch link to offer the other mode.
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

    private String normalizeEmail(String email) {
        // A null input becomes an empty string, which then fails the email format check instead of
        // throwing.
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private void getEmailCode(final String email) {
        // Disabled at once so repeated taps cannot send several requests; failure, error and
        // non-200 responses re-enable it, while success leaves it disabled until the countdown
        // finishes.
        binding.tvSendCode.setEnabled(false);

        // 构建请求参数
        paramsMap.clear();
        // paramsMap is an inherited field that is cleared first, so keys left by an earlier
        // request, such as "phone", are not sent along with this one.
        paramsMap.put("email", email);
        paramsMap.put("type", "RESET");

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
                BaseResponse resultModel = JsonUtils.fromJson(result, BaseResponse.class);
                // Any code other than 200 counts as a rejection: the server's message is shown and
                // the button is restored so the user can try again.
                if (resultModel.getCode() != 200) {
                    ToastUtil.showShortToast(mInstance, resultModel.getMessage());
                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                } else {
                    // Only here does the countdown start, so the button stays disabled for the
                    // full interval after a code has actually been sent.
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
     * 获取当前手机号的验证码
     */
    private void getPhoneCode(final String phone) {
        // Same flow as getEmailCode, except the contact is sent under the "phone" key.
        binding.tvSendCode.setEnabled(false);

        // 构建请求参数
        paramsMap.clear();
        paramsMap.put("phone", phone);
        paramsMap.put("type", "RESET");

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
                BaseResponse resultModel = JsonUtils.fromJson(result, BaseResponse.class);
                if (resultModel.getCode() != 200) {
                    ToastUtil.showShortToast(mInstance, resultModel.getMessage());
                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                } else {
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
     * 重置密码
     */
    private void resetPassword(final String contact, final String password, String checkCode) {
        // 构建请求参数
        paramsMap.clear();
        // Phone resets send the code as "smsCode" and email resets as "emailCode"; the mode is
        // re-read from field visibility, matching the check made in the submit handler.
        if (binding.etPhone.getVisibility() == View.VISIBLE) {
            paramsMap.put("phone", contact);
            paramsMap.put("smsCode", checkCode);
        } else {
            paramsMap.put("email", contact);
            paramsMap.put("emailCode", checkCode);
        }
        paramsMap.put("newPassword", password);

        APIAction.resetPassword(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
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
                BaseResponse resultModel = JsonUtils.fromJson(result, BaseResponse.class);
                // The server message is shown for both success and failure, so the user always
                // sees the outcome text.
                ToastUtil.showShortToast(mInstance, resultModel.getMessage());
                // Only a 200 response saves the credentials and closes the screen; any other code
                // leaves the form as it is so the user can correct it.
                if (resultModel.getCode() == 200) {
                    SharedPreferences.Editor editor = getSharedPreferences("UserInfo",
                            MODE_PRIVATE).edit();
                    if (binding.etPhone.getVisibility() == View.VISIBLE) {
                        editor.putString("mobile", contact);
                    } else {
                        editor.putString("email", contact);
                    }
                    editor.putString("password", password);
                    editor.commit();

                    // RESULT_OK tells the calling screen that the password was changed.
                    setResult(RESULT_OK);

                    finish();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                // A 401 error sends the user back through the re-login flow; any other error code
                // only hides the loading dialog.
                if (errorCode == 401) { // 401 要求登录
                    reLogin();
                }
            }
        });

    }

    /**
     * 验证码 计时器
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * Takes the total length and tick interval in milliseconds, here 60 000 and 1 000.
         */
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button so another code can be
            // requested.
            binding.tvSendCode.setText(R.string.send_verification_code);
            binding.tvSendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42 700 ms remaining is shown as "(42 S)".
            binding.tvSendCode.setText(String.format("(%1$d S)", millisUntilFinished / 1000));
        }
    }

}
