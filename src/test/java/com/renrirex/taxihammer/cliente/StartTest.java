package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrirex.taxihammer.cliente.auth.RootLoginRegistro;
import com.renrirex.taxihammer.cliente.body.FragServicio;
import com.renrirex.taxihammer.cliente.body.backupFragSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void reset() {
        Host.server("/reset", "");
    }

    @Test
    public void withoutClientTheSplashLeadsToLogin() {
        Host H = new Host();
        H.start();
        assertTrue(H.shown() instanceof backupFragSplash);
        assertEquals(android.view.View.GONE, ((com.renrirex.taxihammer.cliente.body.RootNewCliente) H.actual).rlMenu.getVisibility());
        H.until("login", () -> H.actual instanceof RootLoginRegistro);
        System.out.println("screen: " + H.screen());
    }

    @Test
    public void withClientTheSplashShowsTheRequestScreen() {
        Host H = new Host().cliente("1", 2);
        H.start();
        H.until("FragServicio", () -> H.shown() instanceof FragServicio);
        System.out.println("screen: " + H.screen());
    }
}
