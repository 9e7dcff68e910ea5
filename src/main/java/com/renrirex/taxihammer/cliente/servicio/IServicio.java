/*
 * Callback through which the taxi socket service hands its events to a bound client as intents.
 */
package com.renrirex.taxihammer.cliente.servicio;

import android.content.Intent;

public interface IServicio {

    void onEvent(Intent intent);
}
