/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and turns URLs, parameter maps
 * and JSON strings into OkHttp requests, which it runs asynchronously. The public get, post, put,
 * delete, postFile and downloadFile overloads add headers such as the stored token, time zone and
 * locale code, then go through the buildRequest family to request or enqueueDownload. Both of
 * those enqueue the call and route its outcome to callbackSuccess, callbackError or
 * callbackFailure. These post to a main-looper Handler before invoking the BaseCallback. Each
 * request carries a tag, by default its URL, that cancel uses to find queued and running calls.
 */
package com.fenvolix.hvacr.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.LanguageUtil;
import com.priteren.core.util.NetworkUtil;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *
 * @description : 网络请求封装类
 *
 */
public class OkHttpHelper {
    private static final String TAG = "OkHttpHelper";
    /**
     * Holds the single instance. It is volatile so the double-checked lock in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile OkHttpHelper mOkHttpHelperInstance;
    /**
     * Static but assigned in the constructor, which runs once, so every request and cancel share
     * this client and its dispatcher.
     */
    private static OkHttpClient mClientInstance;
    private Gson mGson;
    /**
     * Bound to the main looper so callbacks run on the UI thread, even though OkHttp reports
     * results on its own worker threads.
     */
    private Handler mHandler;
    private Context mContext;

    private OkHttpHelper(Context context) {
        mContext = context;
        mClientInstance = new OkHttpClient();
        mGson = new Gson();
        mHandler = new Handler(Looper.getMainLooper());//创建主线程的handler
    }

    /**
     * Only the first caller's context is kept. Later calls return the existing instance and ignore
     * their argument, so that first context supplies strings and the locale for the life of the
     * process.
     */
    public static OkHttpHelper getInstance(Context context) {
        if (mOkHttpHelperInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (mOkHttpHelperInstance == null) {
                    mOkHttpHelperInstance = new OkHttpHelper(context);
                }
            }
        }
        return mOkHttpHelperInstance;
    }

    /**
     * Shared path for all non-download calls: it checks connectivity, signals the callback,
     * enqueues the call, then decodes the body by the callback's declared type.
     */
    private void request(final Request request, final BaseCallback callback) {
        // When offline it only shows a toast and returns, so no callback method runs, not even
        // onRequestBefore.
        if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
            ToastUtil.showShortToast(MyApplication.getInstance(), mContext.getString(R.string.network_disable));
            return;
        }

        // Runs on the caller's thread before enqueue, so it always precedes any result posted
        // later to the main thread.
        callback.onRequestBefore();
        Call call = mClientInstance.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(request, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so nothing can read
                    // the body after this.
                    String strResult = response.body().string();
                    // A callback typed on String gets the raw text. Any other type is parsed by
                    // Gson, and a parse failure is reported through onError together with the
                    // successful response.
                    if (callback.mType == String.class) {
                        callbackSuccess(response, strResult, callback);
                    } else {
                        try {
                            Object value = mGson.fromJson(strResult, callback.mType);
                            callbackSuccess(response, value, callback);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            callbackError(response, callback, e);
                        }
                    }
                } else {
                    // For a non-2xx status the HTTP reason phrase becomes the error message, so a
                    // 404 with "Not Found" shows that text as a toast. The body is closed here,
                    // and the runnable posted for the error later reads only the status code.
                    callbackError(response, callback, new Exception(response.message()));
                    response.close();
                }
            }
        });
    }

    /**
     * Defers onSuccess to the main thread. obj is the String, the Gson-parsed object, or for
     * downloads the Response itself.
     */
    private void callbackSuccess(final Response response, final Object obj, final BaseCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj);
            }
        });
    }

    /**
     * Logs the message and shows it as a toast when it is not empty, then passes onError the
     * status code taken from response, so response must not be null.
     */
    private void callbackError(final Response response, final BaseCallback callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String errMsg = e.getMessage();
                Log.e(TAG, "onError message ->" + errMsg);

                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showShortToast(MyApplication.getInstance(), errMsg);
                }
                callback.onError(response, response.code(), e);
            }
        });
    }

    /**
     * Used for transport failures, where no response exists. An empty message falls back to a
     * fixed toast text, and onFailure then gets the original request.
     */
    private void callbackFailure(final Request request, final BaseCallback callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String errMsg = e.getMessage();
                Log.e(TAG, "onFailure message ->" + errMsg);

                if (TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showShortToast(MyApplication.getInstance(), "访问服务器失败！");
                } else {
                    ToastUtil.showShortToast(MyApplication.getInstance(), errMsg);
                }
                callback.onFailure(request, e);
            }
        });
    }

    /**
     * The shorter get overloads fill the tag with the URL and the headers with defaults. They all
     * end in the five-argument get, which builds and enqueues the request.
     */
    public void get(String url, BaseCallback callBack) {
        get(url, url, callBack);
    }

    public void get(String url, String tag, BaseCallback callBack) {
        get(url, tag, null, callBack);
    }

    public void get(String url, Map<String, String> params, BaseCallback callBack) {
        get(url, url, params, callBack);
    }

    /**
     * Passes the caller's headers unchanged, so none of the default time-zone or locale headers
     * are added on this path.
     */
    public void get(String url, Map<String, String> params, Map<String, String> headers, BaseCallback callBack) {
        get(url, url, params, headers, callBack);
    }

    /**
     * Adds the content type, time-zone and locale headers, with localeCode and Accept-Language
     * both taken from getLocaleCode. It then builds a GET whose params go into the query string.
     */
    public void get(String url, String tag, Map<String, String> params, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-Type", "application/json");
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        get(url, tag, params, headers, callBack);
    }

    /**
     * Builds a GET with the same time-zone and locale headers but no content type. It runs through
     * enqueueDownload rather than request, so the raw Response reaches the callback.
     */
    public void downloadFile(String url, String tag, Map<String, String> params, BaseCallback<Response> callBack) {
        Request request = buildDownloadRequest(url, tag, params);
        enqueueDownload(request, callBack);
    }

    private Request buildDownloadRequest(String url, String tag, Map<String, String> params) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        return buildRequest(url, tag, params, headers, HttpMethodType.GET);
    }

    /**
     * Differs from request in two ways. An offline device is reported through callbackFailure, so
     * onFailure runs, and a successful response is passed on without its body being read or
     * parsed.
     */
    private void enqueueDownload(final Request request, final BaseCallback<Response> callback) {
        if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
            callbackFailure(request, callback, new IOException(mContext.getString(R.string.network_disable)));
            return;
        }

        callback.onRequestBefore();
        Call call = mClientInstance.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(request, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The same Response is both the response and the result argument, and its body
                    // is left open for the callback to read.
                    callbackSuccess(response, response, callback);
                } else {
                    // A non-2xx status becomes an IOException whose message is "HTTP " plus the
                    // code, such as "HTTP 500", which is also the toast text.
                    callbackError(response, callback, new IOException("HTTP " + response.code()));
                    response.close();
                }
            }
        });
    }

    /**
     * Every map-based GET ends here. buildRequest attaches the headers, appends the query and sets
     * the tag.
     */
    public void get(String url, String tag, Map<String, String> params, Map<String, String> headers, BaseCallback callBack) {
        Request request = buildRequest(url, tag, params, headers, HttpMethodType.GET);
        request(request, callBack);
    }

    /**
     * Authenticated GET: the token comes from preferences under the key token and is empty when
     * absent. params is a prebuilt string appended to the URL as it stands.
     */
    public void get(Context context, String url, String params, BaseCallback callBack) {
        Request.Builder builder = new Request.Builder();

        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }

        if (!TextUtils.isEmpty(params)) {
            url = url + params;
        }
        Log.i(TAG, "url-> " + url);

        builder.url(url);
        builder.get();
        // The tag is the full URL including any appended params, so cancel must be given that
        // exact string.
        builder.tag(url);
        Request request = builder.build();
        request(request, callBack);
    }

    /**
     * Same as the String variant, except that buildRequestUrl turns the map into '&key=value'
     * pairs before they are appended.
     */
    public void get(Context context, String url, Map<String, String> params, BaseCallback callBack) {
        Request.Builder builder = new Request.Builder();

        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }

        if (params != null && params.size() > 0) {
            url = url + buildRequestUrl(params);
        }
        Log.i(TAG, "url-> " + url);

        builder.url(url);
        builder.get();
        builder.tag(url);
        Request request = builder.build();
        request(request, callBack);
    }

    /**
     * Sends params as a form body with only the caller's headers, and the URL serves as the tag.
     */
    public void post(String url, Map<String, String> params, Map<String, String> headers, BaseCallback callBack) {
        Request request = buildRequest(url, url, params, headers, HttpMethodType.POST);
        request(request, callBack);
    }

    /**
     * Adds the stored token and a content-Type header, while the body is the form encoding
     * produced by buildRequestBody.
     */
    public void post(Context context, String url, Map<String, String> params, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("content-Type", "application/json");
        Request request = buildRequest(url, url, params, headers, HttpMethodType.POST);
        request(request, callBack);
    }

    /**
     * The map holding the token and content type goes to buildRequestFile as headers. The file
     * becomes a single multipart part named file.
     */
    public void postFile(Context context, String url, File file, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        params.put("content-Type", "application/json");
        Request request = buildRequestFile(url, url, params, file);
        request(request, callback);
    }

    /**
     * Each map key becomes the form field name of its file, with the same token and content-Type
     * headers as the single-file variant.
     */
    public void postFile(Context context, String url, Map<String, File> files, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        params.put("content-Type", "application/json");
        Request request = buildRequestFile(url, url, params, files);
        request(request, callback);
    }

    /**
     * Form POST with no headers at all, and the URL doubles as the tag.
     */
    public void post(String url, Map<String, String> params, BaseCallback callBack) {
        Request request = buildRequest(url, params, HttpMethodType.POST);
        request(request, callBack);
    }

    /**
     * Posts a raw JSON string with time-zone and locale headers but no token. The JSON calls in
     * APIAction come through here.
     */
    public void post(String url, String json, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-Type", "application/json");
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        Request request = buildRequest(url, url, json, headers, HttpMethodType.POST);
        request(request, callBack);
    }

    /**
     * Same as the tokenless JSON post, plus the token header read from preferences.
     */
    public void post(Context context, String url, String json, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("content-Type", "application/json");
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        Request request = buildRequest(url, url, json, headers, HttpMethodType.POST);
        request(request, callBack);
    }

    /**
     * Sends the JSON string as a PUT body, with the same token, time-zone and locale headers as
     * the authenticated post.
     */
    public void put(Context context, String url, String json, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("content-Type", "application/json");
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        Request request = buildRequest(url, url, json, headers, HttpMethodType.PUT);
        request(request, callBack);
    }

    /**
     * DELETE with a JSON body, using the same headers as the authenticated post and put.
     */
    public void delete(Context context, String url, String json, BaseCallback callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", PreferenceUtils.getPrefString(context, "token", ""));
        headers.put("content-Type", "application/json");
        headers.put("Time-Zone", TimeZone.getDefault().getID());
        headers.put("localeCode", getLocaleCode());
        headers.put("Accept-Language", getLocaleCode());
        Request request = buildRequest(url, url, json, headers, HttpMethodType.DELETE);
        request(request, callBack);
    }

    enum HttpMethodType {
        GET,
        POST,
        PUT,
        DELETE
    }

    private Request buildRequest(String url, Map<String, String> params, HttpMethodType methodType) {
        return buildRequest(url, url, params, methodType);
    }

    private Request buildRequest(String url, String tag, Map<String, String> params, HttpMethodType methodType) {
        return buildRequest(url, tag, params, null, methodType);
    }

    /**
     * Map-based builder: GET puts params in the query string and POST puts them in a form body,
     * and the callers here pass only these two types. The tag is stored on the request so cancel
     * can find it.
     */
    private Request buildRequest(String url, String tag, Map<String, String> params, Map<String, String> headers, HttpMethodType methodType) {
        Log.i(TAG, "url-> " + url);
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }

        if (methodType == HttpMethodType.GET) {
            if (params != null && params.size() > 0) {
                url = url + buildRequestUrl(params);
            }
            builder.url(url);
            builder.get();
        } else if (methodType == HttpMethodType.POST) {
            builder.url(url);
            RequestBody body = buildRequestBody(params);
            builder.post(body);
        }
        builder.tag(tag);
        Request request = builder.build();

        return request;
    }

    /**
     * String-body builder used by the JSON post, put and delete. The body is sent with media type
     * application/json in UTF-8.
     */
    private Request buildRequest(String url, String tag, String params, Map<String, String> headers, HttpMethodType methodType) {
        Log.i(TAG, "url-> " + url);
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }

        // the raw body may hold credentials, so only its size is logged
        Log.i(TAG, "raw-> " + (params == null ? 0 : params.length()) + " chars");
        builder.url(url);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);

        builder.post(body);

        // The last builder call decides the verb, so PUT and DELETE replace the POST set just
        // above while keeping the same body.
        if (methodType == HttpMethodType.POST) {
            builder.post(body);
        } else if (methodType == HttpMethodType.PUT) {
            builder.put(body);
        } else if (methodType == HttpMethodType.DELETE) {
            builder.delete(body);
        }
        builder.tag(tag);
        Request request = builder.build();
        return request;
    }

    /**
     * Adds each entry to a form body and, for the log only, builds a '&key=value' string of the
     * same entries. A null map yields an empty form body.
     */
    private RequestBody buildRequestBody(Map<String, String> params) {
        StringBuilder json = new StringBuilder();
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
                json.append("&");
                json.append(entry.getKey() + "=" + entry.getValue());
            }
        }
        Log.i(TAG, "params->" + json.toString());
        return builder.build();
    }

    private Request buildRequestFile(String url, String tag, Map<String, String> headers, File file) {
        Log.i(TAG, "url-> " + url);
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }
        builder.url(url);
        RequestBody body = buildRequestBodyFile(file);
        builder.post(body);
        builder.tag(tag);
        Request request = builder.build();
        return request;
    }

    private Request buildRequestFile(String url, String tag, Map<String, String> headers, Map<String, File> files) {
        Log.i(TAG, "url-> " + url);
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            buildRequestHeaders(headers, builder);
        }
        builder.url(url);
        RequestBody body = buildRequestBodyFile(files);
        builder.post(body);
        builder.tag(tag);
        Request request = builder.build();
        return request;
    }

    /**
     * Builds one part with field name file, the file's own name as the filename and an
     * octet-stream media type.
     */
    private RequestBody buildRequestBodyFile(File file) {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return body;
    }

    private RequestBody buildRequestBodyFile(Map<String, File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
        }
        MultipartBody body = builder.build();

        return body;
    }

    /**
     * Writes each entry as '&key=value' with no encoding, in the map's iteration order, so {v=3,
     * os=a} in a HashMap may give '&os=a&v=3'. The result only forms a valid query after a URL
     * that already ends in '?'. A null map gives an empty string.
     */
    public static String buildRequestUrl(Map<String, String> params) {
        StringBuilder json = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.append("&");
                json.append(entry.getKey() + "=" + entry.getValue());
            }
        }
        Log.i(TAG, "params->" + json.toString());
        return json.toString();
    }

    private void buildRequestHeaders(Map<String, String> headers, Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
                // the session token is kept out of the log
                Log.i(TAG, "headers->" + entry.getKey() + "=" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
            }
        }
    }

    /**
     * Finds calls whose tag equals the given string, which by default is the URL they were built
     * with. A null tag does nothing.
     */
    public void cancel(String tag) {
        if (tag == null) return;
        //这种方法对于queued和running状态的请求都适用。
        synchronized (mClientInstance.dispatcher().getClass()) {
            for (Call call : mClientInstance.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : mClientInstance.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Maps the app's current locale to the code sent in localeCode and Accept-Language. Chinese
     * gives zh-CN for country CN and zh-TW otherwise, so zh_HK gives zh-TW. Spanish, Russian,
     * Portuguese and German each map to one fixed region, so pt_BR gives pt-PT, and any other
     * language, such as French, gives en-US.
     */
    public String getLocaleCode() {
        Locale locale = LanguageUtil.getCurrentLocale(mContext);
        String language = locale.getLanguage();
        if (language.startsWith("zh")) {
            if (locale.getCountry().equals("CN")) {
                return "zh-CN";
            } else {
                return "zh-TW";
            }
        }
        if (language.startsWith("es")) {
            return "es-ES";
        }
        if (language.startsWith("ru")) {
            return "ru-RU";
        }
        if (language.startsWith("pt")) {
            return "pt-PT";
        }
        if (language.startsWith("de")) {
            return "de-DE";
        }
        return "en-US";
    }

}
