/*
 * Reservation row with place, date, time and cost, all kept as text.
 */
package com.renrirex.taxihammer.cliente.db;

public class Reserva {
    public String origen;
    public String destino;
    public String fecha;
    public String hora;
    public String costo;
}
