/*
 * Runs the sign-in screen, where one form serves password login, code login and registration. The
 * action a button press takes depends on which rows are currently visible, not on separate state.
 * isPhoneMode picks phone or email as the account field, the tab picks login or register, and
 * btnLoginByCode swaps the password row for the code row. Every request clears and refills the
 * inherited paramsMap, and a code request disables the send button until a reply comes back or the
 * 60-second countdown ends. A successful login stores the token and user data, and MainActivity
 * replaces this screen; a successful registration or password reset refills the form from the
 * "UserInfo" preferences.
 */
package com.fenvolix.hvacr.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.androidkun.xtablayout.XTabLayout;
import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.FormatCheckUtil;
import com.priteren.core.util.JsonUtils;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityLoginBinding;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.model.LoginResponse;
import com.fenvolix.hvacr.utils.IntentUtil;
import com.fenvolix.hvacr.utils.RegionUtil;
import com.fenvolix.hvacr.widget.Policy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements Policy.RuleListener so the agreement dialog can report consent through rule() and
 * open the agreement and policy pages through oneClick() and twoClick(), which the two text links
 * on this screen also call.
 */
public class LoginActivity extends BaseActivity implements Policy.RuleListener {

    private ActivityLoginBinding binding;

    /**
     * Countdown length in milliseconds: 60 * 1000 = 60000, so a sent code locks the send button
     * for 60 seconds.
     */
    private static final int SEND_CHECK_CODE_INTERVAL = 60 * 1000;
    /**
     * Tick period of 1000 ms, so the send button's label changes once per second during the
     * countdown.
     */
    private static final int SEND_CHECK_CODE_TICK = 1000;
    /**
     * Created once in onCreate, started after each successful code request and cancelled in
     * onDestroy.
     */
    private MyCountDownTimer mMyCountDownTimer;
    /**
     * True shows the phone field and false the email field; the start value comes from RegionUtil
     * and the switch link flips it.
     */
    private boolean isPhoneMode;
    /**
     * Request code handed to IntentUtil when opening PasswordResetActivity; onActivityResult acts
     * only on results that carry this same value.
     */
    private static final int REQUEST_CODE_TO_FIND_PWD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // When mCurLang is 1 the rule dialog is shown here through initRule, and its answer
        // arrives in rule(), which may close this screen.
        if (mCurLang == 1) {
            initRule();
        } else {
            Policy.getInstance().putShowRule(mInstance);
        }

        // Built before any click handler can fire, since the code request callbacks call start()
        // on it with no null check.
        mMyCountDownTimer = new MyCountDownTimer(SEND_CHECK_CODE_INTERVAL, SEND_CHECK_CODE_TICK);
        // isPhoneMode must be set before initUser, which reads it to decide whether to fill the
        // phone field or the email field.
        isPhoneMode = RegionUtil.isMainlandChina(mInstance);
        initUser();
        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        // Sets field visibility first, because every later handler and callback reads etPhone's
        // visibility to tell phone from email.
        applyLoginMode();

        binding.tvSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the mode and redraws the fields; text already typed in either field
                // is kept.
                isPhoneMode = !isPhoneMode;
                applyLoginMode();
            }
        });

        // Tab position 0 is login and 1 is register; onTabSelected and the reset after
        // registration rely on this order.
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.login)));
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.register)));
        binding.tabs.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The register tab shows the confirm and code rows. The login tab hides them, and
                // the click handler reads that visibility to choose the action. Either tab starts
                // with the password row, and only the login tab offers code login.
                binding.llPassword.setVisibility(View.VISIBLE);
                // The label is reset to match the password row just made visible, so
                // btnLoginByCode's toggle stays in step with the rows.
                binding.btnLoginByCode.setText(R.string.login_by_code);
                if (tab.getPosition() == 1) {
                    binding.btnLogin.setText(R.string.register);
                    binding.llPasswordConfirm.setVisibility(View.VISIBLE);
                    binding.llCode.setVisibility(View.VISIBLE);
                    binding.btnLoginByCode.setVisibility(View.GONE);
                } else {
                    binding.btnLogin.setText(R.string.login);
                    binding.llPasswordConfirm.setVisibility(View.GONE);
                    binding.llCode.setVisibility(View.GONE);
                    binding.btnLoginByCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is validated or sent until the policy box is checked; otherwise the
                // policy row shakes and the press is ignored.
                if (binding.cbPolicy.isChecked()) {
                    String account;
                    // The account comes from whichever field applyLoginMode made visible; for
                    // example, with isPhoneMode false, etEmail is read and must pass isEmail.
                    if (binding.etPhone.getVisibility() == View.VISIBLE) {
                        account = binding.etPhone.getText().toString();
                        if (!FormatCheckUtil.isMobileNO(account)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                            return;
                        }
                    } else {
                        account = binding.etEmail.getText().toString();
                        if (!FormatCheckUtil.isEmail(account)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_email);
                            return;
                        }
                    }
                    // The order of checks decides the action. A visible confirm row means the
                    // register tab. Otherwise a visible password row means password login, and
                    // anything else is code login, because btnLoginByCode hid the password row.
                    // Register must be tested first because the register tab also shows the
                    // password row.
                    if (binding.llPasswordConfirm.getVisibility() == View.VISIBLE) {
                        String verificationCode = binding.etCode.getText().toString();
                        String password = binding.etPassword.getText().toString();
                        String passwordConfirm = binding.etPasswordConfirm.getText().toString();
                        if (TextUtils.isEmpty(verificationCode)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_verification_code);
                            return;
                        }
                        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_password);
                            return;
                        }
                        // The comparison is exact, so "abc" and "abc " count as different and
                        // block registration.
                        if (!password.equals(passwordConfirm)) {
                            ToastUtil.showShortToast(mInstance, R.string.passwords_do_not_match);
                            return;
                        }
                        // register receives the account, password and code checked above, and
                        // reads etPhone's visibility again to choose its key names.
                        register(account, password, verificationCode);
                    } else if (binding.llPassword.getVisibility() == View.VISIBLE) {
                        String password = binding.etPassword.getText().toString();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_password);
                            return;
                        }
                        loginByPassword(account, password);
                    } else {
                        String verificationCode = binding.etCode.getText().toString();
                        if (TextUtils.isEmpty(verificationCode)) {
                            ToastUtil.showShortToast(mInstance, R.string.please_enter_verification_code);
                            return;
                        }
                        // Code login picks SMS or email by the same visibility test used for the
                        // account, so the code is sent under the matching key.
                        if (binding.etPhone.getVisibility() == View.VISIBLE) {
                            loginBySMSCode(account, verificationCode);
                        } else {
                            loginByEmailCode(account, verificationCode);
                        }
                    }
                } else {
                    Animation shake = AnimationUtils.loadAnimation(mInstance, R.anim.shake);
                    binding.llPolicy.startAnimation(shake);
                }
            }
        });
        binding.btnLoginByCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code login hides the password row and shows the code row; the click handler of
                // btnLogin reads the hidden password row as code login.
                if (binding.llPassword.getVisibility() == View.VISIBLE) {
                    binding.llPassword.setVisibility(View.GONE);
                    binding.llCode.setVisibility(View.VISIBLE);
                    binding.btnLoginByCode.setText(R.string.login_by_password);
                } else {
                    binding.llPassword.setVisibility(View.VISIBLE);
                    binding.llCode.setVisibility(View.GONE);
                    binding.btnLoginByCode.setText(R.string.login_by_code);
                }
            }
        });
        binding.tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the code to whichever account field is visible, once its format passes;
                // the request type is chosen later from the confirm row.
                if (binding.etPhone.getVisibility() == View.VISIBLE) {
                    String phone = binding.etPhone.getText().toString();
                    if (!FormatCheckUtil.isMobileNO(phone)) {
                        ToastUtil.showShortToast(mInstance, R.string.please_enter_correct_phone);
                        return;
                    }
                    getPhoneCode(phone);
                } else {
                    String email = binding.etEmail.getText().toString();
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
            public void onClick(View view) {
                // The eye's selected state tracks whether the password is shown. Unselected means
                // hidden, so the first tap shows plain text and then marks the eye selected.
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
            public void onClick(View view) {
                // Same toggle as the password eye, kept separate so each field can be shown or
                // hidden on its own.
                if (!binding.ivPasswordEyeConfirm.isSelected()) {
                    binding.etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    binding.etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                binding.ivPasswordEyeConfirm.setSelected(!binding.ivPasswordEyeConfirm.isSelected());
            }
        });
        binding.tvPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 lets onActivityResult recognise the reset screen's result and
                // refill the form.
                IntentUtil.startActivity(mInstance, PasswordResetActivity.class,
                        true, REQUEST_CODE_TO_FIND_PWD);
            }
        });

        binding.llCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing without an account sets the stored token to empty and the app's user
                // info to null before MainActivity replaces this screen, so no earlier session is
                // carried over.
                PreferenceUtils.setPrefString(mInstance, "token", "");
                MyApplication.getInstance().setUserInfo(null);
                IntentUtil.startActivityAndFinish(mInstance, MainActivity.class);
            }
        });
        binding.tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oneClick();
            }
        });
        binding.tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                twoClick();
            }
        });

        // The agreement link and its joining "and" show only when mCurLang is 1, the same case in
        // which onCreate shows the rule dialog; otherwise only the policy link remains.
        if (mCurLang == 1) {
            binding.tvAnd.setVisibility(View.VISIBLE);
            binding.tvAgreement.setVisibility(View.VISIBLE);
        } else {
            binding.tvAnd.setVisibility(View.GONE);
            binding.tvAgreement.setVisibility(View.GONE);
        }
    }

    /**
     * Apply login mode
     */
    private void applyLoginMode() {
        // Changes only visibility and the switch label; the handlers and callbacks then learn the
        // mode from etPhone's visibility rather than from isPhoneMode.
        if (isPhoneMode) {
            binding.etPhone.setVisibility(View.VISIBLE);
            binding.etEmail.setVisibility(View.GONE);
            binding.tvSwitchLoginType.setText(R.string.switch_to_email_login);
        } else {
            binding.etPhone.setVisibility(View.GONE);
            binding.etEmail.setVisibility(View.VISIBLE);
            binding.tvSwitchLoginType.setText(R.string.switch_to_phone_login);
        }
    }

    /**
     * Login by account
     *
     * @param account  phone or email
     * @param password password
     */
    private void loginByPassword(String account, String password) {
        // paramsMap is shared by every request here, so it is cleared first; without this, a
        // "type" key left by an earlier code request would be sent along with the login.
        paramsMap.clear();
        if (binding.etPhone.getVisibility() == View.VISIBLE) {
            paramsMap.put("phone", account);
        } else {
            paramsMap.put("email", account);
        }
        paramsMap.put("password", password);
        APIAction.loginByPassword(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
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
                // The response carries the session token, so its body is not logged
                Log.i(TAG, "onSuccess called!");
                hideLoadingDialog();

                // The body is parsed twice. It is first read as BaseResponse for the code and
                // message, and the message is shown whatever the outcome. Only on code 200 is it
                // read again as LoginResponse for the user data.
                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                // Code 200 is the only success; any other code ends here after the toast, leaving
                // the user on this screen.
                if (baseResponse.getCode() == 200) {
                    LoginResponse response1 = JsonUtils.fromJson(result, LoginResponse.class);
                    SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Visibility is read again when the response arrives, so the stored key
                    // follows the mode shown at that moment.
                    // The other kind's account is cleared, so the Me tab and the next start use
                    // this one.
                    if (binding.etPhone.getVisibility() == View.VISIBLE) {
                        editor.putString("mobile", account);
                        editor.putString("email", "");
                    } else {
                        editor.putString("email", account);
                        editor.putString("mobile", "");
                    }
                    // The password is saved so that initUser can prefill it on the next start.
                    editor.putString("password", password);
                    editor.apply();

                    // The user data goes to MyApplication and its token to the "token" preference
                    // before MainActivity is started and this screen finished.
                    LoginResponse.DataDTO dataDTO = response1.getData();
                    MyApplication.getInstance().setUserInfo(dataDTO);
                    String token = dataDTO.getToken();
                    PreferenceUtils.setPrefString(mInstance, "token", token);
                    IntentUtil.startActivityAndFinish(mInstance, MainActivity.class);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                // A 401 is the only error acted on beyond hiding the dialog; other error codes
                // just end the loading state.
                if (code == 401) {
                    reLogin();
                }
            }
        });
    }

    /**
     * Login by phone verification code
     *
     * @param phone            phone
     * @param verificationCode check code
     */
    private void loginBySMSCode(String phone, String verificationCode) {
        // Cleared for the same reason as in loginByPassword; the SMS code is sent under "smsCode".
        paramsMap.clear();
        paramsMap.put("phone", phone);
        paramsMap.put("smsCode", verificationCode);
        APIAction.loginBySMSCode(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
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
                // The response carries the session token, so its body is not logged
                Log.i(TAG, "onSuccess called!");
                hideLoadingDialog();

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                if (baseResponse.getCode() == 200) {
                    LoginResponse response1 = JsonUtils.fromJson(result, LoginResponse.class);

                    SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mobile", phone);
                    editor.putString("email", "");
                    // The stored password is blanked because none was entered, so initUser later
                    // leaves the password field empty instead of filling in an old one.
                    editor.putString("password", "");
                    editor.apply();

                    LoginResponse.DataDTO data = response1.getData();
                    MyApplication.getInstance().setUserInfo(data);
                    String token = data.getToken();
                    PreferenceUtils.setPrefString(mInstance, "token", token);

                    IntentUtil.startActivityAndFinish(mInstance, MainActivity.class);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                if (code == 401) {
                    reLogin();
                }
            }
        });
    }

    /**
     * Login by email verification code
     *
     * @param email            email
     * @param verificationCode check code
     */
    private void loginByEmailCode(String email, String verificationCode) {
        // The email code is sent under "emailCode", the same key register uses for email accounts.
        paramsMap.clear();
        paramsMap.put("email", email);
        paramsMap.put("emailCode", verificationCode);
        APIAction.loginByEmailCode(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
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
                // The response carries the session token, so its body is not logged
                Log.i(TAG, "onSuccess called!");
                hideLoadingDialog();

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                if (baseResponse.getCode() == 200) {
                    LoginResponse response1 = JsonUtils.fromJson(result, LoginResponse.class);

                    SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("email", email);
                    editor.putString("mobile", "");
                    // As in loginBySMSCode, the other account kind and the password are blanked,
                    // so the next start prefills only this email.
                    editor.putString("password", "");
                    editor.apply();

                    LoginResponse.DataDTO data = response1.getData();
                    MyApplication.getInstance().setUserInfo(data);
                    String token = data.getToken();
                    PreferenceUtils.setPrefString(mInstance, "token", token);

                    IntentUtil.startActivityAndFinish(mInstance, MainActivity.class);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                if (code == 401) {
                    reLogin();
                }
            }
        });
    }

    /**
     * Get phone code
     */
    private void getPhoneCode(String phone) {
        String type;
        // Same visibility test as the login button: with the confirm row showing on the register
        // tab, the code is requested as "REGISTER", otherwise as "LOGIN".
        if (binding.llPasswordConfirm.getVisibility() == View.VISIBLE) {
            type = "REGISTER";
        } else {
            type = "LOGIN";
        }

        // For registration the passwords are checked before a code is sent, so no code is spent on
        // a form that would then fail; for example, "abc" against "abd" stops here with no
        // request.
        if (type.equals("REGISTER")) {
            String password = binding.etPassword.getText().toString();
            String passwordConfirm = binding.etPasswordConfirm.getText().toString();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                ToastUtil.showShortToast(mInstance, R.string.please_enter_password);
                return;
            }
            if (!password.equals(passwordConfirm)) {
                ToastUtil.showShortToast(mInstance, R.string.passwords_do_not_match);
                return;
            }
        }
        // Disabled before the request to block repeated sends. Every failure path enables it
        // again, while a 200 reply leaves it disabled until the countdown's onFinish.
        binding.tvSendCode.setEnabled(false);

        paramsMap.clear();
        paramsMap.put("phone", phone);
        paramsMap.put("type", type);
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

                if (baseResponse.getCode() == 200) {
                    // Starts the 60-second countdown that writes the remaining seconds into the
                    // send button.
                    mMyCountDownTimer.start();
                    ToastUtil.showShortToast(mInstance, R.string.verification_code_sent_please_check);
                } else {
                    // A non-200 reply shows the server's message and restores the button at once,
                    // with no countdown.
                    ToastUtil.showShortToast(mInstance, baseResponse.getMessage());
                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                // Same restore as onFailure, so the user can ask for a code again straight away.
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }
        });
    }

    /**
     * Get email code
     */
    private void getEmailCode(String email) {
        // Mirrors getPhoneCode, sending the address under "email" instead of "phone".
        String type;
        if (binding.llPasswordConfirm.getVisibility() == View.VISIBLE) {
            type = "REGISTER";
        } else {
            type = "LOGIN";
        }

        if (type.equals("REGISTER")) {
            String password = binding.etPassword.getText().toString();
            String passwordConfirm = binding.etPasswordConfirm.getText().toString();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                ToastUtil.showShortToast(mInstance, R.string.please_enter_password);
                return;
            }
            if (!password.equals(passwordConfirm)) {
                ToastUtil.showShortToast(mInstance, R.string.passwords_do_not_match);
                return;
            }
        }
        binding.tvSendCode.setEnabled(false);

        paramsMap.clear();
        paramsMap.put("email", email);
        paramsMap.put("type", type);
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

                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);

                if (baseResponse.getCode() == 200) {
                    mMyCountDownTimer.start();
                    ToastUtil.showShortToast(mInstance, R.string.verification_code_sent_please_check);
                } else {
                    ToastUtil.showShortToast(mInstance, baseResponse.getMessage());
                    binding.tvSendCode.setText(R.string.send_verification_code);
                    binding.tvSendCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                binding.tvSendCode.setText(R.string.send_verification_code);
                binding.tvSendCode.setEnabled(true);
            }
        });
    }

    /**
     * A class that runs countdown timer
     */
    class MyCountDownTimer extends CountDownTimer {

        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so with 42,700 ms left the label reads "(42
            // S)". Locale.US keeps ASCII digits whatever the device locale.
            binding.tvSendCode.setText(String.format(Locale.US, "(%1$d S)", (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Restores the same text and enabled state as the failure paths of the code requests.
            binding.tvSendCode.setText(R.string.send_verification_code);
            binding.tvSendCode.setEnabled(true);
        }
    }

    /**
     * Register
     *
     * @param account          phone or email
     * @param password         password
     * @param verificationCode check code
     */
    private void register(String account, String password, String verificationCode) {
        // Key names depend on the account kind. A phone gets "phone" and "smsCode", an email gets
        // "email" and "emailCode", and both add "password".
        paramsMap.clear();
        if (binding.etPhone.getVisibility() == View.VISIBLE) {
            paramsMap.put("phone", account);
            paramsMap.put("smsCode", verificationCode);
        } else {
            paramsMap.put("email", account);
            paramsMap.put("emailCode", verificationCode);
        }
        paramsMap.put("password", password);
        APIAction.registerAccount(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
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
                ToastUtil.showShortToast(mInstance, baseResponse.getMessage());

                if (baseResponse.getCode() == 200) {
                    SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Saves only the key for the visible account kind and leaves the other kind's
                    // stored value as it was.
                    if (binding.etPhone.getVisibility() == View.VISIBLE) {
                        editor.putString("mobile", account);
                    } else {
                        editor.putString("email", account);
                    }
                    editor.putString("password", password);
                    editor.apply();

                    // Selecting tab 0 brings back the login layout, and initUser then fills the
                    // fields from what was just saved, so the user can log in with the new
                    // account.
                    binding.tabs.getTabAt(0).select();
                    initUser();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "onError called!");
                hideLoadingDialog();
                if (code == 401) {
                    reLogin();
                }
            }
        });
    }

    /**
     * Shows the consent dialog with the rule title and text, passing this activity as the listener
     * so the user's choice comes back through rule().
     */
    private void initRule() {
        String content = getString(R.string.rule_content);
        Policy.getInstance().showRuleDialogZh(this, getString(R.string.rule_policy_title),
                content, R.color.purple_500, this);
    }

    @Override
    public void rule(boolean isAgree) {
        // Agreeing ticks the policy box so the login button will act; declining closes this
        // screen.
        if (isAgree) {
            binding.cbPolicy.setChecked(true);
        } else {
            finish();
        }
    }

    @Override
    public void oneClick() {
        // Opens WebViewActivity with only a "title" parameter; twoClick does the same with the
        // privacy policy title.
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.user_service_agreement));
        IntentUtil.startActivity(mInstance, WebViewActivity.class, params);
    }

    @Override
    public void twoClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.privacy_policy));
        IntentUtil.startActivity(mInstance, WebViewActivity.class, params);
    }

    /**
     * Initialize user info
     */
    private void initUser() {
        // Reads the preferences written by the login and register callbacks. The password field is
        // always filled, left empty if nothing is stored, while only the account field that
        // matches isPhoneMode is filled; for example, after an SMS code login the phone is filled
        // and the password stays empty.
        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String password = preferences.getString("password", "");
        binding.etPassword.setText(password);
        if (isPhoneMode) {
            String mobile = preferences.getString("mobile", "");
            binding.etPhone.setText(mobile);
        } else {
            String email = preferences.getString("email", "");
            binding.etEmail.setText(email);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK from the reset screen; a cancelled reset leaves the form as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TO_FIND_PWD) {
                binding.tabs.getTabAt(0).select();
                initUser();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so that no tick or finish callback writes to the
        // views of a destroyed screen.
        mMyCountDownTimer.cancel();
        super.onDestroy();
    }
}
