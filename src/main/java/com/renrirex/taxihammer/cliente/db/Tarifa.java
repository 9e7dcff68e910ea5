/*
 * Holds the fare between two zones as text fields, serializable, with only the amount given
 * accessors.
 */
package com.renrirex.taxihammer.cliente.db;

import java.io.Serializable;

/**
 * Fare from one zone to another.
 */
public class Tarifa implements Serializable {
    String idTarifa;
    String idOrigen;
    String idDestino;
    String monto;
    String mod;

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }
}
