/*
 * Checks the sync service, which copies zones, tariffs and the tariff factor from the server into
 * the local database and shared preferences. Before each test the server is reset, and a receiver
 * collects every SYNC broadcast into syncs. The tests wait on that list to know when the sync has
 * ended. A sync is started either by a push broadcast or by starting ServicioSyncronizacion
 * directly. The client's type decides whether the factor is stored and whether task_complete is
 * true.
 */
package com.renrirex.taxihammer.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.renrirex.taxihammer.cliente.db.MyDb;
import com.renrirex.taxihammer.cliente.db.Zona;
import com.renrirex.taxihammer.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.taxihammer.cliente.util.SPCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Zones, tariffs and the tariff factor come from the server into the app's store. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    Host H;
    /**
     * The receiver fills this list, adding one intent for each SYNC broadcast.
     */
    final List<Intent> syncs = new ArrayList<>();

    @Before
    public void start() {
        Host.server("/reset", "");
        H = new Host();
        // Registered before any sync starts, so no SYNC broadcast is missed.
        H.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncs.add(intent);
            }
        }, new IntentFilter("SYNC"));
    }

    /**
     * Reaches the app's database through its application object, which must be a MyApplication.
     */
    MyDb db() {
        return ((MyApplication) H.app).getMyDb();
    }

    @Test
    public void aPushSyncsZonesTariffsAndTheFactorOfAClientOfType2() {
        H.cliente("1", 2);
        // A push message, sent only to this package, starts the sync.
        H.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(H.app.getPackageName()));
        H.until("the SYNC broadcast", () -> !syncs.isEmpty());
        assertTrue(syncs.get(0).getBooleanExtra("task_complete", false));
        // After the sync, the zone counts read 4 and 2 and the tariff count reads 5.
        assertEquals("4", db().getZonasCountMod()[0]);
        assertEquals("2", db().getZonasCountMod()[1]);
        assertEquals("5", db().getTarifasCountMod()[0]);
        SharedPreferences SP = H.app.getSharedPreferences(SPCliente.NAME, Context.MODE_PRIVATE);
        // The type 2 client gets the factor 1.1 with the operation *.
        assertEquals(1.1f, SP.getFloat("tarifaValor", 0), 0);
        assertEquals("*", SP.getString("tarifaOperacion", null));
        // The next push, while the service still lives, sends SYNC once all three have answered again.
        H.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(H.app.getPackageName()));
        H.until("the second SYNC", () -> syncs.size() == 2);
        // A further second passes to show that no third SYNC follows the second push.
        H.durante(1000);
        assertEquals(2, syncs.size());

        // The local store: a fare that exists, one that does not, and the zone filter.
        assertEquals("12.00", db().getTarifa("1", "3").getMonto());
        // No tariff exists from zone 3 to zone 2, so the lookup yields null.
        assertNull(db().getTarifa("3", "2"));
        // The filter matches by substring: "an" is in Barranco and San Isidro but not in
        // Miraflores or Lince, and the two come back in that order.
        List<Zona> zonas = db().getZonasFiltro("an");
        assertEquals(2, zonas.size());
        assertEquals("Barranco", zonas.get(0).getLugar());
        assertEquals("San Isidro", zonas.get(1).getLugar());
    }

    @Test
    public void aClientOfType1SyncsWithoutTheFactorAndOnlyWhatChanged() {
        H.cliente("2", 1);
        // Two zones are stored first, both at mod 1, so the sync has local data to compare
        // against.
        db().putZonas("[{\"idLugar\":\"1\",\"lugar\":\"Miraflores\",\"mod\":1},{\"idLugar\":\"2\",\"lugar\":\"Lince\",\"mod\":1}]");
        H.app.startService(new Intent(H.app, ServicioSyncronizacion.class));
        H.until("the SYNC broadcast", () -> !syncs.isEmpty());
        // The default here is true, so false means the extra was sent as false for a type 1
        // client.
        assertFalse(syncs.get(0).getBooleanExtra("task_complete", true));
        assertFalse(H.app.getSharedPreferences(SPCliente.NAME, Context.MODE_PRIVATE).contains("tarifaValor"));
        // Only the zones newer than the local ones came: the renamed zone 2 stays as it was here.
        assertEquals("4", db().getZonasCountMod()[0]);
        assertEquals(1, db().getZonasFiltro("Lince").size());
    }
}
