/*
 * Drives one whole ride through the client app under Robolectric with the Host helper: choosing
 * zones, picking a driver from the list, the waiting countdown and its notification, the driver's
 * answer, position updates, the start and end of the service, and the rating. Driver-side events
 * are sent with Host.server calls. Each step waits with H.until for the screen or text that the
 * event causes, so the steps depend on running in this order. The Host is built in its request
 * state before each test.
 */
package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renrirex.taxihammer.cliente.body.FragCalificar;
import com.renrirex.taxihammer.cliente.body.FragEsperandoConfirmacion;
import com.renrirex.taxihammer.cliente.body.FragListaTaxistas;
import com.renrirex.taxihammer.cliente.body.FragServicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Request a taxi, pick a driver, wait and follow it, rate it. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {
    /**
     * Reassigned by Host.enServicio before each test, so each test gets the value built for it.
     */
    Host H;

    @Before
    public void start() {
        H = Host.enServicio();
    }

    @Test
    public void requestPickFollowAndRateADriver() {
        // Zones and fare.
        H.click(R.id.btnSolicitar);
        // Requesting before both zones are chosen only yields this toast.
        assertEquals("Elija la zona origen y la zona destino", ShadowToast.getTextOfLatestToast());
        H.click(R.id.btnOrigen);
        H.zona("dialog_zonas1", "Miraflores").findViewById(R.id.btnAceptar).performClick();
        H.click(R.id.btnDestino);
        // The destination dialog is kept so the fare it shows for the chosen pair can be read
        // before accepting it.
        View D = H.zona("dialog_zonas2", "San Isidro");
        assertEquals("S/. 8.00", Host.texto(D, R.id.tvMonto));
        D.findViewById(R.id.btnAceptar).performClick();
        H.pump(10);
        // Once the dialogs close, the request screen carries the same fare, 8.00.
        assertEquals("S/. 8.00", Host.texto(H.shown().getView(), R.id.tvCosto));
        H.click(R.id.btnSolicitar);

        // The drivers near the client; the executive one costs 1.5 times the fare.
        H.until("the drivers", () -> H.shown() instanceof FragListaTaxistas);
        // Three drivers are expected in the list. Row 1 is the executive driver checked below.
        ListView LV = H.lista(R.id.listView1, 3);
        View fila = LV.getAdapter().getView(1, null, LV);
        assertEquals("Maria Quispe", Host.texto(fila, R.id.tvNombre));
        assertEquals("Ejecutivo", Host.texto(fila, R.id.tvTipo));
        assertTrue(Host.texto(fila, R.id.tvDistancia).endsWith("Km"));
        // Choosing row 1 sends the request for that driver, whose id is 11 in the server's list.
        shadowOf(LV).performItemClick(1);
        // The wait needs both the waiting screen and the driver's id in the server's pending
        // requests, because the checks that follow read that list.
        H.until("the request kept for the driver", () -> H.shown() instanceof FragEsperandoConfirmacion && Host.server("/driver/solicitudes", "").contains("\"11\""));
        String ss = Host.server("/driver/solicitudes", "");
        // The stored cost is the executive fare: 8.00 times 1.5 gives 12.0, and it is sent with
        // both zone names.
        assertTrue(ss, ss.contains("\"cost\":\"12.0\"") && ss.contains("\"origin\":\"Miraflores\"") && ss.contains("\"destine\":\"San Isidro\""));
        // The request must also carry a non-empty socket id for the client.
        assertTrue(ss, ss.matches("(?s).*\"socketCliente\":\"[^\"]+\".*"));
        FragEsperandoConfirmacion F = H.shown(FragEsperandoConfirmacion.class);
        View V = F.getView();

        // The countdown, the answer, the positions, the start and the end.
        String antes = Host.texto(V, R.id.tvContador);
        // Waiting for text that still starts with 01: but differs from the first reading proves
        // that the countdown has ticked.
        H.until("a tick of the countdown", () -> Host.texto(V, R.id.tvContador).startsWith("01:") && !Host.texto(V, R.id.tvContador).equals(antes));
        NotificationManager NM = (NotificationManager) H.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1001 follows the countdown: its title is the app name plus the
        // current timer text.
        assertEquals("Taxi Hammer " + Host.texto(V, R.id.tvContador), shadowOf(shadowOf(NM).getNotification(1001)).getContentTitle());
        // Answer 1 from driver 11 accepts the ride. The server's reply is read as the status
        // followed by the body.
        assertEquals("200 {\"success\":true}", Host.server("/driver/respuesta", "idConductor=11&respuesta=1"));
        H.until("the driver on the way", () -> Host.texto(V, R.id.tvTituloServicio).equals("Taxista en camino"));
        assertEquals(View.VISIBLE, V.findViewById(R.id.llEnCamino).getVisibility());
        // Accepting must also remove the countdown's notification.
        H.until("the countdown's notification gone", () -> shadowOf(NM).getNotification(1001) == null);

        Host.server("/driver/geo", "idConductor=11&latitud=-12.1300&longitud=-77.0297");
        H.until("the distance", () -> Host.texto(V, R.id.tvDistancia).endsWith("m"));
        // The first fix must show a distance from 900 to 999 m, with two markers on the map and no
        // near pop-up yet.
        assertTrue(Host.texto(V, R.id.tvDistancia).matches("9\\d\\d m"));
        assertEquals(2, F.getMap().markers.size());
        assertEquals(View.GONE, V.findViewById(R.id.ll_pop_cerca).getVisibility());
        // A second fix at -12.1216 must raise the near pop-up and move marker 1, the driver's
        // marker, to that latitude within 1e-9.
        Host.server("/driver/geo", "idConductor=11&latitud=-12.1216&longitud=-77.0297");
        H.until("the near pop-up", () -> V.findViewById(R.id.ll_pop_cerca).getVisibility() == View.VISIBLE);
        assertEquals(-12.1216, F.getMap().markers.get(1).position.latitude, 1e-9);

        // State 1 starts the service and state 2 ends it. The end leads to the rating screen and
        // adds the ride to client 1's history.
        Host.server("/driver/servicio", "idConductor=11&estado=1");
        H.until("the service started", () -> Host.texto(V, R.id.tvTituloServicio).equals("Servicio Iniciado"));
        assertEquals(View.VISIBLE, V.findViewById(R.id.ll_pop_iniciado).getVisibility());
        Host.server("/driver/servicio", "idConductor=11&estado=2");
        H.until("the rating screen", () -> H.shown() instanceof FragCalificar);
        assertTrue(Host.server("/historyClient", "idCliente=1").contains("\"dserv_destino\":\"San Isidro\""));

        // The rating reaches the driver's.
        assertEquals("Maria Quispe", Host.texto(H.shown().getView(), R.id.tvNombre));
        ((RatingBar) H.shown().getView().findViewById(R.id.rbCalif)).setRating(2);
        H.click(R.id.btnCalificar);
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
        // After this 2-star rating, the server lists the driver with a rating of 4 over 3 votes.
        // That shows the rating was sent before the request screen returned.
        assertTrue(Host.server("/getListConductorGeo", "typeMobile=2").contains("\"calification\":4,\"votos\":3"));
    }
}
