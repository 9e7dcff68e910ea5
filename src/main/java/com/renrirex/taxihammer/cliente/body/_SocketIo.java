/*
 * Keeps one socket.io connection for a client and turns its events into ISocket callbacks.
 * conectar creates the socket on first use, attaches every listener and connects. On connect the
 * client id and socket id are emitted, and a "true" reply reports readiness through
 * onReadyToService. Each incoming payload is reduced by getOneString to the text of its first
 * non-null argument before it is checked. desconectar sets a flag so the disconnect listener can
 * tell a requested disconnect from a dropped one. LogMe writes all log lines, tagged with the
 * instance's hash code.
 */
package com.renrirex.taxihammer.cliente.body;

import android.util.Log;

import com.renrirex.taxihammer.cliente.servicio.EmitJson;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {
    /**
     * event_ names are listened for and emit_ names are sent; each must match the server's event
     * string exactly.
     */
    public static final String event_socketactualizado = "respUpdateSocketCliente";
    public static final String emit_actualizarsocket = "setUpdateSocketCliente";
    public static final String emit_solicitarServicio = "getSolicitarServicioConductor";
    public static final String emit_abortarSolicitud = "avisoAbortarSolicitud";

    public static final String event_respuestasolicitud = "getRespuestaSolicitudServicio";
    public static final String event_updatedlocationconductor = "getGeoConductor";
    public static final String event_updatedservice = "iniciarFinalizarServicioConductor";
    /**
     * Used only when conectar first creates the socket; later changes do not affect an existing
     * socket.
     */
    String urlsocket = null;

    ISocket ISOCKET;
    /**
     * Created once by conectar and reused for every later reconnect.
     */
    Socket socket = null;
    Gson GSON;
    String IDCLIENTE;
    /**
     * Set only by desconectar and cleared by EDESCONECTADO after it handles a requested
     * disconnect.
     */
    boolean flag_desconectado_aproposito = false;


    /**
     * Only logs; ISocket is not told about timeouts or connect errors.
     */
    Emitter.Listener ETIMEOUT = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----", ">>>>>" + "EVENT TIMEOUT");
        }
    };

    Emitter.Listener EERROR = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----", ">>>>>" + "EVENT ERROR");
        }
    };

    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ISOCKET.onTryConect(true);
            // The library's own connect listener has already set the id by the time this runs.
            LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id()
                    , 1);
            // IDCLIENTE must parse as an int: "42" becomes 42.
            String json = GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCLIENTE), socket.id()));
            // Runs inside the connect event, so EmitData's connected check passes.
            EmitData(emit_actualizarsocket,json);
        }

    };

    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Called for both kinds of disconnect, before the flag is checked.
            ISOCKET.onDisconect();
            // On a requested disconnect, every listener that conectar added is removed, the socket
            // is closed and the flag is cleared. A dropped connection keeps its listeners attached
            // until the next conectar replaces them.
            if (flag_desconectado_aproposito) {
                LogMe(_SocketIo.this, "DESCONEECTADO MANUALMENTE", 2);
                flag_desconectado_aproposito = false;
                quitarListeners();
                socket.close();
            } else {
                LogMe(_SocketIo.this, "DESCONEECTADO AUTOMATICO", 2);

            }

        }

    };

    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            // A Boolean true payload also matches, because its toString is "true".
            if (r != null && r.equals("true")) {
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", 1);
                ISOCKET.onReadyToService();
            } else {
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);
            }

        }

    };


    Emitter.Listener EVENT_RESPONSE_SOLICITUD = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            if (r != null) {
                // Matches the payload's text, so an Integer 1 matches but a Double 1.0 gives "1.0"
                // and only goes to the log.
                if (r.equals("1")) {
                LogMe(_SocketIo.this, "EVENT_getRespuestaSolicitudServicio : "+r, 1);
                    ISOCKET.onResponsedRequest(true);
                }
                else if (r.equals("0")){
                    LogMe(_SocketIo.this, "EVENT_getRespuestaSolicitudServicio : "+r, 1);
                    ISOCKET.onResponsedRequest(false);
                }
                else {
                    LogMe(_SocketIo.this, "EVENT_getRespuestaSolicitudServicio : "+r, 2);
                }
            } else {
                LogMe(_SocketIo.this, "EVENT_getRespuestaSolicitudServicio : NULL", 2);
            }

        }

    };



    Emitter.Listener EVENT_GEO_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            EmitJson.GeoTaxista GT = null;
            double lat = 0.0,lon = 0.0;
            String r = getOneString(args);
            // Bad JSON, non-numeric coordinates or a null payload all fall through with lat and
            // lon left at 0.0. Gson returns null for a null string, so the getter call is what
            // throws.
            try
            {
                GT  = GSON.fromJson(r,EmitJson.GeoTaxista.class);
                lat = Double.parseDouble(GT.getLatitud());
                lon = Double.parseDouble(GT.getLongitud());
            }catch (JsonParseException | NumberFormatException | NullPointerException e1) {}

            if (r != null) {
                // Exactly 0.0 in either coordinate means no update: lat 0.0 with lon 10.5 is not
                // forwarded.
                if (lat != 0.0 && lon != 0.0) {
                    LogMe(_SocketIo.this, "EVENT_getGeoConductor : " + r, 1);
                    ISOCKET.onNewLocationDriver(lat,lon);
                } else {
                    LogMe(_SocketIo.this, "EVENT_getGeoConductor : " + r, 2);
                }
            } else {
                LogMe(_SocketIo.this, "EVENT_getGeoConductor : NULL", 2);
            }

        }

    };




    Emitter.Listener EVENT_INICIARFINALIZAR_SERVICO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            if (r != null) {
                // "2" maps to onServiceStart(false) and "1" to onServiceStart(true); anything else
                // is only logged.
                if (r.equals("2")) {
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 1);
                    ISOCKET.onServiceStart(false);
                }else if (r.equals("1")) {
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 1);
                    ISOCKET.onServiceStart(true);
                }else{
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 2);
                }
            } else {
                LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : NULL", 2);
            }

        }

    };




    /**
     * Builds no socket and opens no connection; conectar does both.
     */
    public _SocketIo(String urlsocket, ISocket ISocket) {
        this.urlsocket = urlsocket;
        this.ISOCKET = ISocket;
        this.GSON = new Gson();
    }

    /**
     * Stores the id before any branch, so ECONECTADO emits the id from the latest call.
     */
    public void conectar(String IDCLIENTE) {
        boolean flag_conectar;

        this.IDCLIENTE = IDCLIENTE;
        if (socket == null) {
            try {
                socket = IO.socket(urlsocket);
            } catch (URISyntaxException e) {
                // On a malformed URL the socket stays null.
                LogMe(_SocketIo.this, e.getMessage(), 2);
            }
            flag_conectar = true;
        } else if (socket.connected()) {
            // An already connected socket gets onTryConect(true) here, then onTryConect(false)
            // below, with no new listeners and no new connect.
            flag_conectar = false;
            ISOCKET.onTryConect(true);
        } else {
            // An existing but disconnected socket is reused and connected again.
            flag_conectar = true;
        }

        if (flag_conectar) {
            // The listeners that a dropped connection left go first, so none is registered twice.
            quitarListeners();
            socket.on(Socket.EVENT_CONNECT, ECONECTADO);
            socket.on(Socket.EVENT_DISCONNECT, EDESCONECTADO);
            socket.on(Socket.EVENT_CONNECT_ERROR, EERROR);
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, ETIMEOUT);
            socket.on(event_socketactualizado,EVENT_SOCKETIDACTUALIZADO);
            socket.on(event_respuestasolicitud,EVENT_RESPONSE_SOLICITUD);
            socket.on(event_updatedlocationconductor,EVENT_GEO_TAXISTA);
            socket.on(event_updatedservice,EVENT_INICIARFINALIZAR_SERVICO);
            // Connects asynchronously; success is reported later by ECONECTADO, not by this call.
            socket.connect();
        } else {
            ISOCKET.onTryConect(false);
        }
    }

    /**
     * Removes only the listeners that conectar adds: the socket library's own connect listener
     * sets the socket's id.
     */
    void quitarListeners() {
        socket.off(Socket.EVENT_CONNECT, ECONECTADO);
        socket.off(Socket.EVENT_DISCONNECT, EDESCONECTADO);
        socket.off(Socket.EVENT_CONNECT_ERROR, EERROR);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, ETIMEOUT);
        socket.off(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
        socket.off(event_respuestasolicitud, EVENT_RESPONSE_SOLICITUD);
        socket.off(event_updatedlocationconductor, EVENT_GEO_TAXISTA);
        socket.off(event_updatedservice, EVENT_INICIARFINALIZAR_SERVICO);
    }

    public String getIdSocket(){
        // Reads from the socket that conectar creates, so conectar must have been called first.
        return socket.id();
    }

    public void desconectar() {
        LogMe(this, "TRY DESCONECTAR", 2);
        // Does nothing if conectar never created a socket or the socket is already disconnected,
        // so the flag is never left set without a disconnect to clear it.
        if (socket == null) {
            return;
        }
        if (socket.connected() == false) {
            return;
        }
        flag_desconectado_aproposito = true;
        socket.disconnect();
    }

    public void EmitData(String op, String msj) {
        // Messages sent while disconnected are only logged at error level, not queued.
        if (socket == null || socket.connected() == false) {
            LogMe(this, "EmitData : " + msj
                    , 2);
            return;
        }
        LogMe(this, "EmitData : " + msj
                , 1);
        socket.emit(op, msj);
    }

    /**
     * Returns the toString of the first non-null argument: (null, 5) gives "5". Null, empty or
     * all-null arguments give null.
     */
    public String getOneString(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg != null) {
                    return arg.toString();
                }
            }
        }
        return null;
    }

    /**
     * Implemented by the owner passed to the constructor. Each event listener calls it directly
     * when its payload matches.
     */
    public static interface ISocket {
        void onReadyToService();

        void onTryConect(boolean conectado);

        void onDisconect();
        void onResponsedRequest(boolean flag);
        void onNewLocationDriver(double lat, double lon);
        void onServiceStart(boolean flag);
    }


    /**
     * Prefixes each line with the object's hash code so instances can be told apart. TIPO 1 logs
     * at info, 2 at error and 3 at verbose; any other value logs nothing. A null message is
     * written as "NULL".
     */
    public static void LogMe(Object ob, String msj, int TIPO) {
        String hc = "";
        if (ob != null) {
            hc = "" + ob.hashCode();
        }
        switch (TIPO) {
            case 1:
                if (msj == null) {
                    Log.i(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + "NULL");
                } else {
                    Log.i(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + msj);
                }
                break;
            case 2:

                if (msj == null) {
                    Log.e(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + "NULL");
                } else {
                    Log.e(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + msj);
                }
                break;
            case 3:
                if (msj == null) {
                    Log.v(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + "NULL");
                } else {
                    Log.v(_SocketIo.class.getSimpleName(),
                            hc + ">>>>>" + msj);
                }
                break;
        }
    }
}
