/*
 * Match detail activity, built from the intent extras idPartido and showCalificaciones. It adds a
 * comments fragment and, optionally, a ratings fragment, each keyed by the match id so every match
 * has its own cache.
 */
package com.bellalia.mundoindependiente.core;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.bellalia.mundoindependiente.R;

/**
 * A match: its comments and, when showCalificaciones is true, the players' ratings for it.
 */
public class PartidoDetalle extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partido_detalle);

        // With no extra the id is 0, which selects the general comments.
        int idPartido = getIntent().getIntExtra("idPartido", 0);
        boolean showCalificaciones = getIntent().getBooleanExtra("showCalificaciones", false);
        // Hiding the container keeps empty space off the layout when there are no ratings.
        if (!showCalificaciones)
            findViewById(R.id.cntCalificaciones).setVisibility(View.GONE);

        // After recreation the fragment manager restores both fragments, so adding them again
        // would duplicate them.
        if (savedInstanceState == null)
        {
            // Key and URL carry the id, so match 12 caches under DATA_KEY_COMENTARIOS + "12".
            FragmentComentarios fragmentComentarios = BaseFragment.withArguments(new FragmentComentarios(),
                    FragmentComentarios.TITULO, "Comentarios",
                    FragmentComentarios.DATA_KEY, ConstValues.DATA_KEY_COMENTARIOS + idPartido,
                    FragmentComentarios.URL_DATA_FILE, ConstValues.URL_GET_COMENTARIOS + "&IdPartido=" + idPartido);
            // withArguments stores only strings, so the int id is added to the same bundle
            // afterwards. FragmentComentarios reads it with getInt.
            fragmentComentarios.getArguments().putInt(FragmentComentarios.ID_PARTIDO, idPartido);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.cntComentarios, fragmentComentarios);
            if (showCalificaciones)
            {
                fragmentTransaction.add(R.id.cntCalificaciones, BaseFragment.withArguments(new FragmentPlantel(),
                        FragmentPlantel.TITULO, "Calificaciones",
                        FragmentPlantel.DATA_KEY, ConstValues.DATA_KEY_CALIFICACIONES + idPartido,
                        FragmentPlantel.URL_DATA_FILE, ConstValues.URL_GET_CALIFICACIONES + "&idPartido=" + idPartido));
            }
            // Both fragments are added in one commit.
            fragmentTransaction.commit();
        }
    }
}
