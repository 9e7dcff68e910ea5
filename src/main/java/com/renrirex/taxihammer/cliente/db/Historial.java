package com.renrirex.taxihammer.cliente.db;

/**
 * A finished service, as the server lists it.
 */
public class Historial {
    public String dserv_origen;
    public String dserv_destino;
    public String dserv_refdestino;
    public String dserv_dia;
    public String dserv_hora;
    public String dserv_costo;
}
