/*
 * Checks the menu's screens against the server's seed data: adding a reservation, the history,
 * frequent routes, the driver type filter and the alert contact of my security. Each test starts
 * from Host.enServicio, acts on the views, then reads the server directly to confirm what the app
 * sent. The zona and zonas helpers pick zones by their shown name in the two zone dialogs, whose
 * tags tell the origin from the destination.
 */
package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renrirex.taxihammer.cliente.body.FragAniadirReserva;
import com.renrirex.taxihammer.cliente.body.FragEsperandoConfirmacion;
import com.renrirex.taxihammer.cliente.body.FragHistorial;
import com.renrirex.taxihammer.cliente.body.FragListaTaxistas;
import com.renrirex.taxihammer.cliente.body.FragMiSeguridad;
import com.renrirex.taxihammer.cliente.body.FragReservas;
import com.renrirex.taxihammer.cliente.body.FragServicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the menu: reservations, history, frequent routes, my security; and the driver list's filter. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {
    Host H;

    @Before
    public void start() {
        H = Host.enServicio();
    }

    /**
     * Menu buttons belong to the activity, not the shown fragment, so they are looked up on the
     * activity.
     */
    void menu(int id) {
        H.click(H.actual.findViewById(id));
    }

    /**
     * Picks the zone in the tagged dialog, then confirms it with that dialog's accept button.
     */
    void zona(String tag, String lugar) {
        H.click(H.zona(tag, lugar).findViewById(R.id.btnAceptar));
    }

    /** Picks the two zones of the reservation form. */
    void zonas(String origen, String destino) {
        H.click(R.id.btnDialogOrigen);
        zona("dialog_zonas1", origen);
        H.click(R.id.btnDialogDestino);
        zona("dialog_zonas2", destino);
    }

    @Test
    public void aReservationIsAddedWithItsTimeDateZonesAndFare() {
        menu(R.id.btnMenuReservas);
        // The seed holds one reservation for client 1; its row is built through the adapter to
        // read the origin text.
        ListView LV = H.lista(R.id.listView1, 1);
        assertEquals("Origen : Miraflores", Host.texto(LV.getAdapter().getView(0, null, LV), R.id.tvOrigen));

        H.click(R.id.btnAdd);
        H.click(R.id.btnHora);
        TimePickerDialog TP = (TimePickerDialog) H.dialogo("timePicker").getDialog();
        // The time is set on the picker itself and confirmed with the positive button, as a user
        // would.
        TP.updateTime(9, 5);
        TP.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        H.click(R.id.btnFecha);
        DatePickerDialog DP = (DatePickerDialog) H.dialogo("datePicker").getDialog();
        // DatePickerDialog counts months from zero, so 11 is the twelfth month and the stored date
        // shows 12.
        DP.updateDate(2026, 11, 31);
        DP.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        zonas("Surco", "Miraflores");
        // Once both zones are set, the fare for the pair is shown with the currency prefix and two
        // decimals.
        assertEquals("S/. 12.00", Host.texto(H.shown().getView(), R.id.tvCosto));

        H.click(R.id.btnSolictarReserva);
        H.until("the reservation list", () -> H.shown() instanceof FragReservas);
        assertEquals("Reserva añadida.", ShadowToast.getTextOfLatestToast());
        String reservas = Host.server("/reservas", "idCliente=1");
        // The exact JSON fragments pin field order and format: an empty origin reference, a
        // two-decimal cost, and hour and minute with no padding, so 9:05 is sent as 9:5.
        assertTrue(reservas, reservas.contains("\"origen\":\"Surco\",\"refOrigen\":\"\",\"destino\":\"Miraflores\"")
                && reservas.contains("\"costo\":\"12.00\",\"fecha\":\"31/12/2026\",\"hora\":\"9:5\""));

        // Zones first; a client that the server does not know: the form stays.
        H.cliente("99", 1);
        H.click(R.id.btnAdd);
        // With no zones chosen the form refuses before any request goes out.
        H.click(R.id.btnSolictarReserva);
        assertEquals("Elija la zona origen y la zona destino", ShadowToast.getTextOfLatestToast());
        zonas("Surco", "San Isidro");
        // A pair with no synced fare shows 0.00 instead of blocking the form.
        assertEquals("S/. 0.00", Host.texto(H.shown().getView(), R.id.tvCosto));
        H.click(R.id.btnSolictarReserva);
        // Polled, since the error toast comes only after the server's answer.
        H.until("the error", () -> "Hubo un error.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(H.shown() instanceof FragAniadirReserva);
        // Two zones without a fare: the 0.00 shown is sent.
        H.cliente("1", 2);
        // The stored client is read at send time, so switching back to client 1 lets the same form
        // succeed.
        H.click(R.id.btnSolictarReserva);
        H.until("the reservation list", () -> H.shown() instanceof FragReservas);
        // matches needs the whole body, hence the leading and trailing .*; destination must come
        // before cost.
        assertTrue(Host.server("/reservas", "idCliente=1").matches(".*\"destino\":\"San Isidro\".*\"costo\":\"0.00\".*"));
    }

    @Test
    public void theHistoryListsThePastServices() {
        menu(R.id.btnMenuHistorial);
        assertTrue(H.shown() instanceof FragHistorial);
        ListView LV = H.lista(R.id.listView1, 1);
        View fila = LV.getAdapter().getView(0, null, LV);
        // The row joins origin and destination with a dash, and shows the fare with the currency
        // prefix and two decimals.
        assertEquals("San Isidro - Miraflores", Host.texto(fila, R.id.tvOrigenDestino));
        assertEquals("S/. 8.00", Host.texto(fila, R.id.tvTarifa));
    }

    @Test
    public void aFrequentRouteIsDeletedOrRequestedWithADriverOfTheChosenType() {
        menu(R.id.btnMenuRutas);
        ListView LV = H.lista(R.id.listView1, 2);
        // Takes the first laid-out row, so its delete button can be clicked in place.
        View fila = LV.getChildAt(0);
        assertEquals("Miraflores - San Isidro", Host.texto(fila, R.id.tvOrigenDestino));
        H.click(fila.findViewById(R.id.btnBorrar));
        H.lista(R.id.listView1, 1);
        // The deleted route must be gone on the server, not just from the list.
        assertFalse(Host.server("/frequentClient", "idCliente=1").contains("\"100\""));

        // LV now holds one row, the remaining route, which is requested.
        shadowOf(LV).performItemClick(0);
        H.until("the drivers", () -> H.shown() instanceof FragListaTaxistas);
        H.lista(R.id.listView1, 3);
        H.click(R.id.btnTipos);
        DialogFragment D = H.dialogo("dialog_tipos");
        H.click(D.getView().findViewById(R.id.rbVan));
        H.click(D.getView().findViewById(R.id.btnAceptar));
        // Of the three drivers listed, only one is a van.
        ListView taxistas = H.lista(R.id.listView1, 1);
        shadowOf(taxistas).performItemClick(0);
        H.until("the request kept for the van", () -> H.shown() instanceof FragEsperandoConfirmacion && Host.server("/driver/solicitudes", "").contains("\"12\""));
        String ss = Host.server("/driver/solicitudes", "");
        // The request carries the remaining route's origin and a cost with one decimal, unlike the
        // two-decimal costs of reservations.
        assertTrue(ss, ss.contains("\"origin\":\"Surco\"") && ss.contains("\"cost\":\"24.0\""));
    }

    @Test
    public void aRouteIsRequestedWithItsOwnPlaceBeforeTheLocationIsKnown() {
        // With no last known location, the request must carry coordinates other than the device's.
        shadowOf((LocationManager) H.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Relaunched so that the start runs with no location known.
        H.start();
        H.until("the request screen", () -> H.shown() instanceof FragServicio);
        H.pedirTaxi(0, "10");
        String ss = Host.server("/driver/solicitudes", "");
        assertTrue(ss, ss.contains("\"latitud\":\"-12.1318\",\"longitud\":\"-77.0302\""));
    }

    @Test
    public void mySecurityLoadsTheAlertContactAndSavesItOnLeaving() {
        menu(R.id.btnMenuSeguridad);
        View V = H.shown(FragMiSeguridad.class).getView();
        // The contact arrives from the server asynchronously, so the name field is polled.
        H.until("the contact", () -> Host.texto(V, R.id.etNombres).equals("Rosa Diaz"));
        assertTrue(((CheckBox) V.findViewById(R.id.chkCelular)).isChecked());
        ((EditText) V.findViewById(R.id.etNombres)).setText("Carmen Vega");
        ((CheckBox) V.findViewById(R.id.chkCelular)).setChecked(false);
        // Back from the background, the edits stay.
        H.controlador.pause().resume();
        // Half a second of real time lets anything the resume started finish; the edits must
        // survive it.
        H.durante(500);
        assertEquals("Carmen Vega", Host.texto(V, R.id.etNombres));
        // Leaving the screen is what saves: the cleared checkbox goes as stateCelPhone 0 while
        // stateAlert stays 1.
        menu(R.id.btnMenuHistorial);
        H.until("the contact saved", () -> Host.server("/dataAlertClient", "idCliente=1").contains("\"alertName\":\"Carmen Vega\""));
        assertTrue(Host.server("/dataAlertClient", "idCliente=1").contains("\"stateCelPhone\":\"0\",\"stateAlert\":\"1\""));

        // Left before the contact came: nothing is saved.
        FragmentManager FM = ((FragmentActivity) H.actual).getSupportFragmentManager();
        // Clicks are made without pumping and the transactions run at once, so the screen is left
        // before the contact can arrive.
        H.actual.findViewById(R.id.btnMenuSeguridad).performClick();
        FM.executePendingTransactions();
        H.actual.findViewById(R.id.btnMenuHistorial).performClick();
        FM.executePendingTransactions();
        H.durante(500);
        // The saved name is unchanged, so leaving early sent nothing that overwrote it.
        assertTrue(Host.server("/dataAlertClient", "idCliente=1").contains("\"alertName\":\"Carmen Vega\""));
    }
}
