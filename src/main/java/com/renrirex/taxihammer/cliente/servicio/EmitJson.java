/*
 * Groups the plain field holders of socket payloads: two are built by the client with constructors
 * to send, and one is read through getters once filled from incoming JSON.
 */
package com.renrirex.taxihammer.cliente.servicio;

/**
 * Payloads of the socket events, sent and read as JSON.
 */
public class EmitJson {

    public static class UpdateIdNode {
        int idCliente;
        String idSocket;

        /**
         * Pairs the client's numeric id with the id of its socket connection.
         */
        public UpdateIdNode(int idCliente, String idSocket) {
            this.idCliente = idCliente;
            this.idSocket = idSocket;
        }
    }

    public static class EmitAbortarSolicitud {
        String idConductor;
        /**
         * "1" the countdown ran out, "2" the client cancelled.
         */
        String tipo;

        public EmitAbortarSolicitud(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }
    }

    /**
     * It has getters only, so code outside reads a driver's position without building one; both
     * coordinates stay text.
     */
    public static class GeoTaxista {
        String latitud;
        String longitud;

        public String getLatitud() {
            return latitud;
        }

        public String getLongitud() {
            return longitud;
        }
    }
}
