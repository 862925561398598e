/*
 * Copies a record's first four fields by position, so a record with fewer than four fields throws
 * ArrayIndexOutOfBoundsException.
 */
package com.bellalia.common.Entities;

/**
 * A player: Numero, Nombre, Posicion, Calificacion (empty in the squad list).
 */
public class Jugador {

    public final String numero;
    public final String nombre;
    public final String posicion;
    public final String calificacion;

    public Jugador(String[] campos) {
        numero = campos[0];
        nombre = campos[1];
        posicion = campos[2];
        calificacion = campos[3];
    }
}
