/*
 * Schedules a daily alarm through AlarmManager and handles it in this short-lived service.
 * startRemind and stopRemind both build the alarm intent with getAlarmIntent, so cancel matches
 * the pending intent that setRepeating registered. When the alarm fires, onStartCommand posts one
 * notification that opens HomeActivity, then stops the service.
 */
package valneria.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import java.util.Calendar;

/**
 * The daily reminder to keep the books (keyNotify): startRemind schedules it every day at 21:00,
 * stopRemind cancels it. The alarm starts this service with "notify", which posts the notification.
 */
public class RemindService extends Service {

    /**
     * Id of the notification channel created on API 26 and above; the channel is named after the
     * app.
     */
    public static final String CHANNEL = "remind";

    public static PendingIntent getAlarmIntent(Context context) {
        Intent it = new Intent(context, RemindService.class);
        it.putExtra("notify", true);
        // The request code is always 0 and the intent always the same, so every call yields a
        // matching PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getService(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startRemind(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 21);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // If 21:00 today has passed, the first alarm moves to tomorrow: started at 22:30 it first
        // fires at 21:00 the next day, while started at 20:00 it fires an hour later.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
                AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getAlarmIntent(context));
    }

    public static void stopRemind(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(context));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the notify extra, posts nothing, but the service still
        // stops below.
        if (intent != null && intent.getBooleanExtra("notify", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            // Channels exist from API 26; creating one again with an existing id is allowed, so
            // this runs on every alarm.
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, CHANNEL);
            }
            builder.setSmallIcon(R.drawable.icon_member)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.remind_text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            // The fixed id 1 makes a new reminder replace one still in the tray.
            manager.notify(1, builder.build());
        }
        // Stops after handling this start; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
