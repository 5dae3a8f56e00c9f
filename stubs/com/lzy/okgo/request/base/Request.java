// Stand-in for OkGo's request base (com.lzy.okgo, not served): the fluent chain the app calls and
// execute(), which runs the call on OkHttp's dispatcher and posts the callback to the main looper.
// Common headers are added to each request; a non-2xx answer goes to onError. Under
// REQUEST_FAILED_READ_CACHE a good text body is kept in SharedPreferences "okgo_cache" under the
// cache key (default: the request URL) and answers through onCacheSuccess when the request fails.
package com.lzy.okgo.request.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) { this.url = url; }

    protected abstract okhttp3.Request.Builder newBuilder(HttpUrl httpUrl);

    public R tag(Object tag) { this.tag = tag; return (R) this; }

    public R cacheKey(String key) { cacheKey = key; return (R) this; }

    public R cacheMode(CacheMode mode) { cacheMode = mode; return (R) this; }

    public R params(HttpParams p) { params.put(p); return (R) this; }

    public R params(String key, String value) { params.put(key, value); return (R) this; }

    public R params(String key, int value) { params.put(key, value); return (R) this; }

    public R params(String key, long value) { params.put(key, String.valueOf(value)); return (R) this; }

    public R params(String key, boolean value) { params.put(key, String.valueOf(value)); return (R) this; }

    public R params(String key, File file) { params.put(key, file); return (R) this; }

    public void execute(final AbsCallback<T> callback) {
        final okhttp3.Request request;
        try {
            HttpUrl httpUrl = HttpUrl.get(url);
            okhttp3.Request.Builder b = newBuilder(httpUrl);
            for (Map.Entry<String, String> h : OkGo.getInstance().getCommonHeaders().copy().entrySet()) b.header(h.getKey(), h.getValue());
            if (tag != null) b.tag(tag);
            request = b.build();
        } catch (RuntimeException e) {
            fail(callback, -1, e);
            return;
        }
        if (cacheKey == null) cacheKey = request.url().toString();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { fail(callback, -1, e); }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try (okhttp3.Response r = raw) {
                    // Every non-2xx code goes to onError here, while OkGo itself raises an error
                    // only for 404 and for codes of 500 and up, and passes other codes through
                    // convertResponse.
                    if (!r.isSuccessful()) {
                        fail(callback, code, new IOException("HTTP " + code + " " + r.message() + " for " + request.url()));
                        return;
                    }
                    final T body = callback.convertResponse(r);
                    if (body instanceof String) writeCache((String) body);
                    post(() -> callback.onSuccess(new Response<>(body, code, null)));
                } catch (Throwable e) {
                    fail(callback, code, e);
                }
            }
        });
    }

    private void fail(final AbsCallback<T> callback, final int code, final Throwable e) {
        // Only text bodies are cached or read back here, while OkGo's own cache stores any
        // serializable body, whatever the callback type.
        final String cached = callback instanceof StringCallback ? readCache() : null;
        if (cached != null) post(() -> callback.onCacheSuccess(new Response<>((T) cached, code, null)));
        else post(() -> callback.onError(new Response<>(null, code, e)));
    }

    private void post(Runnable r) { OkGo.getInstance().getDelivery().post(r); }

    private SharedPreferences cachePrefs() {
        Context c = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cacheKey != null ? OkGo.getInstance().getContext() : null;
        return c == null ? null : c.getSharedPreferences("okgo_cache", Context.MODE_PRIVATE);
    }

    private void writeCache(String body) {
        SharedPreferences sp = cachePrefs();
        if (sp != null) sp.edit().putString(cacheKey, body).apply();
    }

    private String readCache() {
        SharedPreferences sp = cachePrefs();
        return sp == null ? null : sp.getString(cacheKey, null);
    }
}
