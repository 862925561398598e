/*
 * Home-screen widget that shows the first cached match of the "hoy" list and the unread news
 * count. It never downloads; it only redraws from the cache and the news database. A "refreshView"
 * broadcast redraws every instance.
 */
package com.bellalia.mundoindependiente.core;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bellalia.common.Entities.Partido;
import com.bellalia.common.Entities.Partidos;
import com.bellalia.mundoindependiente.R;
import com.bellalia.rssservice_library.NewsList;

import java.util.ArrayList;

/**
 * Home screen widget: the next match (the "hoy" cache) and the number of unread news. FragmentPortada
 * asks for a refresh with the action "refreshView".
 */
public class WidgetPartido extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the standard widget broadcasts, such as update, to
        // onUpdate.
        super.onReceive(context, intent);

        // Custom action. The widget ids are looked up here because this broadcast doesn't carry
        // them.
        if ("refreshView".equals(intent.getAction()))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Collects the ids of every placed instance of this widget.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetPartido.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_partido);

        try
        {
            ArrayList<Partido> hoy = new Partidos(context, ConstValues.SHARED_PREFERENCE_NAME, ConstValues.DATA_KEY_HOY, ConstValues.URL_DATA_FILE_HOY).getData();
            if (hoy.isEmpty())
            {
                views.setTextViewText(R.id.widgetPartido, "Sin partido");
                views.setTextViewText(R.id.widgetFecha, "");
            }
            else
            {
                // Only the first cached record is shown.
                Partido partido = hoy.get(0);
                views.setTextViewText(R.id.widgetPartido, partido.equipo1 + " - " + partido.equipo2);
                views.setTextViewText(R.id.widgetFecha, partido.getFechaCorta());
            }
        }
        catch (Exception ex)
        {
            // On a parse failure the match texts keep what the layout defines, and the news line
            // is still set below.
            ex.printStackTrace();
        }

        // Counts the rows whose read flag is still 0.
        views.setTextViewText(R.id.widgetNoticias, new NewsList(context).getNewsNoLeidas() + " noticias sin leer");
        // The same views go to every instance.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
