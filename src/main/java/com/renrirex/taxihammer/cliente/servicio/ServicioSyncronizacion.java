/*
 * Refreshes local reference data from the server each time the service is started. Zone and fare
 * requests always go out, and the tariff-factor request goes out only for client type 2. Results
 * are written to the app database or to SPCliente. Every response callback, whether it succeeds or
 * fails, sets its done flag and calls checkNotifySyncComplete. That method sends an ordered "SYNC"
 * broadcast once all awaited requests have answered; its task_complete extra tells whether the
 * factor was awaited. BR, the final receiver, then logs whether any app receiver changed the
 * result code.
 */
package com.renrirex.taxihammer.cliente.servicio;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.taxihammer.cliente.MyApplication;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.Responses;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ServicioSyncronizacion extends Service {
    /**
     * Each is set false by its request's onResponseFailed; onStartCommand does not reset them, so
     * once false they stay false while this instance lives.
     */
    boolean SYNC_LUGARES_RED = true;
    boolean SYNC_TARIFA_RED = true;
    boolean SYNC_FACTOR_RED = true;

    /**
     * Each start replaces these with new request objects.
     */
    MyHttpRequest MHR_SYNC_LUGARES;
    MyHttpRequest MHR_SYNC_TARIFA;
    MyHttpRequest MHR_SYNC_FACTOR;

    SPCliente SPC;

    /**
     * Set true once that request answers, success or failure; each start clears them for its round.
     */
    boolean SYNC_LUGARES;
    boolean SYNC_TARIFA;
    boolean SYNC_FACTOR;
    /**
     * Whether this round waits for the factor request; it is set only for client type 2.
     */
    boolean SYNC_FACTOR_STATE;


    public ServicioSyncronizacion() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing all the flags first means this round's broadcast waits for this round's
        // answers.
        SYNC_LUGARES = SYNC_TARIFA = SYNC_FACTOR = SYNC_FACTOR_STATE = false;
        SyncLugares();
        SyncTarifas();
        SPC = new SPCliente(this);
        // Only client type 2 fetches the tariff factor, and the completion check then waits for it
        // too.
        if (SPC.getTipoCliente() == 2) {
            SYNC_FACTOR_STATE = true;
            SyncFactorTarifario();
        }
        return START_NOT_STICKY;
    }

    /**
     * For type 2, answers from zones and fares alone send nothing, and the factor's answer then
     * sends task_complete true. For other types, the later of zones and fares sends task_complete
     * false.
     */
    private void checkNotifySyncComplete() {
        if (SYNC_FACTOR_STATE) {  //::SE DEBE TOMAR EN CUENTA SI HAY RED
            if (SYNC_FACTOR) { //debe de esperar a FACTOR
                if (SYNC_TARIFA && SYNC_LUGARES) {
                    Intent i = new Intent("SYNC");
                    i.putExtra("task_complete", true);
                    // Starts with RESULT_OK and passes BR as the final receiver, so BR sees the
                    // code left after every ordered receiver has run.
                    sendOrderedBroadcast(i, null, BR, null, Activity.RESULT_OK, null, null);
                }
            }
        } else {
            if (SYNC_TARIFA && SYNC_LUGARES) {
                Intent i = new Intent("SYNC");
                i.putExtra("task_complete", false);
                sendOrderedBroadcast(i, null, BR, null, Activity.RESULT_OK, null, null);
            }
        }
    }

    ///BROADCAST
    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("BR servicio", ">" + BR.getResultCode());
            // The code is still RESULT_OK only if no receiver changed it, which is taken as the
            // app not having handled the broadcast.
            if (BR.getResultCode() == Activity.RESULT_OK) {//nadie reviso y todo siguio
                Log.v("SYNC_TAXC", "NO RECEPCIONADO POR LA APP");
            } else {
                //APP RECEPCIONO
                Log.v("SYNC_TAXC", "RECEPCIONADO POR LA APP");
            }
        }
    };


    //SYNC_FACTOR
    private void SyncFactorTarifario() {

        Bundle B = new Bundle();
        // The client id from SPCliente is the only request parameter.
        B.putString("idCliente", SPC.getIdcliente());


        MHR_SYNC_FACTOR = new MyHttpRequest(Urls.sync_factor, MyHttpRequest.HttpRequestType.GET) {
            @Override
            public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork RW) {
                Responses.SyncFactor SF = null;
                try {
                    // A JsonParseException leaves SF null, which is then logged as bad server
                    // data.
                    SF = new Gson().fromJson(responsebody, Responses.SyncFactor.class);
                } catch (JsonParseException e) {
                    Log.e("", e.getMessage());
                }

                if (SF != null) {
                    if (SF.isSuccess()) {
                        //GUARDAR STATE
                        SPC.
                                putTarifaValor(Float.parseFloat(SF.getTarifaValor()))//factor tarifario
                                .putTarifaOperacion(SF.getTarifaOperacion());//operacion
                    } else {
                        Log.e("---", ">" + SF.getMensaje());
                    }
                } else {
                    Log.e("--", "Erro en los datos del servidor");
                }
                //con red
                SYNC_FACTOR = true;
                // The request counts as done even when the body could not be used, so a bad answer
                // still lets the round complete.
                checkNotifySyncComplete();
            }

            @Override
            public void onResponseFailed(MyHttpRequest.ResponseWork RW) {
                //Sin red
                SYNC_FACTOR = true;
                // A failed request also counts as done, so a missing answer does not hold back the
                // broadcast.
                SYNC_FACTOR_RED = false;
                checkNotifySyncComplete();
            }
        };

        MHR_SYNC_FACTOR.setParams(B);
        MHR_SYNC_FACTOR.sendRequest();

    }

    //SYNC_LUGARES
    private void SyncLugares() {

        // The database supplies two strings for its zones, sent as cantidad and mod, and putZonas
        // receives the whole response body.
        String[] c_mod = ((MyApplication) getApplication()).getMyDb().getZonasCountMod();

        Bundle B = new Bundle();
        B.putString("cantidad", c_mod[0]);
        B.putString("mod", c_mod[1]);


        MHR_SYNC_LUGARES = new MyHttpRequest(Urls.sync_lugares, MyHttpRequest.HttpRequestType.GET) {
            @Override
            public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork RW) {
                try {
                    ((MyApplication) getApplication()).getMyDb()
                            .putZonas(responsebody);
                } catch (JsonParseException JPE) {
                    // A parse error is only logged, and the request is still marked done below.
                    Log.e("Parse ex", ">" + JPE.getMessage());
                }
                //con red
                SYNC_LUGARES = true;
                checkNotifySyncComplete();
            }

            @Override
            public void onResponseFailed(MyHttpRequest.ResponseWork RW) {
                //Sin red
                SYNC_LUGARES = true;
                SYNC_LUGARES_RED = false;
                checkNotifySyncComplete();
            }
        };

        MHR_SYNC_LUGARES.setParams(B);
        MHR_SYNC_LUGARES.sendRequest();

    }

    //SYNC_TARIFA
    public void SyncTarifas() {

        // Works the same way as SyncLugares but for fares: the two strings from getTarifasCountMod
        // go out as cantidad and mod, and the body goes to putTarifas.
        String[] c_mod = ((MyApplication) getApplication()).getMyDb().getTarifasCountMod();


        Bundle B = new Bundle();
        B.putString("cantidad", c_mod[0]);
        B.putString("mod", c_mod[1]);


        MHR_SYNC_TARIFA = new MyHttpRequest(Urls.sync_tarifas, MyHttpRequest.HttpRequestType.GET) {
            @Override
            public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork RW) {
                try {
                    ((MyApplication) getApplication()).getMyDb()
                            .putTarifas(responsebody);
                } catch (JsonParseException jpe) {
                    Log.e("Parse ex", ">" + jpe.getMessage());
                }

                //con red
                SYNC_TARIFA = true;
                checkNotifySyncComplete();

            }

            @Override
            public void onResponseFailed(MyHttpRequest.ResponseWork W) {
                //Sin red
                SYNC_TARIFA = true;
                // As with the other requests, a failure marks the request done and records the
                // failure in its network flag.
                SYNC_TARIFA_RED = false;
                checkNotifySyncComplete();
            }
        };

        MHR_SYNC_TARIFA.setParams(B);
        MHR_SYNC_TARIFA.sendRequest();

    }
}
