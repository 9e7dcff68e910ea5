/*
 * Wraps one private preferences file: each putter applies its own edit asynchronously and returns
 * this so calls chain, and the getters fall back to an empty id and type 0 when nothing is stored.
 */
package com.renrirex.taxihammer.cliente.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's stored preferences: its id and type, and the tariff factor.
 */
public class SPCliente {
    public static final String NAME = "SPCliente";

    SharedPreferences SP;

    public SPCliente(Context context) {
        SP = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getIdcliente() {
        return SP.getString("idCliente", "");
    }

    public int getTipoCliente() {
        return SP.getInt("tipoCliente", 0);
    }

    public SPCliente putCliente(String idCliente, int tipoCliente) {
        SP.edit().putString("idCliente", idCliente).putInt("tipoCliente", tipoCliente).apply();
        return this;
    }

    /**
     * Stored as a float while the sync answer carries the value as text, so callers convert it
     * before calling.
     */
    public SPCliente putTarifaValor(float valor) {
        SP.edit().putFloat("tarifaValor", valor).apply();
        return this;
    }

    public SPCliente putTarifaOperacion(String operacion) {
        SP.edit().putString("tarifaOperacion", operacion).apply();
        return this;
    }
}
