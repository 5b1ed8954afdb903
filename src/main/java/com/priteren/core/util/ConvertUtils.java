package com.priteren.core.util;

import android.content.Context;

/**
 * Description: 单位转换工具类
 */
public class ConvertUtils {

    /**
     * dp to pixels for the context's density, rounded: 40 dp at density 2.0 gives 80.
     */
    public static int toPx(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
