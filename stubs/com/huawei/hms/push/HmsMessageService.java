// Stand-in for Huawei HMS's HmsMessageService (com.huawei.hms, not served): the service whose hooks
// the push SDK calls. Nothing delivers pushes here; tests call the hooks directly.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    /** Not a bound service. */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /** Hooks for subclasses; the base takes no action. */
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
