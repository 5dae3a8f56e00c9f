// Stand-in for OkGo's SPCookieStore (com.lzy.okgo, not served): cookies (session ones too) kept in
// SharedPreferences "okgo_cookie", one JSON entry per name|domain|path; reloaded in the
// constructor, expired ones dropped on load and on lookup.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences sp;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        sp = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            Cookie c = decode(String.valueOf(e.getValue()));
            if (c == null || c.expiresAt() <= now) ed.remove(e.getKey());
            else cookies.put(e.getKey(), c);
        }
        ed.apply();
    }

    private static String key(Cookie c) { return c.name() + "|" + c.domain() + "|" + c.path(); }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor ed = sp.edit();
        long now = System.currentTimeMillis();
        for (Cookie c : list) {
            String k = key(c);
            if (c.expiresAt() <= now) {
                cookies.remove(k);
                ed.remove(k);
            } else {
                cookies.put(k, c);
                ed.putString(k, encode(c));
            }
        }
        ed.apply();
    }

    /**
     * OkGo's SPCookieStore files cookies under the request host and returns every unexpired cookie
     * of that host. This stub keeps one entry per name|domain|path instead, and returns only the
     * cookies whose domain, path and secure flag match url through OkHttp's Cookie.matches.
     */
    @Override
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        SharedPreferences.Editor ed = sp.edit();
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().expiresAt() <= now) {
                it.remove();
                ed.remove(e.getKey());
            } else if (e.getValue().matches(url)) {
                out.add(e.getValue());
            }
        }
        ed.apply();
        return out;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        cookies.clear();
        return sp.edit().clear().commit();
    }

    private static String encode(Cookie c) {
        try {
            return new JSONObject().put("name", c.name()).put("value", c.value()).put("expiresAt", c.expiresAt())
                    .put("domain", c.domain()).put("path", c.path()).put("secure", c.secure())
                    .put("httpOnly", c.httpOnly()).put("hostOnly", c.hostOnly()).put("persistent", c.persistent()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String s) {
        try {
            JSONObject o = new JSONObject(s);
            Cookie.Builder b = new Cookie.Builder().name(o.getString("name")).value(o.getString("value")).path(o.getString("path"));
            if (o.getBoolean("hostOnly")) b.hostOnlyDomain(o.getString("domain"));
            else b.domain(o.getString("domain"));
            if (o.getBoolean("persistent")) b.expiresAt(o.getLong("expiresAt"));
            if (o.getBoolean("secure")) b.secure();
            if (o.getBoolean("httpOnly")) b.httpOnly();
            return b.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
