/*
 * Schedules one start alarm per upcoming match and turns each alarm into a notification when it
 * fires. RefreshAlarms reads only the cached matches. Each PendingIntent uses the match id as its
 * request code, so calling it again updates the alarm set for that match instead of adding
 * another. onReceive runs when an alarm fires and builds the notification from the team names
 * carried in the intent.
 */
package com.bellalia.mundoindependiente.Utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalia.common.Entities.Partido;
import com.bellalia.common.Entities.Partidos;
import com.bellalia.mundoindependiente.R;

import java.text.ParseException;

/**
 * One alarm at the start of each match that has not started, its request code the match id, so
 * that a later refresh replaces it. The alarm comes back here and notifies of the match.
 */
public class PartidosAlarmManager extends BroadcastReceiver {

    /**
     * Channel id shared by every match notification.
     */
    private static final String CHANNEL_ID = "partidos";

    public static void RefreshAlarms(Context context, Partidos partidos) throws ParseException {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A ParseException here is thrown before the loop starts, so no alarm is set at all.
        for (Partido partido : partidos.getData())
        {
            // Matches already started get no alarm, and neither do played ones, since their dates
            // are past.
            if (partido.fecha.getTime() > System.currentTimeMillis())
            {
                Intent intent = new Intent(context, PartidosAlarmManager.class);
                intent.putExtra("idPartido", partido.idPartido);
                intent.putExtra("equipo1", partido.equipo1);
                intent.putExtra("equipo2", partido.equipo2);
                // RTC_WAKEUP uses wall-clock time and wakes the device. FLAG_UPDATE_CURRENT
                // replaces the extras of an earlier alarm with the same match id, and
                // FLAG_IMMUTABLE is required on recent Android versions.
                alarmManager.set(AlarmManager.RTC_WAKEUP, partido.fecha.getTime(),
                        PendingIntent.getBroadcast(context, partido.idPartido, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Creating an existing channel again does nothing, so this is safe on every alarm.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Partidos", NotificationManager.IMPORTANCE_DEFAULT));

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Empieza " + intent.getStringExtra("equipo1") + " - " + intent.getStringExtra("equipo2"))
                .build();
        // The match id is the notification id, so a repeated alarm for the same match replaces its
        // notification.
        notificationManager.notify(intent.getIntExtra("idPartido", 0), notification);
    }
}
