/*
 * Player cache: getJugadores builds one Jugador per cached record and never touches the network,
 * so syncJugadores must succeed first for fresh data.
 */
package com.bellalia.common.Entities;

import android.content.Context;

import java.util.ArrayList;

public class Jugadores extends CachedDataFile {

    public Jugadores(Context context, String prefsName, String dataKey, String urlDataFile) {
        super(context, prefsName, dataKey, urlDataFile);
    }

    public ArrayList<Jugador> getJugadores() {
        ArrayList<Jugador> jugadores = new ArrayList<Jugador>();
        for (String[] campos : getRecords())
            jugadores.add(new Jugador(campos));
        return jugadores;
    }

    public boolean syncJugadores() {
        return sync();
    }
}
