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
        return DensityUtil.dip2px(context, dpValue);
    }
}
