/*
 * Reads one key of a JSON object as either an array or an object and passes each object found to a
 * callback through JsonHandler.dispatch.
 */
package com.jaltelor.xf.util.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 判断key对应的值是数组还是对象：数组逐个元素回调，对象回调一次，key不存在不回调
 */
public class JudgeIsJsonArray {

    public static void judge(JSONObject jsonObject, String key, OnJudged onJudged) throws JSONException {
        if (!jsonObject.has(key)) return;
        // getString returns the value as text, which is parsed again so that an array can be told
        // apart from an object; a plain string or number is ignored because dispatch returns
        // false.
        JsonHandler.dispatch(new JSONTokener(jsonObject.getString(key)).nextValue(), onJudged::judged);
    }

    public interface OnJudged {
        void judged(JSONObject jsonObject) throws JSONException;
    }
}
