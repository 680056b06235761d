/*
 * Posts a status-bar notification for a received message. notify drops the call when the title or
 * content is null or empty, and takes sound, vibration and lights from fixed private switches. It
 * then attaches a PendingIntent that opens either the message detail screen or the main tab screen
 * with the message's content URI. The message id doubles as the notification id, so a second
 * notify with the same id replaces the first.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.dao.HaierProvider;
import com.galdarix.internet.conditioner.v2.app.ui.MainTabHostActivity;
import com.galdarix.internet.conditioner.v2.app.ui.MessageInfoActivity;

public class Notifier {

    private static final String TAG = "Notifier";

    // 通知点击后打开的页面类型，0：消息详情；其他：首页
    public static int NOTIFY_TYPE_0 = 0;
    public static int NOTIFY_TYPE_1 = 1;

    private Context context;

    private SharedPreferencesUtil spUtil;
    private NotificationManager notificationManager;

    public Notifier(Context ctx) {

        context = ctx;
        spUtil = SharedPreferencesUtil.getInstance(ctx);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shown time is the clock at posting; notificationTime is only logged. notifyerId is cast
     * to int for the notification id, so ids past Integer.MAX_VALUE wrap, e.g. 2^32 + 5 becomes 5.
     */
    public void notify(String notificationTitle, String notificationContent, String notificationTime, long notifyerId, int notifyType) {

        if (notificationTitle == null || notificationTitle.length() <= 0) return;
        if (notificationContent == null || notificationContent.length() <= 0) return;

        Log.d(TAG, "notify()...");
        Log.d(TAG, "notificationTitle=" + notificationTitle);
        Log.d(TAG, "notificationContent=" + notificationContent);
        Log.d(TAG, "notificationTime=" + notificationTime);
        Log.d(TAG, "notifyerId=" + notifyerId);

        if (!isNotificationEnabled()) {

            Log.w(TAG, "Notificaitons disabled.");
            return;
        }

        Notification notification = new Notification();
        notification.icon = getNotificationIcon();
        // defaults is a bit mask: with the current switches (sound on, vibrate off) it ends as
        // DEFAULT_LIGHTS | DEFAULT_SOUND.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (isNotificationSoundEnabled()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isNotificationVibrateEnabled()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = notificationContent;

        Intent intentNotification = new Intent();
        // notifyType 0 opens MessageInfoActivity; any other value, e.g. 1 or 5, opens
        // MainTabHostActivity.
        intentNotification.setClass(context, notifyType == NOTIFY_TYPE_0 ? MessageInfoActivity.class
                : MainTabHostActivity.class);
        // For id 42 the data is CONTENT_URI with "/42" appended.
        intentNotification.setData(ContentUris.withAppendedId(HaierProvider.Message.CONTENT_URI, notifyerId));
        // With request code 0 for every call, the data URI is what keeps each message's
        // PendingIntent distinct, because intent data is part of intent matching;
        // FLAG_UPDATE_CURRENT refreshes extras on a match.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentNotification,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, notificationTitle, notificationContent, contentIntent);
        // 发送通知
        notificationManager.notify((int) notifyerId, notification);
    }

    private int getNotificationIcon() {

        return R.drawable.ic_launcher;
    }

    private boolean isNotificationEnabled() {

        return true;
    }

    private boolean isNotificationToastEnabled() {

        return false;
    }

    private boolean isNotificationSoundEnabled() {

        return true;
    }

    private boolean isNotificationVibrateEnabled() {

        return false;
    }
}
