package com.jaltelor.xf.util.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断key对应的值是数组还是对象：数组逐个元素回调，对象回调一次，key不存在不回调
 */
public class JudgeIsJsonArray {

    public static void judge(JSONObject jsonObject, String key, OnJudged onJudged) throws JSONException {
        if (!jsonObject.has(key)) return;
        Object value = jsonObject.get(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                onJudged.judged(array.getJSONObject(i));
            }
        } else if (value instanceof JSONObject) {
            onJudged.judged((JSONObject) value);
        } else if (value instanceof String) {//值为json字符串时再解析一次
            String text = ((String) value).trim();
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) onJudged.judged(array.getJSONObject(i));
            } else if (text.startsWith("{")) {
                onJudged.judged(new JSONObject(text));
            }
        }
    }

    public interface OnJudged {
        void judged(JSONObject jsonObject) throws JSONException;
    }
}
