// Stand-in for OkGo's CookieStore (com.lzy.okgo, not served): where CookieJarImpl keeps cookies.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    /** Keeps the cookies a response from url set; one already expired deletes its stored copy. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that match url. */
    List<Cookie> getCookie(HttpUrl url);

    boolean removeAllCookie();
}
