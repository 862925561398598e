// The device: Robolectric stands for the phone (see README). It starts the server replacement,
// points the proxy at it, starts MainActivity, runs the services that the app starts (the host's
// part), goes through each screen as a user would and prints what each shows.
package com.bellalia.mundoindependiente.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.core.MainActivity;
import com.bellalia.mundoindependiente.core.PartidoDetalle;
import com.bellalia.mundoindependiente.core.WidgetPartido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the whole app on Robolectric from one test. boot() counts every AsyncTask handed to the
 * executor, and settle() uses that count together with the main looper and the queue of started
 * services to wait until the app is quiet. show() and print() turn the visible view tree into
 * lines of text. run() performs each user action and then calls settle() before printing, because
 * the screens fill in only after background downloads finish and their callbacks run on the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    /**
     * Tasks submitted but not yet finished. It goes up before the task is queued, so settle()
     * never sees zero while a task is waiting to start.
     */
    private static final AtomicInteger tasks = new AtomicInteger();

    // Starts the server replacement, and has AsyncTasks run as usual while counted, so that
    // settle() knows when their background work is done.
    public static DataServer boot() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            // The serial executor still runs tasks one after another on a background thread. Their
            // onPostExecute is posted to the main looper, and the next idle() in settle() runs it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        // The server must start before any activity, because start() sets the proxy properties
        // that the app's HTTP requests go through.
        return new DataServer().start();
    }

    // Runs the main looper, the AsyncTasks' background work and the started services until
    // nothing is left to do.
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        while (busy) {
            // Runs queued main-thread work, such as task callbacks. That work may start new tasks
            // or services, which the rest of the pass picks up.
            shadowOf(Looper.getMainLooper()).idle();
            // Polls every 10 ms, so a task that never ends blocks here.
            while (tasks.get() > 0)
                Thread.sleep(10);
            // Takes at most one started service per pass and removes it from the shadow's queue,
            // so each service runs once.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null)
                Robolectric.buildIntentService((Class<IntentService>) Class.forName(service.getComponent().getClassName()), service)
                        .create().handleIntent();
            // Stops only after a pass that started no service and left the main looper idle. A
            // service that posts to the main looper or starts another service forces another pass.
            busy = service != null || !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    // The texts of a view and its children; a crest shows as the name of its drawable.
    public static String show(View view) {
        // INVISIBLE and GONE views give an empty string, and the parent loop below drops empty
        // strings.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Checks the drawable resource the background was created from, so a TextView with that
        // background prints as, for example, "<3>" instead of "3".
        if (view instanceof TextView && view.getBackground() != null
                && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.fondo_tipo_partido_selected)
            return "<" + ((TextView) view).getText() + ">";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            return "[" + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) + "]";
        // For children showing "A", "", "B", the parent shows "A B", because empty children add no
        // extra space.
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (!show(((ViewGroup) view).getChildAt(i)).isEmpty())
                    texts.add(show(((ViewGroup) view).getChildAt(i)));
        return String.join(" ", texts);
    }

    // The rows of a list, as its adapter makes them.
    public static List<View> rows(ListView listView) {
        List<View> rows = new ArrayList<>();
        // A null adapter gives an empty list. getView is called with no view to recycle, so these
        // are new row views, not the ones attached to the list.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++)
            rows.add(listView.getAdapter().getView(i, null, listView));
        return rows;
    }

    public static void click(ListView listView, int position) {
        // The position is also passed as the item id.
        listView.performItemClick(rows(listView).get(position), position, position);
    }

    private static void print(Activity activity, String screen) {
        System.out.println("== " + screen + " (" + activity.getActionBar().getTitle() + ")");
        print(activity.findViewById(android.R.id.content));
        // The latest toast is printed and then cleared, so each screen reports only toasts raised
        // since the previous print.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A ListView prints one line per adapter row. A horizontal LinearLayout prints as one
        // joined line through show(). Any other group is walked child by child.
        if (view instanceof ListView)
            for (View row : rows((ListView) view))
                System.out.println("   - " + show(row));
        else if (view instanceof ViewGroup && !(view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        else if (!show(view).isEmpty())
            System.out.println("   " + show(view));
    }

    @Test
    public void start() throws Exception {
        // The finally block stops the server even when run() throws.
        DataServer server = boot();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its first requests are
        // already in flight when settle() runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        print(main, "Front page");

        shadowOf(main).clickMenuItem(R.id.menu_actualizar);
        settle();
        print(main, "Front page after Actualizar");
        click((ListView) main.findViewById(R.id.newsListView), 0);
        // Robolectric records started activities instead of launching them. This reads and removes
        // the intent that the tap produced.
        Intent browse = shadowOf(main).getNextStartedActivity();
        System.out.println("   tapped the first news: " + browse.getAction() + " " + browse.getDataString());

        main.findViewById(R.id.cntFacebookCommentsButton).performClick();
        settle();
        print(main, "Comments");
        ((TextView) main.findViewById(R.id.txtComentario)).setText("Se viene el clásico");
        main.findViewById(R.id.btnEnviar).performClick();
        settle();
        print(main, "Comments after posting one");

        for (int menu : new int[]{R.id.menu_torneo_local, R.id.menu_transicion}) {
            shadowOf(main).clickMenuItem(menu);
            settle();
            print(main, "Matches");
            ViewGroup fechas = main.findViewById(R.id.cntFechas);
            ((ViewGroup) fechas.getChildAt(1)).getChildAt(0).performClick();
            settle();
            print(main, "Matches, second fecha tapped");
        }

        shadowOf(main).clickMenuItem(R.id.menu_torneo_local);
        settle();
        click((ListView) main.findViewById(R.id.mainListView), 0);
        Intent detalle = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from the recorded intent, because it is never launched on its
        // own.
        PartidoDetalle partidoDetalle = Robolectric.buildActivity(PartidoDetalle.class, detalle).setup().get();
        settle();
        print(partidoDetalle, "Match detail of match " + detalle.getIntExtra("idPartido", 0));

        shadowOf(main).clickMenuItem(R.id.menu_plantel);
        settle();
        print(main, "Squad");

        shadowOf(main).clickMenuItem(R.id.menu_ajustes);
        settle();
        System.out.println("== Settings (" + main.getActionBar().getTitle() + ")");
        // Assumes the fragment in content_frame is a PreferenceFragment. getBoolean prints true
        // for any key not yet stored, as it is the default passed in.
        PreferenceScreen preferences = ((PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            System.out.println("   " + preference.getTitle() + ": " + preference.getSharedPreferences().getBoolean(preference.getKey(), true));
        }

        System.out.println("== Match alarms");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            System.out.println("   alarm at " + new Date(alarm.triggerAtTime));
        // Fires only the first scheduled alarm. send() runs its PendingIntent, and settle() then
        // runs any service it starts before the notifications are read.
        if (!alarms.getScheduledAlarms().isEmpty()) {
            alarms.getScheduledAlarms().get(0).operation.send();
            settle();
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("   notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        System.out.println("== Widget, after leaving the front page");
        // The widget is registered first, so the app's widget update on leaving the front page
        // (portada, then plantel) has a widget to fill. getViewFor then renders what was set.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetPartido.class, R.layout.widget_partido);
        shadowOf(main).clickMenuItem(R.id.menu_portada);
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_plantel);
        settle();
        System.out.println("   " + show(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)));
        // Ends the main activity's lifecycle after all output has been printed.
        controller.pause().stop().destroy();
    }
}
