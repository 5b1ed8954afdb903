package com.priteren.core.util;

import android.content.Context;

/**
 * Description: 屏幕密度转换工具类
 */
public class DensityUtil {

    /**
     * dip to pixels for the context's density, rounded: 15 dip at density 2.75 gives 41.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
