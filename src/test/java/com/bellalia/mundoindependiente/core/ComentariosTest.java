/*
 * Tests posting a general comment from MainActivity, checking both the list it shows and the row
 * DataServer adds to GetComentarios2, and the match detail screen, whose comments always show but
 * whose ratings fragment is only added when the starting intent asks for it.
 */
package com.bellalia.mundoindependiente.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellalia.mundoindependiente.R;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ComentariosTest extends AppTest {

    @Test
    public void commentsButtonShowsTheGeneralCommentsAndTakesANewOne() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.cntFacebookCommentsButton).performClick();
        Device.settle();
        // The table holds 4 lines, including the header line, so 3 stored comments, of which 2 are
        // listed here.
        assertEquals(2, rows(main, R.id.mainListView).size());

        main.findViewById(R.id.btnEnviar).performClick();
        Device.settle();
        assertEquals("Escribí un comentario", ShadowToast.getTextOfLatestToast());
        // An empty text only shows the toast: the table still has 4 lines.
        assertEquals(4, server.tables.get("GetComentarios2").size());

        ((TextView) main.findViewById(R.id.txtComentario)).setText("Hola");
        main.findViewById(R.id.btnEnviar).performClick();
        Device.settle();
        List<String> rows = rows(main, R.id.mainListView);
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).endsWith("Hola"));
        // Index 4 is the new row: header at 0, the 3 earlier comments at 1 to 3. DataServer fills
        // any column the form leaves out with "", so the third expected value is an empty field.
        // Column 3 is left out of the comparison.
        String[] posted = server.tables.get("GetComentarios2").get(4);
        assertArrayEquals(new String[]{"3", "0", "", "Hola"}, new String[]{posted[0], posted[1], posted[2], posted[4]});
    }

    private Activity detalle(boolean showCalificaciones) throws Exception {
        Intent intent = new Intent().putExtra("idPartido", 101).putExtra("showCalificaciones", showCalificaciones);
        Activity detalle = Robolectric.buildActivity(PartidoDetalle.class, intent).setup().get();
        Device.settle();
        return detalle;
    }

    @Test
    public void matchDetailShowsItsCommentsAndRatingsOnlyWhenAsked() throws Exception {
        Activity detalle = detalle(true);
        assertEquals(List.of("diablo_rojo 2026-11-20 21:00 Gran partido de Quiroga"), rows(detalle.findViewById(R.id.cntComentarios).findViewById(R.id.mainListView)));
        // Row 2 of the ratings list, the third row.
        assertEquals("10 Tomás Quiroga Mediocampista 8", rows(detalle.findViewById(R.id.cntCalificaciones).findViewById(R.id.mainListView)).get(2));

        detalle = detalle(false);
        assertEquals(1, rows(detalle.findViewById(R.id.cntComentarios).findViewById(R.id.mainListView)).size());
        assertEquals(View.GONE, detalle.findViewById(R.id.cntCalificaciones).getVisibility());
        // When not asked, the container is hidden and no fragment is attached to it at all.
        assertNull(detalle.getFragmentManager().findFragmentById(R.id.cntCalificaciones));
    }
}
