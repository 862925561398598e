/*
 * ArrayAdapter that fills one item_jugador row per player, reusing recycled rows.
 */
package com.bellalia.mundoindependiente.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellalia.common.Entities.Jugador;
import com.bellalia.mundoindependiente.R;

import java.util.ArrayList;

/**
 * Player rows: number, name, position, and the rating when the answer has one.
 */
public class AdapterJugadores extends ArrayAdapter<Jugador> {

    public AdapterJugadores(Context context, ArrayList<Jugador> jugadores, Resources resources) {
        super(context, R.layout.item_jugador, jugadores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates item_jugador otherwise.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_jugador, parent, false);
        Jugador jugador = getItem(position);

        ((TextView) row.findViewById(R.id.numero)).setText(jugador.numero);
        ((TextView) row.findViewById(R.id.nombre)).setText(jugador.nombre);
        ((TextView) row.findViewById(R.id.posicion)).setText(jugador.posicion);
        ((TextView) row.findViewById(R.id.calificacion)).setText(jugador.calificacion);

        return row;
    }
}
