/*
 * Holds a zone's id, name and a third text field, all set by the constructor; it is serializable
 * and prints as its bare name.
 */
package com.renrirex.taxihammer.cliente.db;

import java.io.Serializable;

public class Zona implements Serializable {
    String idLugar;
    String lugar;
    String mod;

    public Zona(String idLugar, String lugar, String mod) {
        this.idLugar = idLugar;
        this.lugar = lugar;
        this.mod = mod;
    }

    public String getIdLugar() {
        return idLugar;
    }

    public String getLugar() {
        return lugar;
    }

    /**
     * The zone list shows and filters zones by their name.
     */
    @Override
    public String toString() {
        return lugar;
    }
}
