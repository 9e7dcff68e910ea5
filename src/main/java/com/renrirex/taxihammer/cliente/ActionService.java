package com.renrirex.taxihammer.cliente;

/**
 * Actions that ServicioNodeJs switches on; each intent sent to it carries one of these names.
 */
public enum ActionService {
    START, STOP, STOPALL, START_CONTADOR, STOP_CONTADOR, ABORTAR_SOLICITUD
}
