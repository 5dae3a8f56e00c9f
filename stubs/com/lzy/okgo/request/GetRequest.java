// Stand-in for OkGo's GetRequest (com.lzy.okgo, not served): params go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) { super(url); }

    @Override
    protected okhttp3.Request.Builder newBuilder(HttpUrl httpUrl) {
        HttpUrl.Builder b = httpUrl.newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
        return new okhttp3.Request.Builder().url(b.build()).get();
    }
}
