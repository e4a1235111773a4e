/*
 * The provider and its update service share buildViews, whose button starts HomeActivity in a new,
 * cleared task with the extra isBarcodeWidget = 1. onUpdate applies the views to the IDs it is
 * given, while UpdateService applies them to every instance of this provider and stops itself.
 */
package com.lib.valneria;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Home-screen widget: its button opens the e-invoice barcode scan through HomeActivity.
 */
public class Widget2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    public static RemoteViews buildViews(Context context) {
        Intent it = new Intent(context, HomeActivity.class);
        it.putExtra("isBarcodeWidget", 1);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget and
        // refreshes its extras each time.
        views.setOnClickPendingIntent(R.id.widget_barcode,
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Redraws every placed widget, then stops.
     */
    public static class UpdateService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            AppWidgetManager.getInstance(this)
                    .updateAppWidget(new ComponentName(this, Widget2.class), buildViews(this));
            // Stopping by startId ends the service only if no later start has arrived;
            // START_NOT_STICKY keeps it from being restarted after it is killed.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
