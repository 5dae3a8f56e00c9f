// Stand-in for Huawei HMS's HmsInstanceId (com.huawei.hms, not served). There is no push service
// here, so getToken answers an empty token, as the real SDK does when the token is to come later
// through HmsMessageService.onNewToken; here none comes.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) { return INSTANCE; }

    public String getToken(String appId, String scope) {
        if (appId == null || appId.isEmpty() || scope == null || scope.isEmpty())
            throw new IllegalArgumentException("appId and scope are required");
        return "";
    }
}
