// Stand-in for me.jessyan.autosize.AutoSizeConfig (AndroidAutoSize, not served by any registry):
// holds the design width (meta-data design_width_in_dp of the manifest's <application>, or the value
// set at runtime) and, once AutoSize.initCompatMultiProcess is called, adapts every Activity's
// density as it is created and started (and, with setCustomFragment(true), as each of its fragments
// is created). Only the members the app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A lazily created singleton that, on its first init only, reads design_width_in_dp from the
 * manifest meta-data and registers lifecycle callbacks that re-apply width-based density on each
 * Activity creation and start, and, with customFragment, on each fragment creation; unlike
 * AndroidAutoSize, design_height_in_dp is never read here.
 */
public final class AutoSizeConfig {

    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";

    private static volatile AutoSizeConfig instance;

    private Application application;
    private int designWidthInDp;
    private boolean customFragment;

    private AutoSizeConfig() {

    }

    public static AutoSizeConfig getInstance() {
        if (instance == null) {
            synchronized (AutoSizeConfig.class) {
                if (instance == null) {
                    instance = new AutoSizeConfig();
                }
            }
        }
        return instance;
    }

    void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A missing key keeps the current value, so a width set earlier through
                // setDesignWidthInDp survives; if it is still zero, every adaptation throws.
                designWidthInDp = info.metaData.getInt(KEY_DESIGN_WIDTH_IN_DP, designWidthInDp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                AutoSize.autoConvertDensityOfGlobal(activity);
                if (customFragment && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                        Bundle savedInstanceState) {
                                    AutoSize.autoConvertDensityOfGlobal(activity);
                                }
                            }, true);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                AutoSize.autoConvertDensityOfGlobal(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    Application getApplication() {
        return application;
    }

    int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }
}
