/*
 * Creates the app's widget and checks its text before any data is loaded and again after a refresh
 * and a move from the front page to the squad screen, when it shows the next match and no unread
 * news.
 */
package com.bellalia.mundoindependiente.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {

    @Test
    public void leavingTheFrontPageShowsTheNextMatchAndNoUnreadNews() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetPartido.class, R.layout.widget_partido);
        // No data has been loaded yet, so the widget shows its empty state.
        assertEquals("Sin partido 0 noticias sin leer", Device.show(widgets.getViewFor(widget)));

        MainActivity main = start(R.id.menu_actualizar);
        // Leaving the front page is the step that updates the widget. Its news were shown there,
        // so the count is 0.
        shadowOf(main).clickMenuItem(R.id.menu_plantel);
        Device.settle();

        assertEquals("Racing - Independiente 24/01 20:00 0 noticias sin leer", Device.show(widgets.getViewFor(widget)));
    }
}
