/*
 * Writes error-level log lines under one tag and splits long messages into pieces.
 */
package com.jaltelor.xf.util.utils;

import android.util.Log;

/**
 * 日志工具：固定TAG输出error级别日志，任意线程可调用
 */
public class LogUtils {
    public static final String TAG = "xf_log";
    private static final int MAX_LEN = 3000;// 单条日志过长时分段输出

    public static void e(String msg) {
        String text = String.valueOf(msg);
        // The i == 0 clause makes an empty message still log one empty line, and a null message
        // logs as 'null'. A 7000-char message logs as pieces of 3000, 3000 and 1000 chars.
        for (int i = 0; i < text.length() || i == 0; i += MAX_LEN) {
            Log.e(TAG, text.substring(i, Math.min(text.length(), i + MAX_LEN)));
        }
    }
}
