package com.priteren.core.util;

import android.content.Context;

/**
 * Description: 尺寸转换工具类
 */
public class SizeUtil {

    /**
     * dp to pixels for the context's density, rounded: 90 dp at density 3.0 gives 270.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
