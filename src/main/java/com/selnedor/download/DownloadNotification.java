/*
 * Drives one Android notification for download progress. Every constructor ends in the
 * six-argument one, which builds a single NotificationCompat builder with the icon, title and
 * text. Later calls change that builder and repost it under the same notification id, so each post
 * replaces the previous one. On Android O and later each post first fetches the system
 * NotificationManager and registers a channel under the stored channel id, while earlier versions
 * post through NotificationManagerCompat. Nothing appears until show, updateProgress, updateText
 * or setContentIntent is called.
 */
package com.selnedor.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class DownloadNotification extends ContextWrapper {
    private NotificationManager notificationManager;
    private NotificationManagerCompat compatManager;
    private NotificationCompat.Builder builder;
    private int smallIcon;
    private String title;
    private String text;
    /**
     * Both defaults are overwritten by the main constructor, which every constructor reaches.
     */
    private int notificationId=1;
    private String channelId = "1";

    public DownloadNotification(Context base, int smallIcon, String title, String text) {
        this(base,1,null,smallIcon,title,text);
    }

    public DownloadNotification(Context base, int notificationId, int smallIcon, String title, String text) {
        this(base,notificationId,null,smallIcon,title,text);
    }

    public DownloadNotification(Context base, int notificationId, String channelId, int smallIcon, String title, String text) {
        super(base);
        this.notificationId = notificationId;

        // Without a channel id the notification id is reused as text, so id 3 gives channel "3".
        if (channelId == null) channelId = this.notificationId + "";
        this.channelId = channelId;
        this.smallIcon = smallIcon;
        this.title = title;
        this.text = text;
        setupBuilder();
    }

    /**
     * A negative max skips the whole update, including the new title and message; otherwise
     * progress out of max is drawn as a determinate bar.
     */
    public void updateProgress(int progress, int max, String title, String msg) {
        if (builder != null) {
            // With max 0 no progress bar is shown, which is how updateText posts its text.
            if (max >= 0) {
                builder.setContentTitle(title);
                builder.setContentText(msg);
                builder.setProgress(max, progress, false);
                postNotification(builder);
            }
        }
    }

    public void updateText(String title, String msg) {
        updateProgress(0, 0, title, msg);
    }


    public void show() {
        postNotification(builder);
    }

    public void setContentIntent(Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        // The builder is kept, so the intent stays attached for later progress posts.
        builder = builder.setContentIntent(pendingIntent);
        postNotification(builder);
    }

    private void postNotification(NotificationCompat.Builder notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs before every post so the channel named by the builder exists before notify; the
            // manager field is only set here.
            initManager();
            notificationManager.notify(
                    notificationId, notification.build());
        } else {
            initCompatManager();
            compatManager.notify(
                    notificationId, notification.build());
        }
    }

    /**
     * Cancels whatever id is passed, which need not be this instance's notificationId.
     */
    public void cancelNotification(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initManager();
            notificationManager.cancel(id);
        } else {
            initCompatManager();
            compatManager.cancel(id);
        }
    }

    private void setupBuilder() {
        builder = createBuilder(getApplicationContext(),
                channelId);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(title);
        builder.setContentText(text);
    }

    private NotificationCompat.Builder createBuilder(Context context, String channelId) {
        // Also stores the builder in the field, which setupBuilder then assigns again with the
        // same object.
        builder = new NotificationCompat.Builder(context, channelId);
        return builder;
    }

    private NotificationCompat.Builder createBuilder(Context context) {
        builder = new NotificationCompat.Builder(context);
        return builder;
    }

    private void initCompatManager() {
        compatManager = NotificationManagerCompat.from(getApplicationContext());
    }

    /**
     * 通知管理器
     */
    private void initManager() {
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // 适配8.0，增加了channelId参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null until a post or cancel has run on Android O or later, and always null below O,
     * because only initManager sets it.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }
}
