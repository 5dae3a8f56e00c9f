package com.jaltelor.xf.util.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析json字符串：数组则逐个元素回调，对象则回调一次
 */
public class JsonHandler {
    private final String mJson;
    private final OnJsonHandler mOnJsonHandler;

    public JsonHandler(String json, OnJsonHandler onJsonHandler) {
        mJson = json;
        mOnJsonHandler = onJsonHandler;
    }

    public void handler() {
        try {
            Object json = new JSONTokener(mJson == null ? "" : mJson).nextValue();
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) {
                    mOnJsonHandler.handler(array.getJSONObject(i));
                }
            } else if (json instanceof JSONObject) {
                mOnJsonHandler.handler((JSONObject) json);
            } else {
                LogUtils.e("JsonHandler-------------不是json对象或数组：" + mJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("JsonHandler-------------出错" + e.getMessage());
        }
    }

    public interface OnJsonHandler {
        void handler(JSONObject jsonObject) throws JSONException;
    }
}
