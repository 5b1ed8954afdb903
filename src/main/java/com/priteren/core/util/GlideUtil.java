package com.priteren.core.util;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.priteren.core.widget.GlideRoundTransform;

public class GlideUtil {

    private static RequestOptions roundRequestOptions = null;
    private static int roundRadius;
    /**
     * The options are built on the first call and that same object is returned afterwards
     * while the radius stays the same.
     */
    public static RequestOptions getRoundRe(Context context,int radius) {
        if(roundRequestOptions == null || roundRadius != radius) {
            roundRequestOptions = new RequestOptions()
                    .transform(new GlideRoundTransform(context, radius));
            roundRadius = radius;
        }
        return roundRequestOptions;
    }
}
