/*
 * Hosts the main screen: inflates the view binding, connects the bottom navigation view to the
 * fragment navigation controller, and handles the back button so that the activity finishes only
 * when back is pressed twice within two seconds.
 */
package com.fenvolix.hvacr;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityMainBinding;

/**
 * 主Activity。
 *
 * - 返回键双击退出
 * - 使用OnBackPressedDispatcher处理返回键
 */
public class MainActivity extends BaseActivity {

    private ActivityMainBinding binding;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This must run after setContentView, because the nav host fragment is looked up in the
        // inflated layout.
        initDataAndViews();
        setupBackPressedHandler();
    }

    @Override
    protected void initDataAndViews() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        // 底部导航栏配置
        NavigationUI.setupWithNavController(binding.navView, navController);
    }

    private void setupBackPressedHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // exitTime starts at 0, so the first press always shows the toast and records the
                // time. A second press within 2000 ms finishes the activity. For example, presses
                // at t=10000 and t=11500 exit, while presses at t=10000 and t=12500 only show the
                // toast again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    exitTime = System.currentTimeMillis();
                    if (mInstance != null) {
                        ToastUtil.showShortToast(mInstance, getString(R.string.toast_exit_again));
                    }
                } else {
                    finish();
                }
            }
        });
    }
}
