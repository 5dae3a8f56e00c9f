// Stand-in for Bugly's CrashReport (com.tencent.bugly). The real SDK is served, but its init throws
// under Robolectric and it only sends reports to its vendor's server; this one keeps the values it
// is given in static fields and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stores the given app id, debug flag and user id; sends nothing.
 */
public class CrashReport {
    private static String appId, userId;
    private static boolean debug;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        debug = isDebug;
    }

    public static synchronized void setUserId(Context context, String userId) { CrashReport.userId = userId; }
}
