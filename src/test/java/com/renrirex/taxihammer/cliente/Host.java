package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.cliente.body.FragEsperandoConfirmacion;
import com.renrirex.taxihammer.cliente.body.FragListaTaxistas;
import com.renrirex.taxihammer.cliente.body.FragServicio;
import com.renrirex.taxihammer.cliente.body.RootNewCliente;
import com.renrirex.taxihammer.cliente.servicio.ServicioNodeJs;
import com.renrirex.taxihammer.cliente.util.SPCliente;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.github.nkzawa.socketio.client.IO;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone around the app under Robolectric: it runs the services and activities that the
 * app starts, binds ServicioNodeJs, gives the device a location and lets time pass.
 */
public class Host {
    public static final String SERVER = "http://backend.example:8081";

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServicioNodeJs njs;
    public Activity actual;
    ActivityController<? extends Activity> controlador;
    /** Intents that other apps would take, such as a call. */
    public final List<Intent> otrasApps = new ArrayList<>();
    final Map<Class<?>, Service> servicios = new HashMap<>();

    public Host() {
        // Each test is a fresh process: socket.io-client keeps its connections in a static cache,
        // which a test's sandbox would otherwise share with the tests before it.
        try {
            Field F = IO.class.getDeclaredField("managers");
            F.setAccessible(true);
            ((Map<?, ?>) F.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The phone's location: Miraflores, Lima.
        Location L = new Location(LocationManager.GPS_PROVIDER);
        L.setLatitude(-12.1211);
        L.setLongitude(-77.0297);
        L.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(L);
        njs = Robolectric.buildService(ServicioNodeJs.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicioNodeJs.class), njs.onBind(null));
    }

    /** With the server's seed: client 1 logged in, the app started on the request screen, zones and tariffs synced. */
    public static Host enServicio() {
        server("/reset", "");
        Host H = new Host().cliente("1", 2);
        H.start();
        H.until("the request screen and the synced tariffs", () -> H.shown() instanceof FragServicio
                && ((MyApplication) H.app).getMyDb().getTarifasCountMod()[0].equals("5"));
        return H;
    }

    /** The dialog shown under the tag. */
    public DialogFragment dialogo(String tag) {
        pump(10);
        return (DialogFragment) shown().getFragmentManager().findFragmentByTag(tag);
    }

    /** Picks a zone in the zone dialog shown under the tag, and returns the dialog's view. */
    public View zona(String tag, String lugar) {
        ListView LV = (ListView) dialogo(tag).getView().findViewById(R.id.listView);
        for (int i = 0; i < LV.getCount(); i++) {
            if (LV.getItemAtPosition(i).toString().equals(lugar)) {
                shadowOf(LV).performItemClick(i);
            }
        }
        return dialogo(tag).getView();
    }

    /** Stores a logged-in client, as the login does. */
    public Host cliente(String id, int tipo) {
        new SPCliente(app).putCliente(id, tipo);
        return this;
    }

    /** Launches the app; an activity still open is closed first, as when the user left it. */
    public void start() {
        if (controlador != null && !actual.isDestroyed()) {
            controlador.pause().stop().destroy();
        }
        actual = null;
        abrir(new Intent(app, RootNewCliente.class));
    }

    /** Opens the activity of the intent; the launcher, single in its task, takes it as a new intent. */
    void abrir(Intent I) {
        if (actual instanceof RootNewCliente && classOf(I) == RootNewCliente.class && !actual.isFinishing()) {
            controlador.newIntent(I);
        } else {
            controlador = Robolectric.buildActivity(classOf(I).asSubclass(Activity.class), I).setup();
            actual = controlador.get();
        }
    }

    /** Lets the main thread run for a while, and starts what the app asked for. */
    public void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowApplication SA = shadowOf(app);
        for (Intent I; (I = SA.getNextStartedService()) != null; ) {
            // The bound ServicioNodeJs lives on; any other started service lives until it stops itself.
            Service S = classOf(I) == ServicioNodeJs.class ? njs : servicios.get(classOf(I));
            if (S == null || shadowOf(S).isStoppedBySelf()) {
                S = Robolectric.buildService(classOf(I).asSubclass(Service.class), I).create().get();
                servicios.put(classOf(I), S);
            }
            S.onStartCommand(I, 0, 1);
        }
        for (Intent I; (I = SA.getNextStartedActivity()) != null; ) {
            if (I.getComponent() != null) {
                abrir(I);
            } else {
                otrasApps.add(I);
            }
        }
    }

    /** Taps a view, then lets the app run a moment. */
    public void click(View V) {
        V.performClick();
        pump(10);
    }

    public void click(int id) {
        click(shown().getView().findViewById(id));
    }

    /** The list of the screen shown, once it holds the rows. */
    public ListView lista(int id, int filas) {
        until(filas + " rows", () -> shown().getView() != null && ((ListView) shown().getView().findViewById(id)).getCount() == filas);
        return (ListView) shown().getView().findViewById(id);
    }

    /** From the menu's frequent routes, asks the driver in that row of the list for a taxi and waits for the server to hold the request. */
    public FragEsperandoConfirmacion pedirTaxi(int fila, String idConductor) {
        click(actual.findViewById(R.id.btnMenuRutas));
        shadowOf(lista(R.id.listView1, 2)).performItemClick(0);
        until("the drivers", () -> shown() instanceof FragListaTaxistas);
        shadowOf(lista(R.id.listView1, 3)).performItemClick(fila);
        until("the request kept for the driver", () -> shown() instanceof FragEsperandoConfirmacion && server("/driver/solicitudes", "").contains("\"" + idConductor + "\""));
        return shown(FragEsperandoConfirmacion.class);
    }

    public static String texto(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Class<?> classOf(Intent I) {
        try {
            return Class.forName(I.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the condition holds, with 20 s of real time at most. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen: " + screen());
            }
            pump(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app for that much real time. */
    public void durante(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** The fragment shown in the content area of the launcher. */
    public Fragment shown() {
        return ((FragmentActivity) actual).getSupportFragmentManager().findFragmentById(R.id.content_fragments);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T shown(Class<T> cls) {
        Fragment F = shown();
        return cls.isInstance(F) ? (T) F : null;
    }

    /** The activity and fragment on screen, and the texts it shows. */
    public String screen() {
        Fragment F = actual instanceof FragmentActivity ? shown() : null;
        StringBuilder SB = new StringBuilder(actual.getClass().getSimpleName());
        if (F != null) {
            SB.append(" > ").append(F.getClass().getSimpleName());
        }
        textos(F != null && F.getView() != null ? F.getView() : actual.getWindow().getDecorView(), SB);
        return SB.toString();
    }

    static void textos(View V, StringBuilder SB) {
        if (V.getVisibility() != View.VISIBLE) {
            return;
        }
        if (V instanceof TextView && ((TextView) V).getText().length() > 0) {
            SB.append(" | ").append(((TextView) V).getText());
        }
        if (V instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
                textos(((ViewGroup) V).getChildAt(i), SB);
            }
        }
    }

    /** Calls the stub server from outside the app: as the driver, or to reset its data. */
    public static String server(String path, String params) {
        try {
            HttpURLConnection C = (HttpURLConnection) new URL(SERVER + path).openConnection();
            C.setDoOutput(true);
            try (OutputStream os = C.getOutputStream()) {
                os.write(params.getBytes("UTF-8"));
            }
            int code = C.getResponseCode();
            try (InputStream is = code < 400 ? C.getInputStream() : C.getErrorStream(); Scanner S = new Scanner(is, "UTF-8")) {
                return code + " " + S.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError("stub server: " + e, e);
        }
    }
}
