/*
 * Settings screen for language, password change, logout and the app version. Changing the language
 * and logging out both end in restartWith. restartWith broadcasts the exit action to close open
 * screens, then starts one activity in a cleared task, so the new language or signed-out state
 * takes effect from a fresh start. Logout clears the token, the in-memory user and the saved
 * credentials before restarting at the login screen.
 */
package com.fenvolix.hvacr.ui.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.BuildConfig;
import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.databinding.ActivityMySettingBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.ui.login.LoginActivity;
import com.fenvolix.hvacr.ui.login.PasswordChangeActivity;
import com.fenvolix.hvacr.utils.PickerUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 设置：语言、修改密码、退出登录、版本
 */
public class MySettingActivity extends BaseActivity {

    private ActivityMySettingBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    private List<CharSequence> languageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMySettingBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();

        topBarBinding = LayoutTopBarBlackBinding.bind(rootView);

        setContentView(rootView);

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.setting);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // Index = PREFERENCE_LANGUAGE (0 English, 1 Chinese), as BaseActivity.switchLanguage reads it.
        languageList = Arrays.asList(getResources().getTextArray(R.array.select_language));
        // Any mCurLang other than 1 shows the English entry; for example, 0 or an unexpected 2
        // both give index 0.
        binding.tvLanguage.setText(languageList.get(mCurLang == 1 ? 1 : 0));
        binding.tvVersion.setText(BuildConfig.VERSION_NAME);

        binding.llLanguage.setOnClickListener(v -> {
            PickerUtils.onModernSinglePicker(mActivity, binding.tvLanguage, languageList,
                    getString(R.string.language_setting), new PickerUtils.MyPickClickListener2() {
                        @Override
                        public void onPickClick(int position, String value) {
                            // Picking the current language does nothing. Otherwise the position is
                            // saved before the restart, so the recreated screens read the new
                            // value.
                            if (position != mCurLang) {
                                PreferenceUtils.setPrefInt(mInstance, Constant.PREFERENCE_LANGUAGE, position);
                                // The screens come back in the new language.
                                restartWith(MainActivity.class);
                            }
                        }
                    });
        });

        binding.btnChangePassword.setOnClickListener(v -> {
            startActivity(new Intent(mInstance, PasswordChangeActivity.class));
        });

        binding.btnLogout.setOnClickListener(v -> {
            // An empty token is what MyFragment treats as signed out, so it shows the guest name
            // after this.
            PreferenceUtils.setPrefString(mInstance, Constant.PREFERENCE_TOKEN, "");
            MyApplication.getInstance().setUserInfo(null);
            // Forgets the saved account, so SplashActivity does not log in again at the next start.
            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
            editor.putString("mobile", "");
            editor.putString("email", "");
            editor.putString("password", "");
            editor.apply();
            restartWith(LoginActivity.class);
        });
    }

    /**
     * Closes all screens with the exit broadcast and opens cls in a fresh task, as reLogin does.
     */
    private void restartWith(Class<?> cls) {
        Intent it = new Intent(EXITACTION);
        it.setPackage(getPackageName());//限定为本应用的广播
        sendBroadcast(it);

        Intent intent = new Intent(this, cls);
        // NEW_TASK with CLEAR_TASK drops any activities left in the task, so pressing back from
        // the new screen leaves the app instead of returning here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish ends this screen directly, not only through the exit broadcast.
        finish();
    }
}
