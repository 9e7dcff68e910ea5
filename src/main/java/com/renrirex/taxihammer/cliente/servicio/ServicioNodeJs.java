/*
 * Keeps one socket connection for a client's taxi request and passes socket events to a bound
 * listener. Commands arrive as intents whose action names an ActionService constant, either
 * through onStartCommand or doAction, and doIntentInside handles them on the main thread. On START
 * the pending request is stored and the socket connects. When the socket reports ready, the
 * request is emitted and cleared, and later socket callbacks update the stored driver's state and
 * forward intents through IServicio. A 90-second CountDownTimer posts the remaining time to the
 * listener and to a notification every second until it finishes or is cancelled.
 */
package com.renrirex.taxihammer.cliente.servicio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.taxihammer.cliente.ActionService;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.body.RootNewCliente;
import com.renrirex.taxihammer.cliente.body._SocketIo;
import com.renrirex.taxihammer.cliente.db.SolicitudServicio;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ServicioNodeJs extends Service implements _SocketIo.ISocket {

    /**
     * Driver states written into the stored Taxista's stateConductor as socket events arrive;
     * onReadyToService, onResponsedRequest and onServiceStart choose among them.
     */
    public static final int ESTADO_DESACTUALIZADO = -1;
    public static final int ESTADO_DESCONECTADO = 0;
    public static final int ESTADO_DISPONBLE = 1;
    public static final int ESTADO_EN_SERVICIO = 2;
    public static final int ESTADO_EN_CAMINO = 3;
    public static final int ESTADO_SOLICTUD_ENTRANTE = 4;
    Gson GSON;
    /**
     * Listener set by a bound client through setIService and cleared in onUnbind; every forwarding
     * step checks it for null, so events that arrive with no listener are dropped.
     */
    IServicio IS;
    _SocketIo SIO;
    /**
     * Request waiting to be sent: set on START, then emitted and nulled in onReadyToService, so
     * each START sends it at most once.
     */
    SolicitudServicio SS;
    /**
     * Driver kept for the bound client through storeTaxista and getTaxista; STOP_CONTADOR and
     * ABORTAR_SOLICITUD clear it.
     */
    Taxista T;
    NotificationManager mNotifyMgr;
    /**
     * The foreground notification and the countdown notification use separate ids, so cancelling
     * the countdown one leaves the foreground one in place.
     */
    final int CODE_NOTI_FORE = 1000;
    final int CODE_NOTI_CONTADOR = 1001;
    /**
     * Read from SPCliente in onCreate and read again on each START just before connecting.
     */
    String IDCLIENTE = "";

    public ServicioNodeJs() {
    }

    public void storeTaxista(Taxista T) {
        this.T = T;
    }

    public Taxista getTaxista() {
        return T;
    }

    //BINDER
    public void setIService(IServicio IServicio) {
        this.IS = IServicio;
    }

    /**
     * The same binder is returned on every bind; getService gives the client this instance, so it
     * can call setIService, storeTaxista and doAction directly.
     */
    private final IBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public ServicioNodeJs getService() {
            return ServicioNodeJs.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.v("SERVICIO", "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on the next bind, but onRebind does not
        // restore the listener, so a rebinding client must call setIService again.
        IS = null;
        Log.v("SERVICIO", "onUnbind");
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v("SERVICIO", "onReBind");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GSON = new Gson();
        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IDCLIENTE = new SPCliente(getApplicationContext()).getIdcliente();
        // The socket is created once for each service instance with this service as its callback
        // target; it only connects when a START action arrives.
        SIO = new _SocketIo("http://socket.example:8081", this);
        // The countdown is a duration, so it is formatted free of the device's time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onDestroy() {
        // A stopped service that nothing binds ends here, and its socket with it.
        SIO.desconectar();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                doIntentInside(intent);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Entry point for bound clients; the intent passes through two AsyncTasks (here and in
     * doIntentInside) before its action is handled in onPostExecute on the main thread.
     */
    public void doAction(Intent i) {
        new AsyncTask<Intent, Integer, Intent>() {

            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent i) {
                doIntentInside(i);
            }

        }.execute(i);

    }

    @Override
    public void onTryConect(boolean b) {
        // A successful connect puts the service in the foreground with the availability
        // notification, whose button sends STOPALL back here; a failed connect is only logged.
        if (b) {
            ///empezar forzar este servicio
            Notification not = buildNotification();
            startForeground(CODE_NOTI_FORE, not);
        } else {
            LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", 2);

        }
    }

    @Override
    public void onReadyToService() {
        // Stamps the pending request with the socket's id before Gson serializes and emits it; the
        // driver state becomes SOLICTUD_ENTRANTE if a request went out and DISPONBLE if none was
        // pending.
        if (SS != null) {
            Log.v("----", "onReadyToService Solicitud ok");
            SS.setSocketCliente(SIO.getIdSocket());
            SIO.EmitData(_SocketIo.emit_solicitarServicio, GSON.toJson(SS));
            if (T != null) {
                T.stateConductor = ESTADO_SOLICTUD_ENTRANTE;
            }
            SS = null;
        } else {
            if (T != null) {
                T.stateConductor = ESTADO_DISPONBLE;
            }
            Log.v("----", "onReadyToService Solicitud null");
        }
    }


    @Override
    public void onDisconect() {

    }


    @Override
    public void onResponsedRequest(boolean b) {
        // Acceptance gives respuesta "1" and EN_CAMINO; refusal gives "0", DISPONBLE and a
        // disconnect. The state is updated before the intent is forwarded, so a listener that
        // reads getTaxista sees the new value.
        Intent i = new Intent("RESPONSE_SOLICITUD");
        i.putExtra("respuesta", b ? "1" : "0");
        if (T != null) {
            if (b) {
                T.stateConductor = ESTADO_EN_CAMINO;
            } else {
                T.stateConductor = ESTADO_DISPONBLE;
            }
        }

        if (!b) {
            SIO.desconectar();
        }

        if (IS != null) {
            IS.onEvent(i);
        }
    }

    @Override
    public void onNewLocationDriver(double lat, double lon) {
        // Coordinates are only forwarded as double extras and are not stored, so a client bound
        // later gets only the positions that follow.
        Intent i = new Intent("GEO_TAXISTA");
        i.putExtra("latitud", lat);
        i.putExtra("longitud", lon);

        if (IS != null) {
            IS.onEvent(i);
        }
    }


    @Override
    public void onServiceStart(boolean b) {
        // Unlike onResponsedRequest, a false result is sent as "2" rather than "0"; it also
        // returns the driver to DISPONBLE and closes the socket.
        Intent i = new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
        i.putExtra("respuesta", b ? "1" : "2");
        if (T != null) {
            if (b) {
                T.stateConductor = ESTADO_EN_SERVICIO;
            } else {
                T.stateConductor = ESTADO_DISPONBLE;
            }
        }

        if (!b) {
            SIO.desconectar();
        }

        if (IS != null) {
            IS.onEvent(i);
        }
    }

    /**
     * The action must be the exact name of an ActionService constant, because valueOf throws
     * IllegalArgumentException for any other string.
     */
    public void doIntentInside(Intent i) {
        new AsyncTask<Intent, Integer, Intent>() {

            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent i) {
                Log.v("doIntentInside", ">" + i.getAction());
                switch (ActionService.valueOf(i.getAction())) {
                    case START:
                        // The extra may be absent and leave SS null; the connect still happens,
                        // and onReadyToService then only marks the driver available.
                        SS = (SolicitudServicio) i.getSerializableExtra("solicitud");
                        if (SS != null) {
                            Log.v("---", "Solicitud ok");
                        } else {
                            Log.v("---", "Solicitud null");
                        }
                        // Reading the id again picks up any change made since onCreate.
                        IDCLIENTE = new SPCliente(getApplicationContext()).getIdcliente();
                        SIO.conectar(IDCLIENTE);

                        break;
                    case STOP:
                        SIO.desconectar();
                        break;
                    case STOPALL:
                        // Calling onFinish directly sends the "fin" update and removes the
                        // countdown notification; then the foreground notification is removed and
                        // the service stops itself.
                        if (CDT != null) {
                            CDT.onFinish();
                        }
                        stopForeground(true);
                        stopSelf();
                        break;
                    case START_CONTADOR:
                        // The flag stops a second START_CONTADOR from restarting a count that is
                        // already running.
                        if (!ContadorIsRunning) {
                            ContadorIsRunning = true;
                            CDT.start();
                        }

                        break;
                    case STOP_CONTADOR:
                        storeTaxista(null);//quitar taxista para no serivcio rescatado
                        // cancel stops the ticks without calling onFinish, so the flag and the
                        // notification are reset here by hand.
                        CDT.cancel();
                        ContadorIsRunning = false;
                        mNotifyMgr.cancel(CODE_NOTI_CONTADOR);
                        break;
                    case ABORTAR_SOLICITUD:
                        storeTaxista(null);//quitar taxista para no serivcio rescatado
                        CDT.cancel();
                        ContadorIsRunning = false;
                        mNotifyMgr.cancel(CODE_NOTI_CONTADOR);
                        // Emitted before the disconnect, so the abort goes out on the still-open
                        // socket, carrying the idConductor and tipo extras.
                        EmitJson.EmitAbortarSolicitud ejas = new EmitJson.EmitAbortarSolicitud(i.getStringExtra("idConductor"), i.getStringExtra("tipo"));
                        SIO.EmitData(_SocketIo.emit_abortarSolicitud, GSON.toJson(ejas));
                        SIO.desconectar();
                        break;
                    default:


                }
            }

        }.execute(i);
    }

    /**
     * Tapping the notification opens RootNewCliente with action ENSERVICIO and fragment 1;
     * FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, and the button sends
     * STOPALL to this service.
     */
    private Notification buildNotification() {
        String TEXTO = "SERVICIO DE TAXI DISPONIBLE";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Taxi Hammer")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(TEXTO))
                        .setContentText(TEXTO);

        //los intent
        Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
        resultIntent.setAction("ENSERVICIO");
        resultIntent.putExtra("fragment", 1);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        Intent iBoton1 = new Intent(getApplicationContext(), ServicioNodeJs.class);
        iBoton1.setAction(ActionService.STOPALL.name());

        PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "DEJAR DE ESPERAR SERVICIO", piboton1);
        return mBuilder.build();
    }

    //CONTADOR DE LA PETICION
    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    /**
     * True from START_CONTADOR or any tick until onFinish, STOP_CONTADOR or ABORTAR_SOLICITUD sets
     * it false.
     */
    Boolean ContadorIsRunning = false;
    /**
     * Total 65*1000 + 25000 = 90000 ms with a tick every 1000 ms, so about ninety updates before
     * onFinish.
     */
    CountDownTimer CDT = new CountDownTimer((65 * 1000) + 25000, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            ContadorIsRunning = true;
            Intent i = new Intent("UPDATE_CONTADOR");
            i.putExtra("tiempo", formatter.format(millisUntilFinished));
            if (IS != null) {
                IS.onEvent(i);
            }
            mNotifyMgr.notify(CODE_NOTI_CONTADOR, getNotificacionContador(i.getStringExtra("tiempo")));

            Log.v("-----------------", "contando tick: " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            Log.v("-----------------", "contador finish");
            Intent i = new Intent("UPDATE_CONTADOR");
            i.putExtra("tiempo", "fin");
            if (IS != null) {
                IS.onEvent(i);
            }
            ContadorIsRunning = false;
            mNotifyMgr.cancel(CODE_NOTI_CONTADOR);
            //termnar el contador
        }
    };

    /**
     * The title carries the remaining time; tapping opens RootNewCliente with action SERVICIO, and
     * the button sends STOP_CONTADOR to this service.
     */
    private Notification getNotificacionContador(String s) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Taxi Hammer " + s)
                        .setContentText("SERVICIO DE TAXI DISPONIBLE");

        //los intent
        Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
        resultIntent.setAction("SERVICIO");
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        Intent iBoton1 = new Intent(getApplicationContext(), ServicioNodeJs.class);
        iBoton1.setAction(ActionService.STOP_CONTADOR.name());

        PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Cancelar Solicitud de servicio", piboton1);
        return mBuilder.build();
    }
    //FIN CONTADOR

    public String getOneString(Object... os) {
        // Returns the toString of the first non-null argument and logs each null it skips. For
        // example (null, 5, "a") gives "5"; a null array, an empty one or one holding only nulls
        // gives null.
        String r = null;
        if (os != null) {
            for (Object o : os) {
                if (o != null) {
                    Log.v("objecto ", "> " + o.toString());
                    r = o.toString();
                    break;
                } else {
                    Log.v("objecto ", "> null");
                }
            }
        }
        return r;
    }


    /**
     * Prefixes the message with the object's hashCode, or nothing for a null object. Level 1 logs
     * at info, 2 at error and 3 at verbose; any other level logs nothing.
     */
    public static void LogMe(Object c, String m, int i) {
        String hc = "";
        if (c != null) {
            hc = "" + c.hashCode();
        }
        switch (i) {
            case 1:
                if (m == null) {
                    Log.i(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.i(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 2:
                if (m == null) {
                    Log.e(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.e(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 3:
                if (m == null) {
                    Log.v(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.v(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;


        }
    }
}
