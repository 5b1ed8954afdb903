package com.priteren.core.network.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 网络请求回调
 * <p>
 * Always created as an anonymous subclass, e.g. {@code new BaseCallback<String>() {...}}, so the
 * type argument survives in the generic superclass and is read into mType: String.class for a
 * BaseCallback&lt;String&gt;, Response.class for a BaseCallback&lt;Response&gt;.
 */
public abstract class BaseCallback<T> {

    /**
     * The type the response body is handed on as. OkHttpHelper passes the raw text when it is
     * String.class and parses the body with Gson into this type otherwise.
     */
    public Type mType;

    public BaseCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass (new BaseCallback() {...}) carries no type argument.
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /**
     * 请求之前调用
     */
    public abstract void onRequestBefore();

    /**
     * 请求失败调用（网络问题）
     */
    public abstract void onFailure(Request request, Exception e);

    /**
     * 请求成功且解析成功时调用
     */
    public abstract void onSuccess(Response response, T t);

    /**
     * 请求成功但状态码不是 2xx，或者解析失败时调用
     */
    public abstract void onError(Response response, int code, Exception e);
}
