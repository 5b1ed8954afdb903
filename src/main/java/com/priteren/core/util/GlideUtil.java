package com.priteren.core.util;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.priteren.core.widget.GlideRoundTransform;

public class GlideUtil {

    private static RequestOptions roundRequestOptions = null;
    /**
     * The options are built on the first call and that same object is returned afterwards.
     */
    public static RequestOptions getRoundRe(Context context,int radius) {
        if(roundRequestOptions == null) {
            roundRequestOptions = new RequestOptions()
                    .transform(new GlideRoundTransform(context, radius));
        }
        return roundRequestOptions;
    }
}
