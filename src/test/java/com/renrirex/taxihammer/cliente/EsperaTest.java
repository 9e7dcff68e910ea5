/*
 * Drives the waiting screen end to end under Robolectric. Each test starts with the server reset
 * and the app on the request screen, asks a driver for a taxi, then plays the driver by calling
 * the server directly and checks where the app goes. The exits covered are acceptance through to a
 * started service, refusal, the countdown, the cancel button, the notification's actions, a
 * dropped connection and relaunching the app. guardada reads the server's pending requests to
 * confirm that an aborted request is withdrawn there too.
 */
package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.renrirex.taxihammer.cliente.body.FragCalificar;
import com.renrirex.taxihammer.cliente.body.FragEsperandoConfirmacion;
import com.renrirex.taxihammer.cliente.body.FragListaTaxistas;
import com.renrirex.taxihammer.cliente.body.FragServicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wait for the driver and the start's return to a service under way: the ways out of the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class EsperaTest {
    Host H;

    @Before
    public void start() {
        H = Host.enServicio();
    }

    /**
     * True while the server's pending requests hold the driver id in quotes; the quotes keep an id
     * such as 1 from matching inside 10.
     */
    boolean guardada(String idConductor) {
        return Host.server("/driver/solicitudes", "").contains("\"" + idConductor + "\"");
    }

    @Test
    public void theStartResumesTheStoredDriverByItsState() {
        // Relaunching while the request is pending must come back to the waiting screen with its
        // waiting panel visible.
        H.pedirTaxi(0, "10");
        H.start();
        H.until("the waiting screen", () -> H.shown() instanceof FragEsperandoConfirmacion);
        assertEquals(View.VISIBLE, H.shown().getView().findViewById(R.id.llEsperando).getVisibility());

        // respuesta=1 is the driver accepting; the title must change before the next relaunch is
        // checked.
        Host.server("/driver/respuesta", "idConductor=10&respuesta=1");
        enCamino();
        H.start();
        H.until("the driver on the way", () -> H.shown() instanceof FragEsperandoConfirmacion
                && Host.texto(H.shown().getView(), R.id.tvTituloServicio).equals("Taxista en camino"));

        // estado=1 moves the service to started; after a relaunch the started title must show and
        // the on-the-way panel be hidden.
        Host.server("/driver/servicio", "idConductor=10&estado=1");
        H.until("the service started", () -> Host.texto(H.shown().getView(), R.id.tvTituloServicio).equals("Servicio Iniciado"));
        H.start();
        H.until("the service started", () -> H.shown() instanceof FragEsperandoConfirmacion
                && Host.texto(H.shown().getView(), R.id.tvTituloServicio).equals("Servicio Iniciado"));
        assertEquals(View.GONE, H.shown().getView().findViewById(R.id.flEnCamino).getVisibility());
    }

    @Test
    public void theCountdownRunsOutAndAbortsTheRequest() {
        H.pedirTaxi(0, "10");
        // Skips 90 s of main-looper time in one step, so the countdown can run out with no real
        // waiting.
        H.pump(90000);
        H.until("the end of the countdown", () -> H.shown() instanceof FragServicio);
        assertEquals("El tiempo se agoto selecione un nuevo conductor.", ShadowToast.getTextOfLatestToast());
        // The abort reaches the server asynchronously, so the server is polled until the driver's
        // request is gone.
        H.until("the request dropped", () -> !guardada("10"));
    }

    @Test
    public void theCancelButtonAbortsTheRequest() {
        H.pedirTaxi(0, "10");
        H.click(R.id.btnCancelar);
        // Checked at once, because click has already pumped the looper; only the server side needs
        // polling.
        assertTrue(H.shown() instanceof FragServicio);
        H.until("the request dropped", () -> !guardada("10"));
    }

    @Test
    public void aRefusalGoesBackToTheRequestScreen() {
        H.pedirTaxi(0, "10");
        // respuesta=0 is a refusal; unlike the countdown and cancel cases, the request must
        // already be gone once the screen has changed.
        Host.server("/driver/respuesta", "idConductor=10&respuesta=0");
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
        assertEquals("El conductor no pudo aceptar su solicitud.", ShadowToast.getTextOfLatestToast());
        assertFalse(guardada("10"));
    }

    void enCamino() {
        H.until("the driver on the way", () -> Host.texto(H.shown().getView(), R.id.tvTituloServicio).equals("Taxista en camino"));
    }

    @Test
    public void theCallButtonDialsOnlyAValidPhone() {
        // Row 2 is driver 12, whose phone the app rejects: the toast must show and no intent may
        // reach another app.
        H.pedirTaxi(2, "12");
        Host.server("/driver/respuesta", "idConductor=12&respuesta=1");
        enCamino();
        H.click(R.id.btnLlamarTaxita);
        assertEquals("Numero de celular no valido", ShadowToast.getTextOfLatestToast());
        assertTrue(H.otrasApps.isEmpty());

        // Once that service is over, the next request goes to a driver with a valid phone.
        Host.server("/driver/servicio", "idConductor=12&estado=1");
        // estado=1 then estado=2 takes the service from started to finished, which brings the
        // rating screen; the next request is made from there.
        Host.server("/driver/servicio", "idConductor=12&estado=2");
        H.until("the rating screen", () -> H.shown() instanceof FragCalificar);
        H.pedirTaxi(0, "10");
        Host.server("/driver/respuesta", "idConductor=10&respuesta=1");
        enCamino();
        H.click(R.id.btnLlamarTaxita);
        // The first captured intent must be the call, dialling the phone of driver 10 in row 0.
        Intent I = H.otrasApps.get(0);
        assertEquals(Intent.ACTION_CALL, I.getAction());
        assertEquals("tel:987654321", I.getDataString());
    }

    @Test
    public void theNotificationBringsTheServiceBackAndItsButtonStopsWaiting() throws Exception {
        H.pedirTaxi(0, "10");
        // Going to the history leaves the waiting screen while the service keeps its foreground
        // notification, whose tap must bring the app back to it.
        H.click(H.actual.findViewById(R.id.btnMenuHistorial));
        Notification N = shadowOf(H.njs).getLastForegroundNotification();
        N.contentIntent.send();
        H.until("the waiting screen", () -> H.shown() instanceof FragEsperandoConfirmacion);

        // The notification's first action aborts the wait: the app returns to the request screen,
        // the server drops the request and the service stops itself.
        N.actions[0].actionIntent.send();
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
        H.until("the request dropped", () -> !guardada("10"));
        assertTrue(shadowOf(H.njs).isStoppedBySelf());
    }

    @Test
    public void theStopButtonClosesTheConnectionOnceTheAppIsGone() throws Exception {
        H.pedirTaxi(0, "10");
        Host.server("/driver/respuesta", "idConductor=10&respuesta=1");
        enCamino();
        Notification N = shadowOf(H.njs).getLastForegroundNotification();
        // The activity is destroyed before the action is sent, so the action must work with no
        // screen bound to the service.
        H.controlador.pause().stop().destroy();
        N.actions[0].actionIntent.send();
        H.until("the service stopped", () -> shadowOf(H.njs).isStoppedBySelf());
        // Stopped and bound by no screen, the service is ended by the phone.
        H.njs.onDestroy();
        // A driver position is posted until the server answers 404, which the test takes as the
        // sign that the app's connection is closed.
        H.until("the connection closed", () -> Host.server("/driver/geo", "idConductor=10&latitud=-12.13&longitud=-77.03").startsWith("404"));
    }

    @Test
    public void aDroppedConnectionIsOpenedAgainWithEachEventHandledOnce() {
        H.pedirTaxi(0, "10");
        // Cuts the driver's connection from the server side, then gives the client half a second
        // of real time to open it again.
        Host.server("/driver/cortar", "idConductor=10");
        H.durante(500);
        H.click(R.id.btnCancelar);
        H.pedirTaxi(0, "10");
        Host.server("/driver/respuesta", "idConductor=10&respuesta=0");
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
        H.durante(500);
        // Only one toast may appear, the refusal's, which is how the test sees that each event is
        // handled once after reconnecting.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aDriverWhoHoldsARequestIsNotListedAndTheEmptyListCanBeRetried() {
        // Driver 12, the van, now holds a request, so choosing the van type must leave the driver
        // list empty.
        H.pedirTaxi(2, "12");
        H.click(H.actual.findViewById(R.id.btnMenuRutas));
        shadowOf(H.lista(R.id.listView1, 2)).performItemClick(0);
        H.until("the drivers", () -> H.shown() instanceof FragListaTaxistas);
        H.lista(R.id.listView1, 2);
        H.click(R.id.btnTipos);
        View tipos = H.dialogo("dialog_tipos").getView();
        H.click(tipos.findViewById(R.id.rbVan));
        H.click(tipos.findViewById(R.id.btnAceptar));
        String vacio = "Por el momento no hay taxistas disponibles. Toca para intentar nuevamente.";
        H.until("the empty list", () -> Host.texto(H.shown().getView(), R.id.tvMensaje).equals(vacio));
        // Tapping the empty message must show the loading text at once and then end empty again.
        H.shown().getView().findViewById(R.id.tvMensaje).performClick();
        assertEquals("Cargando lista ...", Host.texto(H.shown().getView(), R.id.tvMensaje));
        H.until("the empty list again", () -> Host.texto(H.shown().getView(), R.id.tvMensaje).equals(vacio));
    }
}
