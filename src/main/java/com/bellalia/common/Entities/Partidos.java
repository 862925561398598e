/*
 * Match cache: getData turns every cached record into a Partido and only reads the cache. syncData
 * refreshes it from the network.
 */
package com.bellalia.common.Entities;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;

public class Partidos extends CachedDataFile {

    public Partidos(Context context, String prefsName, String dataKey, String urlDataFile) {
        super(context, prefsName, dataKey, urlDataFile);
    }

    public ArrayList<Partido> getData() throws ParseException {
        ArrayList<Partido> partidos = new ArrayList<Partido>();
        // The first record whose date does not parse throws and ends the whole call, so one bad
        // line hides every match.
        for (String[] campos : getRecords())
            partidos.add(new Partido(campos));
        return partidos;
    }

    public boolean syncData() {
        return sync();
    }
}
