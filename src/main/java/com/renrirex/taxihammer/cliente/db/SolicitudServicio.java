/*
 * Serializable request built field by field by FragServicio and passed in a fragment bundle to
 * FragListaTaxistas. Only latitude, longitude and cost have getters; the other fields are set here
 * and read only when the whole object is serialized. Coordinates and cost are stored as text; for
 * example, a latitude of -12.05 becomes "-12.05".
 */
package com.renrirex.taxihammer.cliente.db;

import java.io.Serializable;

/**
 * A taxi request, sent to the socket server as JSON.
 */
public class SolicitudServicio implements Serializable {
    String idCliente;
    /**
     * FragServicio leaves this field and socketCliente unset, so both stay null until their
     * setters are called.
     */
    String idConductor;
    String socketCliente;
    String latitud;
    String longitud;
    String origin;
    String refOrigin;
    String destine;
    String refDestine;
    String typeService;
    String reserve;
    String cost;

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public void setIdConductor(String idConductor) {
        this.idConductor = idConductor;
    }

    public void setSocketCliente(String socketCliente) {
        this.socketCliente = socketCliente;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setRefOrigin(String refOrigin) {
        this.refOrigin = refOrigin;
    }

    public void setDestine(String destine) {
        this.destine = destine;
    }

    public void setRefDestine(String refDestine) {
        this.refDestine = refDestine;
    }

    public void setTypeService(String typeService) {
        this.typeService = typeService;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
