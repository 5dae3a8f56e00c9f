/*
 * Receives HMS push callbacks by extending HmsMessageService and logs each one. A new token is
 * rebroadcast inside the app under the action "action.hwpush.updateUI" with the extra
 * "device_token", so a registered receiver can pick it up. An incoming message with a non-empty
 * data payload is passed on to startNewJobProcess.
 */
package com.jaltelor.xf.hwpush;

import android.content.Intent;
import android.text.TextUtils;

import com.jaltelor.xf.util.utils.LogUtils;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * 华为推送消息服务
 */
public class HuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtils.e("华为推送-----------获取新Token：" + s);

        // TextUtils.isEmpty is true for both null and "", so neither sends a broadcast, though the
        // log line above still records it.
        if (!TextUtils.isEmpty(s)) {
            Intent intent = new Intent();
            //广播
            intent.setAction("action.hwpush.updateUI");
            intent.putExtra("device_token", s);
            sendBroadcast(intent);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogUtils.e("华为推送-----------onMessageReceived：" + message.getData());

        // getData returns the payload as a string, and only a non-empty one goes on for
        // processing.
        if (message.getData().length() > 0) {
            startNewJobProcess();
        }
        message.getNotification();

    }

    private void startNewJobProcess() {

    }

    private void processNow() {

    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
        LogUtils.e("华为推送-----------onMessageSent：" + messageId);
    }


    @Override
    public void onSendError(String messageId, Exception exception) {
        super.onSendError(messageId, exception);

        LogUtils.e("华为推送-----------onSendError-----" + "内容：" + messageId + "------e:" + exception.getMessage());

    }
}
