/*
 * Holds the fields of two JSON answers: the fare factor sync, whose value and operation both
 * arrive as text, and the login, which yields the client id and type.
 */
package com.renrirex.taxihammer.cliente.util;

/**
 * Bodies of the server's JSON answers.
 */
public class Responses {

    public static class SyncFactor {
        boolean success;
        String mensaje;
        String tarifaValor;
        String tarifaOperacion;

        public boolean isSuccess() {
            return success;
        }

        public String getMensaje() {
            return mensaje;
        }

        public String getTarifaValor() {
            return tarifaValor;
        }

        public String getTarifaOperacion() {
            return tarifaOperacion;
        }
    }

    public static class Login {
        public String idCliente;
        public int tipoCliente;
    }
}
