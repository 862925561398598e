/*
 * Tests the match screens against DataServer's tables: the squad list and how it survives a failed
 * download, the fecha selector and its cache, opening a match's detail, the front page's next
 * match box, and the alarms set for matches still to come. Tables are changed in place between
 * steps: removing one makes its download fail and editing one changes what the next sync sees.
 * Device.show marks the selected fecha with angle brackets and shows crests as their drawable
 * names in square brackets.
 */
package com.bellalia.mundoindependiente.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PartidosTest extends AppTest {

    @Test
    public void squadListsThePlayersAndKeepsThemWhenTheDownloadFails() throws Exception {
        MainActivity main = start(R.id.menu_plantel);
        assertEquals(6, rows(main, R.id.mainListView).size());
        assertEquals("1 Martín Ferreyra Arquero", rows(main, R.id.mainListView).get(0));

        // With the table gone and no file of that name in the data folder, DataServer answers 404.
        server.tables.remove("GetPlantelPorEquipo");
        shadowOf(main).clickMenuItem(R.id.menu_actualizar);
        Device.settle();

        assertEquals(main.getString(R.string.error_descarga_datos), ShadowToast.getTextOfLatestToast());
        // The error toast shows, but the six rows loaded before stay.
        assertEquals(6, rows(main, R.id.mainListView).size());
    }

    @Test
    public void tappedFechaListsItsMatchesAndIsHighlighted() throws Exception {
        MainActivity main = start(R.id.menu_torneo_local);
        ViewGroup fechas = main.findViewById(R.id.cntFechas);
        // Two fechas, and the first is selected.
        assertEquals("<1> 2", Device.show(fechas));

        ((ViewGroup) fechas.getChildAt(1)).getChildAt(0).performClick();
        Device.settle();

        assertEquals("1 <2>", Device.show(fechas));
        assertEquals(Arrays.asList("[racing] Racing 24/01 20:00 Independiente [independiente]", "[huracan] Huracán 25/01 18:00 Vélez [velez]"),
                rows(main, R.id.mainListView));

        // The first fecha's matches, synced when the screen opened, show from the cache offline.
        server.tables.remove("GetPartidosTorneoLocal");
        ((ViewGroup) fechas.getChildAt(0)).getChildAt(0).performClick();
        Device.settle();
        assertEquals("<1> 2", Device.show(fechas));
        assertEquals(2, rows(main, R.id.mainListView).size());
    }

    @Test
    public void tappedMatchOpensItsDetailWithRatingsOnlyForIndependiente() throws Exception {
        MainActivity main = start(R.id.menu_torneo_local);
        ListView partidos = main.findViewById(R.id.mainListView);

        // Row 0 is match 101, which includes Independiente, so the detail is asked to show
        // ratings.
        Device.click(partidos, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PartidoDetalle.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("idPartido", 0));
        assertTrue(intent.getBooleanExtra("showCalificaciones", false));

        Device.click(partidos, 1);
        // The default true makes this assertion fail if the extra is missing, not only if it is
        // true.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("showCalificaciones", true));
    }

    @Test
    public void nextMatchShowsAndHidesWhenEmptyOrSwitchedOff() throws Exception {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cntHoy).getVisibility());
        // The box lists one match.
        assertEquals(List.of("[racing] Racing 24/01 20:00 Independiente [independiente]"), rows(main, R.id.hoyListView));

        List<String[]> hoy = server.tables.get("GetProximoPartidoPorEquipo");
        // Index 1 is the first data row, since index 0 holds the column names; removing it leaves
        // no next match.
        String[] partido = hoy.remove(1);
        shadowOf(main).clickMenuItem(R.id.menu_portada);
        Device.settle();
        assertEquals(View.GONE, main.findViewById(R.id.cntHoy).getVisibility());

        hoy.add(partido);
        // The row is back, so the box stays hidden only because of the preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("partido_portada", false).commit();
        shadowOf(main).clickMenuItem(R.id.menu_portada);
        Device.settle();
        assertEquals(View.GONE, main.findViewById(R.id.cntHoy).getVisibility());
    }

    @Test
    public void syncSetsOneAlarmPerComingMatchThatNotifiesOfIt() throws Exception {
        // Index 1 is the first data row; the next match table is emptied before anything syncs.
        server.tables.get("GetProximoPartidoPorEquipo").remove(1);
        // 86400000 ms is 24 hours from now, formatted to the minute, so the seconds are dropped.
        String manana = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000));
        // Row 2, the second data row, gets its column 2 set to tomorrow; only one alarm is
        // expected, so no other row gets one.
        server.tables.get("GetPartidosTorneoLocal").get(2)[2] = manana;

        start(R.id.menu_torneo_local);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The expected time is the minute-precision value parsed back, which equals the alarm's
        // trigger time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(manana).getTime(), alarms.getScheduledAlarms().get(0).triggerAtTime);

        // Fires the alarm's PendingIntent as the alarm would have, and settle runs whatever it
        // starts.
        alarms.getScheduledAlarms().get(0).operation.send();
        Device.settle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Empieza River - Lanús", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
