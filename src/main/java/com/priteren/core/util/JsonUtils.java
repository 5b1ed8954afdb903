package com.priteren.core.util;

import com.google.gson.Gson;

/**
 * Description: Json 工具类
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into an object of the given class. Malformed json throws Gson's
     * JsonSyntaxException; a null or empty string gives null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}
