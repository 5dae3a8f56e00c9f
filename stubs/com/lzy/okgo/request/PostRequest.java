// Stand-in for OkGo's PostRequest (com.lzy.okgo, not served): a raw body given by upRequestBody,
// else multipart when a File param is present or isMultipart(true), else form-urlencoded.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private boolean multipart;
    private RequestBody requestBody;

    public PostRequest(String url) { super(url); }

    public PostRequest<T> isMultipart(boolean isMultipart) { multipart = isMultipart; return this; }

    public PostRequest<T> upRequestBody(RequestBody body) { requestBody = body; return this; }

    @Override
    protected okhttp3.Request.Builder newBuilder(HttpUrl httpUrl) {
        RequestBody body = requestBody;
        if (body == null && (multipart || !params.fileParamsMap.isEmpty())) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) mb.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                mb.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), f));
            }
            body = mb.build();
        } else if (body == null) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) fb.add(e.getKey(), e.getValue());
            body = fb.build();
        }
        return new okhttp3.Request.Builder().url(httpUrl).post(body);
    }
}
