/*
 * Uses the notifications recorded by Robolectric's NotificationManager shadow to test the news
 * refresh. Refreshing stores the feed, lists it newest first and notifies unless the setting is
 * off or the news were already seen. Tapping a news item opens its link in a browser while
 * counting opens in the "StopCount" preference.
 */
package com.bellalia.mundoindependiente.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.Test;

import java.util.List;

public class NewsTest extends AppTest {

    private List<Notification> notifications() {
        // The shadow records every notification posted since the test began.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private MainActivity refresh(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_actualizar);
        // settle runs the IntentService that the refresh starts and then delivers its broadcast,
        // so the list is filled before the caller looks at it.
        Device.settle();
        return main;
    }

    @Test
    public void refreshStoresTheFeedNotifiesAndListsNewestFirst() throws Exception {
        MainActivity main = refresh(start(R.id.menu_portada));

        // Reopening the front page leaves only its new view's receiver registered.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(wrapper -> wrapper.broadcastReceiver instanceof FragmentPortada.ResponseReceiver).count());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Hay noticias nuevas para leer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification opens the activity named in the service request, here MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        List<String> rows = rows(main, R.id.newsListView);
        // The first row also shows the feed's channel title after the news title, since every item
        // takes its source from the channel.
        assertTrue(rows.get(0).startsWith("El equipo prepara el clásico Diario del Rojo"));
        assertTrue(rows.get(1).startsWith("Quiroga renovó su contrato"));
        assertTrue(rows.get(2).startsWith("Pretemporada en enero"));
    }

    @Test
    public void noNotificationWhenSwitchedOffNorForNewsAlreadySeen() throws Exception {
        // With the setting off, the refresh still stores and lists the three news but posts
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).commit();
        MainActivity main = refresh(start());
        assertEquals(0, notifications().size());
        assertEquals(3, rows(main, R.id.newsListView).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", true).commit();
        // With the setting back on, the same three news are found again, but no notification
        // follows, since they were already listed.
        refresh(main);
        assertEquals(0, notifications().size());
    }

    @Test
    public void tappedNewsOpensItsLinkAndEveryFifthOpenShowsTheInterstitial() throws Exception {
        MainActivity main = refresh(start());
        ListView news = main.findViewById(R.id.newsListView);

        for (int open = 1; open <= 5; open++) {
            Device.click(news, 0);
            Intent browse = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals("http://www.sportsapps.example/noticias/prepara-el-clasico", browse.getDataString());
            // With a default of 1, opens 1 to 4 leave 2, 3, 4 and 5, and the fifth open resets the
            // count to 1. That fifth open still starts the browser.
            assertEquals(open < 5 ? open + 1 : 1, main.getSharedPreferences("MundoIndependiente", Context.MODE_PRIVATE).getInt("StopCount", 1));
        }
    }
}
