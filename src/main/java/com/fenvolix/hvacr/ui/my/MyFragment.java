/*
 * Builds the "My" tab, which shows who is signed in and opens the settings, manual list and about
 * screens. onCreateView inflates the layout, keeps its root in a field and fills it before
 * returning it, so initDataAndViews relies on root already being set. The account text is read
 * once each time the view is created, so a login or logout elsewhere shows up only when the view
 * is created again.
 */
package com.fenvolix.hvacr.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.constant.Constant;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

    private View root;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager attaches the returned view to
        // container.
        root = inflater.inflate(R.layout.fragment_my, container, false);
        initDataAndViews();
        return root;
    }

    @Override
    protected void initDataAndViews() {
        TextView tvAccount = root.findViewById(R.id.tvAccount);
        tvAccount.setText(getAccount());

        root.findViewById(R.id.tvSetting).setOnClickListener(v -> {
            startActivity(new Intent(mInstance, MySettingActivity.class));
        });

        root.findViewById(R.id.tvProductIntroduction).setOnClickListener(v -> {
            startActivity(new Intent(mInstance, ManualListActivity.class));
        });

        root.findViewById(R.id.tvAboutUs).setOnClickListener(v -> {
            startActivity(new Intent(mInstance, AboutUsActivity.class));
        });
    }

    /**
     * The account the login screen saved (phone first, else email), or the guest's word when no
     * token is stored.
     */
    private String getAccount() {
        // A stored empty token and a missing token are treated alike, as signed out.
        String token = PreferenceUtils.getPrefString(mInstance, Constant.PREFERENCE_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            return getString(R.string.guest);
        }
        SharedPreferences preferences = mInstance.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String mobile = preferences.getString("mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        // Returns "" when neither a phone number nor an email was saved, so a signed-in user can
        // see an empty account line.
        return preferences.getString("email", "");
    }
}
