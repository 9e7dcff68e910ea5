/*
 * Shows the drivers available for a pending ride request and hands the chosen driver to the
 * background service. loadTaxistas posts the request's latitude and longitude, plus a vehicle
 * type, to the server. Gson parses the reply into the Taxistas list, and MyAdapter calls back into
 * getView to draw each row. Tapping a row scales the request's cost by the vehicle type, attaches
 * the driver and the current location, and starts the activity's NJS. It then clears the back
 * stack and opens the waiting-for-confirmation screen. The type button opens a dialog whose result
 * returns through onActivityResult under request code 1111 and reloads the list.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrirex.taxihammer.cliente.ActionService;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.SolicitudServicio;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.servicio.ServicioNodeJs;
import com.renrirex.taxihammer.cliente.util.IMyAdapter;
import com.renrirex.taxihammer.cliente.util.MyAdapter;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragListaTaxistas extends Fragment implements IMyAdapter, AdapterView.OnItemClickListener, View.OnClickListener {

    View ViewRoot;
    MyHttpRequest MHR;
    /**
     * Ride request read from the "detalle" argument on every load; onItemClick changes its cost,
     * driver id and coordinates before passing it on.
     */
    SolicitudServicio DS;
    ListView LV;
    MyAdapter<Taxista> AdapTaxistas;
    LinearLayout llCargando;
    TextView tvMensaje;
    Button btnTipos;
    Picasso PIC;
    /**
     * Null after a reply that fails to parse; it is also emptied in place when the type dialog
     * opens.
     */
    ArrayList<Taxista> Taxistas;
    DialogTipoVehiculo DTV;
    /**
     * Vehicle type last picked in the dialog, starting at 0, so a tap-to-retry reloads the same
     * filter.
     */
    int TipoSel = 0;

    /**
     * The bundle must carry a SolicitudServicio under "detalle", because loadTaxistas reads it
     * without a null check.
     */
    public static FragListaTaxistas onNewInstance(Bundle bundle) {
        FragListaTaxistas frag = new FragListaTaxistas();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_lista, null);
        LV = (ListView) ViewRoot.findViewById(R.id.listView1);
        LV.setOnItemClickListener(this);
        llCargando = (LinearLayout) ViewRoot.findViewById(R.id.llCargando);
        tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
        btnTipos = (Button) ViewRoot.findViewById(R.id.btnTipos);
        btnTipos.setOnClickListener(this);

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PIC = Picasso.with(getActivity());
        // The first load asks for type 0.
        loadTaxistas(0);
    }


    private void loadTaxistas(int tipo) {
        // The request object is built once and reused, so later loads only swap the params and
        // resend, and the same callbacks handle every reply.
        if (MHR == null) {
            MHR = new MyHttpRequest("http://taxi-dispatch.example:8081/getListConductorGeo", MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    // Reset before parsing, so a parse error leaves null and falls through to the
                    // error message.
                    Taxistas = null;
                    try {
                        Taxistas = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Taxista>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                    }
                    if (Taxistas != null) {
                        if (Taxistas.size() > 0) {
                            // A new adapter is built on each non-empty reply, and only this branch
                            // hides the loading panel. In the other branches the panel stays and
                            // the message becomes a tap target for onClick to retry.
                            AdapTaxistas = new MyAdapter<>(FragListaTaxistas.this, Taxistas);
                            LV.setAdapter(AdapTaxistas);
                            llCargando.setVisibility(View.GONE);
                        } else {
                            tvMensaje.setOnClickListener(FragListaTaxistas.this);
                            tvMensaje.setText("Por el momento no hay taxistas disponibles. Toca para intentar nuevamente.");
                        }

                    } else {
                        tvMensaje.setOnClickListener(FragListaTaxistas.this);
                        tvMensaje.setText("Ups algo salio mal por favor toca para intentar nuevamente.");
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    tvMensaje.setOnClickListener(FragListaTaxistas.this);
                    tvMensaje.setText("Ups algo salio mal por favor toca para intentar nuevamente.");

                }
            };
        }
        DS = (SolicitudServicio) getArguments().getSerializable("detalle");
        Bundle bundle = new Bundle();
        bundle.putString("latitud", DS.getLatitud());
        bundle.putString("longitud", DS.getLongitud());
        // The type is sent as a decimal string, for example 2 becomes "2".
        bundle.putString("typeMobile", "" + tipo);
        MHR.setParams(bundle);
        MHR.sendRequest();
    }

    @Override
    public void onDetach() {
        // Cancels any request still in flight when the fragment leaves its activity.
        MHR.cancelRequest();
        super.onDetach();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are looked up once and kept in the tag, so a recycled convertView reuses its
        // holder instead of searching again.
        ViewHolder HD;
        if (convertView == null) {
            convertView = getLayoutInflater(null).inflate(R.layout.tc_frag_taxistas_lista_item, null);
            HD = new ViewHolder();
            HD.TV_NOMBRE = (TextView) convertView.findViewById(R.id.tvNombre);
            HD.TV_PLACA = (TextView) convertView.findViewById(R.id.tvPlaca);
            HD.TV_COLOR = (TextView) convertView.findViewById(R.id.tvColor);
            HD.TV_AUTO = (TextView) convertView.findViewById(R.id.tvAuto);
            HD.TV_DISTANCIA = (TextView) convertView.findViewById(R.id.tvDistancia);
            HD.TV_TIPO = (TextView) convertView.findViewById(R.id.tvTipo);
            HD.IV_TAXISTA = (ImageView) convertView.findViewById(R.id.ivTaxista);
            HD.RB = (RatingBar) convertView.findViewById(R.id.rbCalif);
            convertView.setTag(HD);
        } else
            HD = (ViewHolder) convertView.getTag();
        // The image URL is the image base plus the driver's photo field; if loading fails, the
        // default driver drawable is shown.
        PIC.load(Urls.imagenestaxistas + Taxistas.get(position).photo).error(R.drawable.conductor).into(HD.IV_TAXISTA);
        // Coordinates arrive as strings; if one fails to parse it stays 0.0. The distance is set
        // only when both are non-zero and the device location is known.
        double lat = 0.0, lon = 0.0;
        try {
            lat = Double.parseDouble(Taxistas.get(position).coordinates[0]);
            lon = Double.parseDouble(Taxistas.get(position).coordinates[1]);
        } catch (NumberFormatException e) {
        }
        if (lat != 0 && lon != 0 && ((RootNewCliente) getActivity()).MyLocation != null)
            HD.TV_DISTANCIA.setText(getDistance(lat, lon));
        HD.TV_NOMBRE.setText(Taxistas.get(position).name + " " + Taxistas.get(position).lastName);

        // Type codes "1", "2" and "3" map to labels; any other code leaves the label text unset.
        if (Taxistas.get(position).tipo.equals("1"))
            HD.TV_TIPO.setText("Economico");
        else if (Taxistas.get(position).tipo.equals("2"))
            HD.TV_TIPO.setText("Ejecutivo");
        else if (Taxistas.get(position).tipo.equals("3"))
            HD.TV_TIPO.setText("Van");

        HD.TV_PLACA.setText(Taxistas.get(position).nroPlaca);
        HD.TV_COLOR.setText(Taxistas.get(position).color);
        HD.TV_AUTO.setText(Taxistas.get(position).marca + " " + Taxistas.get(position).modelo);
        HD.RB.setRating(Taxistas.get(position).calification);
        return convertView;
    }

    static class ViewHolder {
        ImageView IV_TAXISTA;
        TextView TV_NOMBRE, TV_PLACA, TV_COLOR, TV_AUTO, TV_DISTANCIA, TV_TIPO;
        RatingBar RB;
    }

    /**
     * distanceBetween writes metres into result[0]. Under 1000 it shows truncated whole metres,
     * for example 850.7 gives "850 m". Otherwise it shows kilometres to two decimals in the
     * default locale, for example 1500 gives "1.50 Km".
     */
    private String getDistance(double lat, double lon) {
        float[] result = new float[4];
        if (((RootNewCliente) getActivity()).MyLocation != null)
            Location.distanceBetween(((RootNewCliente) getActivity()).MyLocation.getLatitude(), ((RootNewCliente) getActivity()).MyLocation.getLongitude(), lat, lon, result);
        String distancia;
        if (result[0] < 1000)
            distancia = (int) result[0] + " m";
        else
            distancia = String.format("%.2f", (result[0] / 1000)) + " Km";
        return distancia;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Price multiplier by vehicle type
        float factor = 0;
        // Codes "1", "2" and "3" give 1, 1.5 and 2; any other code keeps the factor at 0, which
        // zeroes the cost.
        if (Taxistas.get(position).tipo.equals("1"))
            factor = 1f;
        else if (Taxistas.get(position).tipo.equals("2"))
            factor = 1.50f;
        else if (Taxistas.get(position).tipo.equals("3"))
            factor = 2f;

        Log.v("factor", ">" + factor);
        float costo = 0;
        try {
            // A cost that is not a number counts as 0.
            costo = Float.parseFloat(DS.getCost());
        } catch (NumberFormatException e) {
        }
        // Stored back as the float's string, for example a cost of "10" on type "2" becomes
        // "15.0".
        DS.setCost("" + (costo * factor));
        Intent service = new Intent(getActivity(), ServicioNodeJs.class);
        service.setAction(ActionService.START.name());
        DS.setIdConductor(Taxistas.get(position).idConductor);
        // Before the device location is known, the request keeps the coordinates it came with.
        if (((RootNewCliente) getActivity()).MyLocation != null) {
            DS.setLatitud("" + ((RootNewCliente) getActivity()).MyLocation.getLatitude());
            DS.setLongitud("" + ((RootNewCliente) getActivity()).MyLocation.getLongitude());
        }
        // The request is added only after all changes, so the service receives the final cost,
        // driver and location.
        service.putExtra("solicitud", DS);

        // When NJS is null the start action is skipped, but the screen change below still happens.
        if (((RootNewCliente) getActivity()).NJS != null) {
            ((RootNewCliente) getActivity()).NJS.doAction(service);
        }

        // Pops the whole back stack so the waiting screen replaces everything; the replace that
        // follows is not added to the back stack.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (((RootNewCliente) getActivity()).NJS != null)
            ((RootNewCliente) getActivity()).NJS.storeTaxista(Taxistas.get(position));
        Bundle bundle = new Bundle();
        bundle.putSerializable("taxista", Taxistas.get(position));
        bundle.putSerializable("solicitud", DS);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(bundle), FragEsperandoConfirmacion.class.getSimpleName()).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMensaje:
                // The listener is removed while loading, so repeated taps send no extra requests
                // until a reply sets it again.
                tvMensaje.setOnClickListener(null);
                tvMensaje.setText("Cargando lista ...");
                loadTaxistas(TipoSel);
                break;
            case R.id.btnTipos:
                if (DTV == null) {
                    DTV = DialogTipoVehiculo.onNewInstance(new Bundle());
                    DTV.setTargetFragment(this, 1111);
                }
                // The old rows are emptied and the adapter notified, so the list shows nothing
                // while a type is chosen.
                if (Taxistas != null)
                    Taxistas.clear();
                if (AdapTaxistas != null)
                    AdapTaxistas.notifyDataSetChanged();
                DTV.show(getFragmentManager(), "dialog_tipos");
                break;
        }
    }


    /**
     * A reload happens only for request code 1111 with result code 200 and non-null data; a
     * missing "tipo" extra means type 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111:
                if (resultCode == 200) {
                    if (data != null) {
                        TipoSel = data.getIntExtra("tipo", 0);
                        loadTaxistas(TipoSel);
                    }

                }
                break;
        }
    }
}
