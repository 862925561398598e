/*
 * Builds a match from a record by field position. The id must be a decimal integer and the date
 * must match the pattern in the device's default time zone, or the constructor throws. Goals stay
 * strings, so an empty goal field survives.
 */
package com.bellalia.common.Entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A match: IdPartido, Fecha (yyyy-MM-dd HH:mm), Equipo1, Escudo1, Goles1, Equipo2, Escudo2,
 * Goles2. The goals are empty before the match.
 */
public class Partido {

    public final int idPartido;
    public final Date fecha;
    public final String equipo1;
    public final String escudo1;
    public final String goles1;
    public final String equipo2;
    public final String escudo2;
    public final String goles2;

    public Partido(String[] campos) throws ParseException {
        idPartido = Integer.parseInt(campos[0]);
        // Parsing fails with ParseException when the date field is empty or in another layout.
        fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(campos[1]);
        equipo1 = campos[2];
        escudo1 = campos[3];
        goles1 = campos[4];
        equipo2 = campos[5];
        escudo2 = campos[6];
        goles2 = campos[7];
    }

    // The date as the match rows and the widget show it.
    public String getFechaCorta() {
        // Drops the year and puts the day first, in the default time zone used for parsing.
        return new SimpleDateFormat("dd/MM HH:mm", Locale.US).format(fecha);
    }
}
