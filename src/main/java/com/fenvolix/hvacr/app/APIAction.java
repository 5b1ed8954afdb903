/*
 * Turns each account and update operation of the app into a request to one server, passed to
 * OkHttpHelper. Each method joins SERVER_URL with its path constant and picks the OkHttpHelper
 * overload that fixes the body format and headers. The two code requests send the map as a form
 * body. The register, login and password calls serialize it to JSON with fastjson. Account info is
 * a GET that carries the stored token, and the update calls also use GET. Results arrive only
 * through the callback passed in.
 */
package com.fenvolix.hvacr.app;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.priteren.core.network.okhttp.BaseCallback;

import java.util.Map;

import okhttp3.Response;

public class APIAction {

    private static final String TAG = "APIAction";

    /**
     * Read once when the class loads, and the hvacr.server.url system property overrides the
     * built-in default. Every path below starts with a slash and is appended directly, so the
     * value must not end with one.
     */
    private static final String SERVER_URL = System.getProperty("hvacr.server.url", "https://api.hvacr-cloud.example");

    /**
     * Each path ends in '?' so that query text from OkHttpHelper.buildRequestUrl, which starts
     * with '&', can follow directly. For example, version/check with {version=3} gives
     * /api/mobile/version/check?&version=3.
     */
    public static final String GET_PHONE_CODE_URL = "/api/mobile/send-sms?";
    public static final String GET_EMAIL_CODE_URL = "/api/mobile/send-email?";
    public static final String REGISTER_URL = "/api/mobile/register?";
    public static final String LOGIN_BY_PASSWORD_URL = "/api/mobile/login/password?";
    public static final String LOGIN_BY_SMS_CODE_URL = "/api/mobile/login/sms?";
    public static final String LOGIN_BY_EMAIL_CODE_URL = "/api/mobile/login/email?";
    public static final String RESET_PASSWORD_URL = "/api/mobile/reset-password?";
    public static final String CHANGE_PASSWORD_URL = "/api/mobile/change-password?";
    public static final String ACCOUNT_INFO_URL = "/api/mobile/user/info?";
    public static final String GET_UPDATE_PACKAGE_INFO_URL = "/api/mobile/version/check?";
    public static final String GET_UPDATE_PACKAGE_URL = "/api/mobile/version/download/";

    public APIAction() {
    }

    /**
     * 获取手机验证码
     */
    public static void getPhoneCode(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + GET_PHONE_CODE_URL, jsonObject, callback);
    }

    /**
     * 获取邮箱验证码
     */
    public static void getEmailCode(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + GET_EMAIL_CODE_URL, jsonObject, callback);
    }

    /**
     * 注册账号
     */
    public static void registerAccount(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        // Uses the String overload of post, so the map becomes a JSON object body with time-zone
        // and locale headers, unlike the form body sent by the two code requests above.
        httpHelper.post(SERVER_URL + REGISTER_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 登录APP（密码登录）
     */
    public static void loginByPassword(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + LOGIN_BY_PASSWORD_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 登录APP（手机验证码登录）
     */
    public static void loginBySMSCode(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + LOGIN_BY_SMS_CODE_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 登录APP（邮箱验证码登录）
     */
    public static void loginByEmailCode(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + LOGIN_BY_EMAIL_CODE_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + RESET_PASSWORD_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 更改密码
     */
    public static void changePassword(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.post(SERVER_URL + CHANGE_PASSWORD_URL, JSON.toJSONString(jsonObject), callback);
    }

    /**
     * 获取用户信息
     */
    public static void getAccountInfo(Context context, OkHttpHelper httpHelper, BaseCallback<String> callback) {
        // The empty params string leaves the URL unchanged. This overload adds the token stored in
        // preferences as a header, which no other call in this class does.
        httpHelper.get(context, SERVER_URL + ACCOUNT_INFO_URL, "", callback);
    }

    /**
     * 获取更新包信息
     */
    public static void getUpdatePackageInfo(OkHttpHelper httpHelper, Map<String, String> jsonObject, BaseCallback<String> callback) {
        httpHelper.get(SERVER_URL + GET_UPDATE_PACKAGE_INFO_URL, jsonObject, callback);
    }

    /**
     * 下载更新包
     */
    public static void getUpdatePackage(OkHttpHelper httpHelper, long id, BaseCallback<Response> callback) {
        // The id becomes the last path segment, so id 42 gives .../version/download/42. The same
        // URL is used as the tag, so cancel with this URL stops the download, and the callback
        // receives the unread Response.
        String url = SERVER_URL + GET_UPDATE_PACKAGE_URL + id;
        httpHelper.downloadFile(url, url, null, callback);
    }

}
