package com.fenvolix.hvacr.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers for server replies and JSON kept in preferences.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    private JsonUtils() {

    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return com.priteren.core.util.JsonUtils.fromJson(json, clazz);
    }

    /**
     * For generic types, e.g. new TypeToken&lt;List&lt;ChargingRecoveryLog&gt;&gt;() {}.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }
}
