package com.renrirex.taxihammer.cliente.db;

import java.io.Serializable;

public class Taxista implements Serializable {
    public String idConductor;
    public String name;
    public String lastName;
    public String nroPlaca;
    public String color;
    public String marca;
    public String modelo;
    public float calification;
    /**
     * Latitude and longitude, as text.
     */
    public String[] coordinates;
    public String photo;
    /**
     * "1" economico, "2" ejecutivo, "3" van.
     */
    public String tipo;
    public String celPhone;
    /**
     * One of the ServicioNodeJs.ESTADO_* values.
     */
    public int stateConductor;
}
