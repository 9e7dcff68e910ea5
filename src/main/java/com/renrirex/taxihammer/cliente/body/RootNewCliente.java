/*
 * Main activity of the client app. onCreate shows FragSplash, starts location updates, and starts
 * and binds ServicioNodeJs. When the binding connects, the service gets this activity as its
 * listener and the splash is told to continue; the splash later calls checkEstado, which picks the
 * screen from the driver state the service holds. Socket events arrive through onEvent and are
 * passed on the main thread to FragEsperandoConfirmacion when it is shown. The menu buttons clear
 * the back stack and swap the content area, and onDestroy stops GPS updates and unbinds.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.servicio.IServicio;
import com.renrirex.taxihammer.cliente.servicio.ServicioNodeJs;
import com.renrirex.taxihammer.cliente.util.IMyLocation;
import com.google.android.gms.maps.model.LatLng;

/**
 * The launcher: it holds the menu and the screens, binds ServicioNodeJs and hands its events to
 * the screen that waits for the driver.
 */
public class RootNewCliente extends FragmentActivity implements IServicio, LocationListener, View.OnClickListener {

    /**
     * Null until the binding connects, and null again after a disconnect; FragSplash and
     * onNewIntent check it before use.
     */
    public ServicioNodeJs NJS;
    /**
     * The latest fix, seeded in onCreate from the GPS last known location and replaced by each
     * update; FragServicio reads it when a request is made.
     */
    public Location MyLocation;
    /**
     * Hidden by FragSplash while the splash is shown.
     */
    public View rlMenu;

    /**
     * Optional listener that gets each new fix after MyLocation has been updated.
     */
    IMyLocation IML;
    LocationManager LM;
    /**
     * Kept so the connection callback can reach the splash created in onCreate.
     */
    FragSplash SPLASH;

    ServiceConnection SC = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NJS = ((ServicioNodeJs.MyBinder) service).getService();
            NJS.setIService(RootNewCliente.this);
            // SPLASH is assigned in onCreate before binding starts, so it is already set when this
            // callback runs.
            SPLASH.onConected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NJS = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_root_cliente);
        rlMenu = findViewById(R.id.rlMenu);
        for (int id : new int[]{R.id.btnMenuServicio, R.id.btnMenuReservas, R.id.btnMenuHistorial, R.id.btnMenuRutas, R.id.btnMenuSeguridad}) {
            findViewById(id).setOnClickListener(this);
        }

        LM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This can be null when GPS has no stored fix, in which case FragServicio waits for an
        // update.
        MyLocation = LM.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        turnOnGPS();

        SPLASH = new FragSplash();
        // commitNow adds the splash at once, rather than on a later pass of the fragment manager.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragments, SPLASH, FragSplash.class.getSimpleName())
                .commitNow();

        Intent I = new Intent(this, ServicioNodeJs.class);
        // Because the service is started as well as bound, unbinding in onDestroy does not by
        // itself destroy it.
        startService(I);
        bindService(I, SC, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service's notification brings the current state back.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The NJS check is needed because checkEstado reads the driver from the service.
        if ("ENSERVICIO".equals(intent.getAction()) && NJS != null) {
            checkEstado();
        }
    }

    @Override
    protected void onDestroy() {
        turnOffGPS();
        unbindService(SC);
        super.onDestroy();
    }

    /**
     * Shows the screen for the driver stored in the service: waiting for the answer, on the way
     * or in service; with none, the request screen.
     */
    public void checkEstado() {
        // NJS must be set here; the callers in this code reach this method only after the binding
        // has connected.
        Taxista T = NJS.getTaxista();
        Fragment F = new FragServicio();
        // For example, a driver in ESTADO_EN_CAMINO gets the waiting screen with "updaterespuesta"
        // set, while any other state, or no driver at all, falls back to FragServicio.
        if (T != null && (T.stateConductor == ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE
                || T.stateConductor == ServicioNodeJs.ESTADO_EN_CAMINO
                || T.stateConductor == ServicioNodeJs.ESTADO_EN_SERVICIO)) {
            Bundle B = new Bundle();
            B.putSerializable("taxista", T);
            if (T.stateConductor == ServicioNodeJs.ESTADO_EN_CAMINO) {
                B.putString("updaterespuesta", "1");
            } else if (T.stateConductor == ServicioNodeJs.ESTADO_EN_SERVICIO) {
                B.putString("updateinicializarfinalizar", "1");
            }
            F = FragEsperandoConfirmacion.onNewInstance(B);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragments, F, F.getClass().getSimpleName())
                .commit();
    }

    /**
     * Events come on the socket's thread; the waiting screen gets them on the main thread.
     */
    @Override
    public void onEvent(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager()
                        .findFragmentByTag(FragEsperandoConfirmacion.class.getSimpleName());
                // Events that arrive while the waiting screen is absent or not attached are
                // dropped.
                if (F == null || F.getActivity() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case "RESPONSE_SOLICITUD":
                        F.updateRespuesta(intent.getStringExtra("respuesta"));
                        break;
                    case "GEO_TAXISTA":
                        // Missing coordinates default to 0.
                        F.updateTaxistaLocalizacion(new LatLng(intent.getDoubleExtra("latitud", 0), intent.getDoubleExtra("longitud", 0)));
                        break;
                    case "RESPONSE_INICIARFINALIZAR_SERVICIO":
                        F.updateInicializarFinalizarServicio(intent.getStringExtra("respuesta"));
                        break;
                    case "UPDATE_CONTADOR":
                        F.updateContador(intent.getStringExtra("tiempo"));
                        break;
                }
            }
        });
    }

    public void setIMyLocation(IMyLocation IML) {
        this.IML = IML;
    }

    public void turnOnGPS() {
        // Updates are requested every 1000 ms with no minimum distance. The activity itself is the
        // listener, so turnOffGPS removes all of these updates.
        LM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    public void turnOffGPS() {
        LM.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        MyLocation = location;
        if (IML != null) {
            IML.onGetLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onClick(View v) {
        Fragment F;
        switch (v.getId()) {
            case R.id.btnMenuReservas:
                F = new FragReservas();
                break;
            case R.id.btnMenuHistorial:
                F = FragHistorial.onNewFragHistorial(new Bundle());
                break;
            case R.id.btnMenuRutas:
                F = FragRutasFrecuentes.onNewFragRutasFrecuentes(new Bundle());
                break;
            case R.id.btnMenuSeguridad:
                F = new FragMiSeguridad();
                break;
            default:
                F = new FragServicio();
        }
        // Popping to the root first clears screens added on top, such as the driver list, before
        // the new screen replaces the content.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragments, F, F.getClass().getSimpleName())
                .commit();
    }
}
