/*
 * Turns an alarm broadcast into a notification while the app is not in the foreground. It builds
 * an intent for LandingActivity carrying an activityScheduled extra and wraps it in a one-shot
 * pending intent. It then posts the notification with vibration, a sound from the app's raw
 * resources, lights and the notification strings. When the app is in the foreground the broadcast
 * is ignored.
 */
package com.calnorix.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.calnorix.R;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.toReorganize.LandingActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppLifecycleCallback.getInstance().isForeground()) {
            Resources res = context.getResources();
            Intent resultIntent = new Intent(context, LandingActivity.class);
            resultIntent.putExtra("activityScheduled", true);
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_stat_action_notification)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.skype_ring))
                    .setLights(0xFF00B9BD, 500, 1500)
                    .setAutoCancel(true)
                    .setTicker(res.getString(R.string.notification))
                    .setContentTitle(res.getString(R.string.notification))
                    .setContentText(res.getString(R.string.notification_subtitle))
                    .setContentIntent(PendingIntent.getActivity(
                            context, 43981, resultIntent, PendingIntent.FLAG_ONE_SHOT));


            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means a later alarm replaces a notification that is still shown instead
            // of adding a second one.
            mNotificationManager.notify(2748, mBuilder.build());
        }
    }

}
