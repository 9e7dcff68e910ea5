package com.renrirex.taxihammer.cliente;

import android.widget.EditText;

import com.renrirex.taxihammer.cliente.auth.RootLoginRegistro;
import com.renrirex.taxihammer.cliente.body.FragSplash;
import com.renrirex.taxihammer.cliente.body.RootNewCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as a phone runs it (README): launches RootNewCliente and prints each screen it
 * comes to. With -Dusuario and -Dclave it then logs in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Host H = new Host();
        H.start();
        System.out.println("screen: " + H.screen());
        H.until("the splash to end", () -> !(H.actual instanceof RootNewCliente) || !(H.shown() instanceof FragSplash));
        H.pump(1500);
        System.out.println("screen: " + H.screen());
        if (H.actual instanceof RootLoginRegistro && System.getProperty("usuario") != null) {
            ((EditText) H.actual.findViewById(R.id.etUsuario)).setText(System.getProperty("usuario"));
            ((EditText) H.actual.findViewById(R.id.etClave)).setText(System.getProperty("clave", ""));
            H.click(H.actual.findViewById(R.id.btnIngresar));
            H.until("the app", () -> !(H.actual instanceof RootLoginRegistro) || ShadowToast.getLatestToast() != null);
            H.pump(3000);
            System.out.println("screen: " + H.screen());
        }
    }
}
