/*
 * Shows the app version and links to the user agreement and the privacy policy. onCreate inflates
 * the screen, binds the shared black top bar found inside it, sets the content and then fills the
 * views. Each link opens WebViewActivity with the page's title as the "title" extra, and that
 * screen uses the title to pick the page.
 */
package com.fenvolix.hvacr.ui.my;

import android.os.Bundle;
import android.view.View;

import com.fenvolix.hvacr.BuildConfig;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityAboutUsBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.ui.login.WebViewActivity;
import com.fenvolix.hvacr.utils.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private ActivityAboutUsBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutUsBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();

        // bind searches the whole screen's view tree, so the bar that the screen includes is found
        // without needing its own root.
        topBarBinding = LayoutTopBarBlackBinding.bind(rootView);

        setContentView(rootView);

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.about_us);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // For example, a version string of "Version" and a VERSION_NAME of "1.2.0" give "Version
        // 1.2.0".
        binding.tvVersion.setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);

        // The pages are chosen by their title, as on the login screen.
        binding.tvAgreement.setOnClickListener(v -> openPage(getString(R.string.user_service_agreement)));
        // This text must equal the string WebViewActivity compares against; any other title opens
        // the agreement.
        binding.tvPolicy.setOnClickListener(v -> openPage(getString(R.string.privacy_policy)));
    }

    private void openPage(String title) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        IntentUtil.startActivity(mInstance, WebViewActivity.class, params);
    }
}
