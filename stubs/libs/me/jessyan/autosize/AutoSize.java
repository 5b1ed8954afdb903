// Stand-in for me.jessyan.autosize.AutoSize (AndroidAutoSize, not served by any registry): screen
// adaptation by density. density = screen size in px / design size in dp, applied (with densityDpi
// and scaledDensity, which keeps the user's font scale) to the DisplayMetrics of the Activity and of
// the Application. Only the members the app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class AutoSize {

    private AutoSize() {

    }

    /** Reads the design width from the manifest and adapts every Activity from now on. */
    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig.getInstance().init((Application) context.getApplicationContext());
    }

    /**
     * Adapts one Activity to a design of sizeInDp across the screen's width (isBaseOnWidth) or
     * height.
     */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        float density = (isBaseOnWidth ? screenSize.x : screenSize.y) / sizeInDp;
        float scaledDensity = density * activity.getResources().getConfiguration().fontScale;
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);

        setDensity(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        Application application = AutoSizeConfig.getInstance().getApplication();
        if (application == null) {
            application = activity.getApplication();
        }
        setDensity(application.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
    }

    static void autoConvertDensityOfGlobal(Activity activity) {
        int designWidthInDp = AutoSizeConfig.getInstance().getDesignWidthInDp();
        if (designWidthInDp <= 0) {
            throw new IllegalStateException("design_width_in_dp is not set: add it as <meta-data> of <application> in AndroidManifest.xml");
        }
        autoConvertDensity(activity, designWidthInDp, true);
    }

    private static void setDensity(DisplayMetrics displayMetrics, float density, int densityDpi, float scaledDensity) {
        displayMetrics.density = density;
        displayMetrics.densityDpi = densityDpi;
        displayMetrics.scaledDensity = scaledDensity;
    }
}
