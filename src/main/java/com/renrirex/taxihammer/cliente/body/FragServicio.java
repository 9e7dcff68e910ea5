/*
 * Taxi request screen. The origin and destination buttons open DialogZonas as a dialog targeted at
 * this fragment, with request codes 1111 and 2222. The chosen zone, plus the fare for the
 * destination, comes back through onActivityResult. The request button checks that both zones and
 * a location from RootNewCliente exist, builds a SolicitudServicio, and adds FragListaTaxistas on
 * top of this screen with a back-stack entry, so Back returns here with the choices kept.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.SolicitudServicio;
import com.renrirex.taxihammer.cliente.db.Tarifa;
import com.renrirex.taxihammer.cliente.db.Zona;
import com.renrirex.taxihammer.cliente.util.SPCliente;

/**
 * Request a taxi: origin and destination zones, their references and the fare; the request goes
 * to the list of drivers.
 */
public class FragServicio extends Fragment implements View.OnClickListener {

    View ViewRoot;
    Button btnOrigen, btnDestino;
    EditText etRefOrigen, etRefDestino;
    TextView tvCosto;

    /**
     * Set by the 1111 result; while it is null, the destination dialog cannot be opened.
     */
    Zona ZonaOrigen;
    Zona ZonaDestino;
    /**
     * The fare for the current origin and destination, set in the same result as ZonaDestino.
     */
    Tarifa T;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_servicio, null);
        btnOrigen = (Button) ViewRoot.findViewById(R.id.btnOrigen);
        btnDestino = (Button) ViewRoot.findViewById(R.id.btnDestino);
        etRefOrigen = (EditText) ViewRoot.findViewById(R.id.etRefOrigen);
        etRefDestino = (EditText) ViewRoot.findViewById(R.id.etRefDestino);
        tvCosto = (TextView) ViewRoot.findViewById(R.id.tvCosto);
        btnOrigen.setOnClickListener(this);
        btnDestino.setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnSolicitar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOrigen:
                // The origin dialog gets an empty bundle, while the destination dialog gets the
                // origin zone so it can show fares.
                DialogZonas DO = DialogZonas.onNewInstance(new Bundle());
                DO.setTargetFragment(this, 1111);
                DO.show(getFragmentManager(), "dialog_zonas1");
                break;
            case R.id.btnDestino:
                if (ZonaOrigen == null) {
                    Toast.makeText(getActivity(), "Elija una zona origen", Toast.LENGTH_SHORT).show();
                    break;
                }
                // With the origin, the dialog shows the fare of each destination.
                Bundle B = new Bundle();
                B.putSerializable("zona", ZonaOrigen);
                DialogZonas DD = DialogZonas.onNewInstance(B);
                DD.setTargetFragment(this, 2222);
                DD.show(getFragmentManager(), "dialog_zonas2");
                break;
            case R.id.btnSolicitar:
                // The last fix held by the activity; it can still be null right after launch,
                // until GPS reports.
                Location L = ((RootNewCliente) getActivity()).MyLocation;
                if (ZonaOrigen == null || ZonaDestino == null) {
                    Toast.makeText(getActivity(), "Elija la zona origen y la zona destino", Toast.LENGTH_SHORT).show();
                } else if (L == null) {
                    Toast.makeText(getActivity(), "Esperando su ubicacion.", Toast.LENGTH_SHORT).show();
                } else {
                    SolicitudServicio SS = new SolicitudServicio();
                    SS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
                    SS.setLatitud("" + L.getLatitude());
                    SS.setLongitud("" + L.getLongitude());
                    SS.setOrigin(ZonaOrigen.getLugar());
                    SS.setRefOrigin(etRefOrigen.getText().toString());
                    SS.setDestine(ZonaDestino.getLugar());
                    SS.setRefDestine(etRefDestino.getText().toString());
                    SS.setTypeService("0");
                    SS.setReserve("0");
                    // T is non-null here because it was set in the same result as ZonaDestino,
                    // which the check above requires.
                    SS.setCost(T.getMonto());

                    Bundle b = new Bundle();
                    b.putSerializable("detalle", SS);
                    // Using add rather than replace keeps this fragment alive under the list. The
                    // back-stack entry is what Back, or the menu's popBackStack in RootNewCliente,
                    // later removes.
                    getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments, FragListaTaxistas.onNewInstance(b), FragListaTaxistas.class.getSimpleName())
                            .addToBackStack(FragServicio.class.getSimpleName() + "_back").commit();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 200 leaves the choices untouched, and the data intent is read
        // only after this check.
        if (resultCode != 200) {
            return;
        }
        if (requestCode == 1111) {
            ZonaOrigen = (Zona) data.getSerializableExtra("zona");
            btnOrigen.setText(ZonaOrigen.getLugar());
            // A new origin asks for the destination again, and its fare.
            ZonaDestino = null;
            btnDestino.setText("Zona destino");
            tvCosto.setText("S/. 0.00");
        } else if (requestCode == 2222) {
            ZonaDestino = (Zona) data.getSerializableExtra("zona");
            T = (Tarifa) data.getSerializableExtra("tarifa");
            btnDestino.setText(ZonaDestino.getLugar());
            tvCosto.setText("S/. " + T.getMonto());
        }
    }
}
