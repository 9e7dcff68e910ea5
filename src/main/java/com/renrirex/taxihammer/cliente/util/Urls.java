/*
 * Builds every backend endpoint by appending a path to one base address, so changing the host or
 * port means editing servidor alone.
 */
package com.renrirex.taxihammer.cliente.util;

/**
 * Addresses of the backend, on port 8081.
 */
public class Urls {
    public static final String servidor = "http://backend.example:8081/";

    public static final String login = servidor + "login";
    public static final String sync_lugares = servidor + "syncLugares";
    public static final String sync_tarifas = servidor + "syncTarifas";
    public static final String sync_factor = servidor + "syncFactor";
    /**
     * Unlike the others it ends with a slash, so a further path segment is appended to it.
     */
    public static final String imagenestaxistas = servidor + "imagenes/taxistas/";
    public static final String reservas = servidor + "reservas";
    public static final String addreservas = servidor + "addreservas";
    public static final String update_alerta = servidor + "updateAlertClient";
    public static final String calificar = servidor + "calificarConductor";
}
