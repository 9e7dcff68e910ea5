/*
 * Application-wide holder for two lazily built objects: the MyDb store, created on the first
 * getMyDb call and shared afterwards, and one reusable HTTP request that posts the alert contact.
 * Because both live on the Application, they outlast any single activity, so a save started from a
 * screen can still report its failure after that screen has closed.
 */
package com.renrirex.taxihammer.cliente;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.db.FormMiSeguridad;
import com.renrirex.taxihammer.cliente.db.MyDb;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;

public class MyApplication extends Application {

    /**
     * Built once on demand by getMyDb; every caller after the first gets the same instance.
     */
    MyDb MYDB;

    public MyDb getMyDb() {
        if (MYDB == null) {
            MYDB = new MyDb(this);
        }
        return MYDB;
    }

    MyHttpRequest MHR_MISEGURIDAD;

    /**
     * Posts the alert contact with the client id; it outlives the screen that sends it.
     */
    public void updateMiSeguridad(FormMiSeguridad form) {
        // The request object is created on the first save and reused for later ones; each call
        // replaces its params before sending.
        if (MHR_MISEGURIDAD == null) {
            MHR_MISEGURIDAD = new MyHttpRequest(Urls.update_alerta, MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    Toast.makeText(MyApplication.this, "No se pudo guardar Mi seguridad.", Toast.LENGTH_SHORT).show();
                }
            };
        }
        Bundle B = new Bundle();
        // The client id comes from stored preferences, not from the form.
        B.putString("idCliente", new SPCliente(this).getIdcliente());
        B.putString("alertName", form.getAlertName());
        B.putString("alertEmail", form.getAlertEmail());
        B.putString("alertCelPhone", form.getAlertCelPhone());
        B.putString("stateCelPhone", form.getStateCelPhone());
        B.putString("stateAlert", form.getStateAlert());
        MHR_MISEGURIDAD.setParams(B);
        MHR_MISEGURIDAD.sendRequest();
    }
}
