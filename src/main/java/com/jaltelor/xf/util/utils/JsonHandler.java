/*
 * Parses a JSON string and hands each object to a callback: once for a top-level object, or once
 * per element for an array. handler() does the parsing and logging. The static dispatch is shared
 * with JudgeIsJsonArray, which parses a nested value and reuses it.
 */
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
            // A null input is parsed as empty text, which makes nextValue throw, so it ends in the
            // catch.
            Object json = new JSONTokener(mJson == null ? "" : mJson).nextValue();
            if (!dispatch(json, mOnJsonHandler)) {
                LogUtils.e("JsonHandler-------------不是json对象或数组：" + mJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("JsonHandler-------------出错" + e.getMessage());
        }
    }

    /**
     * 数组逐个元素回调，对象回调一次；都不是时不回调并返回false
     */
    static boolean dispatch(Object json, OnJsonHandler onJsonHandler) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an element that is not an object, which stops the loop;
                // callbacks already made are not undone.
                onJsonHandler.handler(array.getJSONObject(i));
            }
            return true;
        }
        if (json instanceof JSONObject) {
            onJsonHandler.handler((JSONObject) json);
            return true;
        }
        return false;
    }

    public interface OnJsonHandler {
        /**
         * A callback may throw JSONException. When called through handler() the exception is
         * caught and logged; when called through dispatch it propagates to the caller.
         */
        void handler(JSONObject jsonObject) throws JSONException;
    }
}
