/*
 * Shows an unread count as a single notification whose number the launcher can show as a badge. A
 * count of 0 or less removes that notification. Tapping the notification opens MainActivity with
 * the count in its extras. A fixed channel id and notification id mean each call replaces the
 * previous badge instead of adding one.
 */
package com.jaltelor.xf.util.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jaltelor.xf.main.MainActivity;

/**
 * 桌面角标：以带数量的通知实现，点击进入MainActivity（extras "notification"、"num"），数量为0时取消
 */
public class BadgeUtil {
    private static final String CHANNEL_ID = "unread_badge";
    private static final int NOTIFICATION_ID = 1001;

    public static void setBadgeCount(Context context, int count, int iconRes) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Zero or negative counts cancel the notification and do not post anything.
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "未读消息", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            // This runs on every call. Creating a channel that already exists does not reset the
            // user's settings for it.
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("num", count);
        // SINGLE_TOP delivers the intent to onNewIntent when MainActivity is already at the top,
        // instead of stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is reused on every call, and FLAG_UPDATE_CURRENT replaces the extras of
        // the existing PendingIntent, so the latest count is the one delivered.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("您有" + count + "条未读消息")
                .setNumber(count)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
