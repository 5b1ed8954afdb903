package com.fenvolix.hvacr.ui.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;

/**
 * Shows the user service agreement or the privacy policy, chosen by the "title" extra, from the
 * pages bundled in assets.
 */
public class WebViewActivity extends BaseActivity {
    private static final String URL_USER_AGREEMENT = "file:///android_asset/user_agreement.html";
    private static final String URL_PRIVACY_POLICY = "file:///android_asset/privacy_policy.html";

    private LayoutTopBarBlackBinding topBarBinding;
    private WebView webView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_webview, null);
        topBarBinding = LayoutTopBarBlackBinding.bind(rootView);
        webView = rootView.findViewById(R.id.webview);
        setContentView(rootView);

        title = getIntent().getStringExtra("title");

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(title);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // Any title other than the privacy policy's opens the user service agreement.
        if (getString(R.string.privacy_policy).equals(title)) {
            webView.loadUrl(URL_PRIVACY_POLICY);
        } else {
            webView.loadUrl(URL_USER_AGREEMENT);
        }
    }
}
