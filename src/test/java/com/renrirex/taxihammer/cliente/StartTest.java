/*
 * Checks how the app starts with and without a stored client, and checks the login screen. Each
 * test begins from a reset server. The Host helper starts the activity and waits for screens, and
 * Host.cliente sets the stored client before each start.
 */
package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrirex.taxihammer.cliente.auth.RootLoginRegistro;
import com.renrirex.taxihammer.cliente.body.FragServicio;
import com.renrirex.taxihammer.cliente.body.FragSplash;
import com.renrirex.taxihammer.cliente.body.RootNewCliente;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.renrirex.taxihammer.cliente.util.SPCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void reset() {
        // Each test starts from the server's reset state.
        Host.server("/reset", "");
    }

    @Test
    public void withoutClientTheSplashLeadsToLogin() {
        Host H = new Host();
        H.start();
        assertTrue(H.shown() instanceof FragSplash);
        // The menu bar is hidden during the splash. The next test shows it visible once the
        // request screen opens for a known client.
        assertEquals(View.GONE, ((RootNewCliente) H.actual).rlMenu.getVisibility());
        H.until("login", () -> H.actual instanceof RootLoginRegistro);
    }

    @Test
    public void withClientTheSplashShowsTheRequestScreenEvenWhenTheStateFails() {
        // Client 1 of type 2 is known to the server, so the state request succeeds and no toast
        // appears.
        Host H = new Host().cliente("1", 2);
        H.start();
        H.until("FragServicio", () -> H.shown() instanceof FragServicio);
        assertEquals(View.VISIBLE, ((RootNewCliente) H.actual).rlMenu.getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // A client that the server does not know: the state request fails.
        H.cliente("99", 1);
        H.start();
        H.until("FragServicio", () -> H.shown() instanceof FragServicio);
        // The request screen still opens even after the failure toast.
        assertEquals("Fallo en la conexion.", ShadowToast.getTextOfLatestToast());

        // Leaving during the splash ends its request and its timer with it.
        H.cliente("1", 2);
        H.start();
        // No assertion follows. The test passes only if letting 1500 ms run after the activity is
        // paused, stopped and destroyed raises nothing.
        H.controlador.pause().stop().destroy();
        H.durante(1500);
    }

    @Test
    public void theLoginStoresTheClientOnlyForGoodCredentials() {
        Host H = new Host();
        H.start();
        H.until("login", () -> H.actual instanceof RootLoginRegistro);
        EditText usuario = (EditText) H.actual.findViewById(R.id.etUsuario);
        EditText clave = (EditText) H.actual.findViewById(R.id.etClave);
        View ingresar = H.actual.findViewById(R.id.btnIngresar);
        SPCliente SPC = new SPCliente(H.app);

        // Empty user and password fields are refused at once, without waiting for the server.
        H.click(ingresar);
        assertEquals("Ingrese usuario y clave.", ShadowToast.getTextOfLatestToast());
        usuario.setText("ana");
        clave.setText("mala");
        H.click(ingresar);
        H.until("the refusal", () -> "Usuario o clave incorrectos.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores no client id, so it stays empty.
        assertEquals("", SPC.getIdcliente());

        clave.setText("ana123");
        // Taken before the tap: a quick answer opens the app within the tap itself.
        Activity login = H.actual;
        H.click(ingresar);
        H.until("the app", () -> H.actual instanceof RootNewCliente);
        // The login activity finishes once the main app opens. The stored client id 1 and type 2
        // are what the good credentials return.
        assertTrue(login.isFinishing());
        assertEquals("1", SPC.getIdcliente());
        assertEquals(2, SPC.getTipoCliente());
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
    }
}
