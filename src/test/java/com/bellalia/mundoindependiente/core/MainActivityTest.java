/*
 * Opens MainActivity, checks that the front page and its title come first, and then goes through
 * the menu entries. Another test adds a player to the server's table and checks that Actualizar
 * reloads the screen already shown, rather than going back to the front page.
 */
package com.bellalia.mundoindependiente.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void eachMenuEntryShowsItsScreenWithItsTitle() throws Exception {
        MainActivity main = start();
        assertEquals(FragmentPortada.class, main.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("Portada", main.getActionBar().getTitle());

        // The three arrays run in parallel by index. Two menu entries share the same fragment
        // class, and the last entry returns to the front page.
        int[] menus = {R.id.menu_torneo_local, R.id.menu_transicion, R.id.menu_plantel, R.id.menu_ajustes, R.id.menu_portada};
        Class<?>[] screens = {FragmentPartidosPorTipo.class, FragmentPartidosPorTipo.class, FragmentPlantel.class, MainActivity.FragmentAjustes.class, FragmentPortada.class};
        String[] titles = {"Torneo local", "Transición", "Plantel", "Ajustes", "Portada"};
        for (int i = 0; i < menus.length; i++) {
            shadowOf(main).clickMenuItem(menus[i]);
            Device.settle();
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[i], main.getActionBar().getTitle());
        }
    }

    @Test
    public void actualizarUpdatesTheScreenShown() throws Exception {
        MainActivity main = start(R.id.menu_plantel);
        // The new player is not on the first load, so it can only come from the refresh.
        server.tables.get("GetPlantelPorEquipo").add(new String[]{"21", "11", "Nuevo Refuerzo", "Delantero", ""});

        shadowOf(main).clickMenuItem(R.id.menu_actualizar);
        Device.settle();

        // Six players were listed before, so the new one is row 6. Its first field and its empty
        // last field leave no text in the row.
        assertEquals("11 Nuevo Refuerzo Delantero", rows(main, R.id.mainListView).get(6));
    }
}
