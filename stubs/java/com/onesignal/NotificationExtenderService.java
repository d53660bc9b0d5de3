/*
 * Stand-in for the OneSignal 3 push SDK (see OneSignal). Its service takes the push network's message
 * as the "json_payload" extra of an intent with the action ACTION_RECEIVE, hands the result to
 * onNotificationProcessing and, when that returns false, shows the notification. A tap on it comes
 * back here with ACTION_OPENED and reaches the app's opened handler.
 */
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public abstract class NotificationExtenderService extends Service {
    public static final String ACTION_RECEIVE = "com.onesignal.NotificationExtender";
    public static final String ACTION_OPENED = "com.onesignal.NotificationOpened";
    public static final String EXTRA_PAYLOAD = "json_payload";
    private static final String CHANNEL_ID = "pushes";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String raw = intent != null ? intent.getStringExtra(EXTRA_PAYLOAD) : null;
        if (raw != null) {
            try {
                OSNotificationPayload payload = OSNotificationPayload.fromRaw(raw);
                if (ACTION_OPENED.equals(intent.getAction())) {
                    opened(payload);
                } else {
                    OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                    result.payload = payload;
                    // Here this runs on the main thread, whereas the SDK's service calls it on a
                    // worker thread.
                    if (!onNotificationProcessing(result)) {
                        show(payload, raw);
                    }
                }
            } catch (org.json.JSONException e) {
                Log.e(OneSignal.TAG, "Not a push payload: " + e.getMessage());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only calls the opened handler; by default the SDK also brings up the app's launch activity
     * on a tap, and this stub does not.
     */
    private void opened(OSNotificationPayload payload) {
        if (OneSignal.sOpenedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = payload;
            OneSignal.sOpenedHandler.notificationOpened(result);
        }
    }

    private void show(OSNotificationPayload payload, String raw) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Pushes", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent tap = new Intent(this, getClass()).setAction(ACTION_OPENED).putExtra(EXTRA_PAYLOAD, raw);
        int id = raw.hashCode();
        builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
