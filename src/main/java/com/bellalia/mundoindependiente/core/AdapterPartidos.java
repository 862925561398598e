/*
 * ArrayAdapter for match rows. It picks between score and date and maps each crest key to a
 * drawable through ConstValues.getEscudo.
 */
package com.bellalia.mundoindependiente.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalia.common.Entities.Partido;
import com.bellalia.mundoindependiente.R;

import java.util.ArrayList;

/**
 * Match rows: both teams with their crests, and the score once played or else the date. The row's
 * view id is the match id, which the fragments hand to PartidoDetalle.
 */
public class AdapterPartidos extends ArrayAdapter<Partido> {

    /**
     * Used only to load the crest drawables.
     */
    private final Resources resources;

    public AdapterPartidos(Context context, ArrayList<Partido> partidos, Resources resources) {
        super(context, R.layout.item_partido, partidos);
        this.resources = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_partido, parent, false);
        Partido partido = getItem(position);

        // The match id is the row's view id, so a click handler reads it from the view. Every
        // field is set on each call because rows are recycled.
        row.setId(partido.idPartido);
        ((TextView) row.findViewById(R.id.equipo1)).setText(partido.equipo1);
        ((TextView) row.findViewById(R.id.equipo2)).setText(partido.equipo2);
        ((TextView) row.findViewById(R.id.resultado)).setText(partido.goles1.isEmpty()
                ? partido.getFechaCorta()
                : partido.goles1 + " - " + partido.goles2);
        setEscudo((ImageView) row.findViewById(R.id.escudo1), partido.escudo1);
        setEscudo((ImageView) row.findViewById(R.id.escudo2), partido.escudo2);

        return row;
    }

    private void setEscudo(ImageView imageView, String escudo) {
        // Looks up the crest key from the record. An unknown key gives null, and the row falls
        // back to equiponodefinido.
        Integer drawable = ConstValues.getEscudo.get(escudo);
        imageView.setImageDrawable(resources.getDrawable(drawable != null ? drawable : R.drawable.equiponodefinido, null));
    }
}
