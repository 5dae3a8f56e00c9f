/*
 * Copies OkGo's cookies for MyConfig.BASE_URL into SPUtils("my_cookie") as a single "name=value;
 * ..." string together with the URL. getCookieMap and getSharedPreferencesUrl read that copy back,
 * for use outside OkGo. setCookie also turns the XSRF-REQUEST-TOKEN cookie into the common
 * X-XSRF-TOKEN header. Each save replaces the whole stored string, so an empty cookie store wipes
 * the previous copy.
 */
package com.jaltelor.xf.util.utils;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * OkGo的cookie与WebView之间的桥梁：把cookie罐中BASE_URL的cookie复制到SPUtils("my_cookie")，
 * 供WebView的CookieManager读取；并把XSRF-REQUEST-TOKEN设为公共请求头X-XSRF-TOKEN
 * 存储格式："url" -> 所属地址，"cookies" -> "name1=value1; name2=value2"
 */
public class CookieHelper {
    private static final String SP_NAME = "my_cookie";
    private static final String KEY_URL = "url";
    private static final String KEY_COOKIES = "cookies";
    private static final String XSRF_COOKIE = "XSRF-REQUEST-TOKEN";

    /**
     * 登录成功后把cookie存入本地
     */
    public static void loginSuccessAddCookies() {
        saveCookies(getBaseUrlCookies());
    }

    /**
     * 获取防伪cookie后：保存cookie并设置X-XSRF-TOKEN请求头
     */
    public static void setCookie() {
        List<Cookie> cookies = getBaseUrlCookies();
        saveCookies(cookies);
        for (Cookie cookie : cookies) {
            // Only the first matching cookie is used. The header is added to OkGo's common
            // headers, so every later request sends it.
            if (cookie.name().equals(XSRF_COOKIE)) {
                HttpHeaders headers = new HttpHeaders();
                headers.put("X-XSRF-TOKEN", cookie.value());
                OkGo.getInstance().addCommonHeaders(headers);
                LogUtils.e("cookie-----------设置X-XSRF-TOKEN请求头");
                return;
            }
        }
        LogUtils.e("cookie-----------未找到" + XSRF_COOKIE);
    }

    /**
     * 本地保存的cookie（名称 -> 值），没有时为空Map
     */
    public static Map<String, String> getCookieMap(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        String cookies = SPUtils.getInstance(SP_NAME).getString(KEY_COOKIES, "");
        // Splits "a=1; b=2" into {a=1, b=2}, in insertion order. A pair without '=' or starting
        // with '=' is skipped. Only the first '=' divides a pair, so a value that contains '=' is
        // kept whole. An empty stored string gives an empty map.
        for (String pair : cookies.split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }

    /**
     * 本地cookie所属的地址，没有时为BASE_URL
     */
    public static String getSharedPreferencesUrl(Context context) {
        return SPUtils.getInstance(SP_NAME).getString(KEY_URL, MyConfig.BASE_URL);
    }

    private static List<Cookie> getBaseUrlCookies() {
        HttpUrl httpUrl = HttpUrl.parse(MyConfig.BASE_URL);
        // HttpUrl.parse returns null for a string it cannot parse as a URL. An empty list is
        // returned instead, so callers save an empty cookie string.
        if (httpUrl == null) {
            LogUtils.e("cookie-----------BASE_URL无效：" + MyConfig.BASE_URL);
            return new java.util.ArrayList<>();
        }
        return OkGo.getInstance().getCookieJar().getCookieStore().getCookie(httpUrl);
    }

    private static void saveCookies(List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(cookie.name()).append('=').append(cookie.value());
        }
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        // The true argument tells SPUtils to write with commit, synchronously, so a read right
        // after this call sees the new values.
        sp.put(KEY_URL, MyConfig.BASE_URL, true);
        sp.put(KEY_COOKIES, sb.toString(), true);
        LogUtils.e("cookie-----------保存cookie数量：" + cookies.size());
    }
}
