/*
 * Lists the client's reservations and opens the screen for adding one. Each time its view is
 * created, it posts the stored client id to the reservations URL. A parseable reply becomes the
 * list, which MyAdapter shows by calling back into getView for each row. The add button stacks
 * FragAniadirReserva on top with a back-stack entry, so back returns here.
 */
package com.renrirex.taxihammer.cliente.body;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Reserva;
import com.renrirex.taxihammer.cliente.util.IMyAdapter;
import com.renrirex.taxihammer.cliente.util.MyAdapter;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragReservas extends Fragment implements View.OnClickListener, IMyAdapter {

    View ViewRoot;
    ListView LV;
    /**
     * Null until a reply parses; it then backs the adapter.
     */
    ArrayList<Reserva> Reservas;
    MyHttpRequest MHR;
    MyAdapter<Reserva> AdapReservas;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_reservas, null);
        ViewRoot.findViewById(R.id.btnAdd).setOnClickListener(this);
        LV = (ListView) ViewRoot.findViewById(R.id.listView1);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The request is built once per fragment, but the fetch below runs on every view creation,
        // so a rebuilt view loads the list again.
        if (MHR == null) {
            MHR = new MyHttpRequest(Urls.reservas, MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    // Reset before parsing; a reply that fails to parse installs no new adapter,
                    // and failed requests are ignored.
                    Reservas = null;
                    try {
                        Reservas = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Reserva>>() {
                        }.getType());
                    } catch (JsonParseException e) {

                    }
                    if (Reservas != null) {
                        AdapReservas=new MyAdapter<>(FragReservas.this,Reservas);
                        LV.setAdapter(AdapReservas);
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {

                }
            };
        }
        Bundle bundle = new Bundle();
        // The client id comes from SPCliente and is stored with putSerializable under "idCliente".
        bundle.putSerializable("idCliente", new SPCliente(getActivity()).getIdcliente());
        MHR.setParams(bundle);
        MHR.sendRequest();
    }

    @Override
    public void onClick(View arg0) {
        // Uses add rather than replace, so this list stays underneath, and the back-stack entry
        // lets back remove the new screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_fragments, new FragAniadirReserva(), FragAniadirReserva.class.getSimpleName())
                .addToBackStack("back_"+FragAniadirReserva.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are looked up once and kept in the tag, so a recycled convertView skips the
        // lookups.
        ViewHolder HD;
        if (convertView == null) {
            convertView = getLayoutInflater(null).inflate(R.layout.tc_frag_reservas_item, null);
            HD = new ViewHolder();
            HD.TV_ORIGEN = (TextView) convertView.findViewById(R.id.tvOrigen);
            HD.TV_DESTINO = (TextView) convertView.findViewById(R.id.tvDestino);
            HD.TV_HORA = (TextView) convertView.findViewById(R.id.tvHora);
            HD.TV_FECHA = (TextView) convertView.findViewById(R.id.tvFecha);
            HD.TV_COSTO = (TextView) convertView.findViewById(R.id.tvCosto);
            convertView.setTag(HD);
        } else
            HD = (ViewHolder) convertView.getTag();
        // Each field gets a fixed Spanish label, and the cost is prefixed with the "S/. " currency
        // mark.
        HD.TV_ORIGEN.setText("Origen : " + Reservas.get(position).origen);
        HD.TV_COSTO.setText("Costo del servicio : S/. " + Reservas.get(position).costo);
        HD.TV_HORA.setText("Hora : " + Reservas.get(position).hora);
        HD.TV_FECHA.setText("Fecha :" + Reservas.get(position).fecha);
        HD.TV_DESTINO.setText("Destino :" + Reservas.get(position).destino);
        return convertView;
    }

    static class ViewHolder {

        TextView TV_ORIGEN, TV_DESTINO, TV_HORA, TV_FECHA, TV_COSTO;
    }

}
