package com.android.music.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.music.R;

import java.util.Collections;

/**
 * Shows a push message as a notification: its title, text and picture. A PushJumpManager works
 * out where a tap leads (for a song it first looks the song up) and then asks for the notification.
 */
public class NotificationControl {
    private static final String CHANNEL_ID = "push";
    private static final int PUSH_NOTIFICATION_ID = 2;

    private final Context mContext;
    private final PushItem mItem;
    private final PushJumpManager mJumpManager;

    public NotificationControl(Context context, PushItem item, Bitmap picture) {
        mContext = context;
        mItem = item;
        mJumpManager = new PushJumpManager(context, this, picture);
        mJumpManager.setCurrentOperationItem(item);
        mJumpManager.queryMediaPlaybackInfo(Collections.singletonList(item));
    }

    public void showNotification(Bitmap picture) {
        mJumpManager.handleOperationJumpEvent();
        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.stat_notify_musicplayer)
                .setContentTitle(mItem.getTitle())
                .setContentText(mItem.getContent())
                .setLargeIcon(picture)
                .setContentIntent(mJumpManager.getCurrentPendingIntent())
                .setAutoCancel(true);
        nm.notify(PUSH_NOTIFICATION_ID, builder.build());
    }
}
