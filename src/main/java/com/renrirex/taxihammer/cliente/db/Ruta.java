package com.renrirex.taxihammer.cliente.db;

/**
 * A frequent route, as the server lists it.
 */
public class Ruta {
    public String dserv_iddetalleservicio;
    public String dserv_origen;
    public String dserv_reforigen;
    public String dserv_destino;
    public String dserv_latorigen;
    public String dserv_lonorigen;
    public String dserv_dia;
    public String dserv_hora;
    public String dserv_costo;
}
