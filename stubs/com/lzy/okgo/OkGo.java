// Stand-in for OkGo (com.lzy.okgo), which is not served here: the members the app calls, doing the
// work over OkHttp 3; callbacks are posted to the main looper.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;
    private OkHttpClient client;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkGo getInstance() { return INSTANCE; }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }

    public OkGo init(Application app) { context = app; return this; }

    public Context getContext() { return context; }

    public Handler getDelivery() { return mainHandler; }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) { client = okHttpClient; return this; }

    /**
     * With no client set through setOkHttpClient, this stub falls back to a bare OkHttpClient,
     * whose cookie jar keeps nothing, so getCookieJar then throws; set a client built with a
     * CookieJarImpl first.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public CookieJarImpl getCookieJar() {
        CookieJar jar = getOkHttpClient().cookieJar();
        if (!(jar instanceof CookieJarImpl)) throw new IllegalStateException("OkGo: the OkHttpClient has no CookieJarImpl");
        return (CookieJarImpl) jar;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) { commonHeaders.put(headers); return this; }

    public HttpHeaders getCommonHeaders() { return commonHeaders; }
}
