/*
 * Lists the client's past trips. Each onResume posts the client id from SPCliente to the history
 * service and parses the JSON array response into Historial objects with Gson. The list goes to a
 * MyAdapter, which calls back into getView to build each row. The request object is created once
 * and reused on later resumes.
 */
package com.renrirex.taxihammer.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Historial;
import com.renrirex.taxihammer.cliente.util.IMyAdapter;
import com.renrirex.taxihammer.cliente.util.MyAdapter;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragHistorial extends Fragment implements IMyAdapter,AdapterView.OnItemClickListener{


    //view
    View ViewRoot;
    ListView LV;

    //data
    MyAdapter<Historial> AdapHistorial;
    /**
     * Replaced on each successful response; getView indexes into it by row position.
     */
    ArrayList<Historial> HISTORIAL;
    MyHttpRequest MHR;

    //new instance
    public static FragHistorial onNewFragHistorial(Bundle b)
    {
        FragHistorial F = new FragHistorial();
        F.setArguments(b);
        return F;
    }

    //overrides from fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_historial_lista, null);


        LV = (ListView)ViewRoot.findViewById(R.id.listView1);
        LV.setOnItemClickListener(this);


        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request and its callbacks are built only on the first resume.
        if(MHR==null) {
            MHR = new MyHttpRequest("http://service.example:8081/historyClient", MyHttpRequest.HttpRequestType.POST){

                @Override
                public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
                    // The TypeToken supplies the generic list type Gson needs. A new adapter is
                    // set for each response.
                    HISTORIAL = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Historial>>() {}.getType());

                    AdapHistorial = new MyAdapter<Historial>(FragHistorial.this,HISTORIAL);
                    LV.setAdapter(AdapHistorial);

                }

                // A failed request leaves any earlier list on screen.
                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {

                }
            };
        }

        // Parameters are rebuilt on every resume, so the current stored client id is sent.
        Bundle B = new Bundle();
        B.putString("idCliente",new SPCliente(getActivity()).getIdcliente());
        MHR.setParams(B);
        MHR.sendRequest();
    }

    //overrides from myadapter
    @Override
    public View getView(int ID, View V, ViewGroup VG) {

        // Recycled rows reuse the TextViews cached in the tag; findViewById runs only for newly
        // inflated rows.
        ViewHolder VH;
        if(V == null){
            V = getLayoutInflater(null).inflate(R.layout.tc_frag_historial_item, null);
            VH = new ViewHolder();

            VH.tvDireccion = (TextView)V.findViewById(R.id.tvDireccion);
            VH.tvFecha = (TextView)V.findViewById(R.id.tvFecha);
            VH.tvHora = (TextView)V.findViewById(R.id.tvHora);
            VH.tvOrigenDestino = (TextView)V.findViewById(R.id.tvOrigenDestino);
            VH.tvTarifa = (TextView)V.findViewById(R.id.tvTarifa);

            V.setTag(VH);
        }else{
            VH = (ViewHolder)V.getTag();
        }

        VH.tvDireccion.setText(HISTORIAL.get(ID).dserv_refdestino);
        VH.tvFecha.setText(": "+HISTORIAL.get(ID).dserv_dia);
        VH.tvHora.setText(": "+HISTORIAL.get(ID).dserv_hora);
        // Origin and destination are joined with " - ", e.g. "A - B"; the cost below is prefixed
        // with "S/. ".
        VH.tvOrigenDestino.setText(HISTORIAL.get(ID).dserv_origen+" - "+HISTORIAL.get(ID).dserv_destino);
        VH.tvTarifa.setText("S/. "+HISTORIAL.get(ID).dserv_costo);

        return V;
    }

    //overrides from item click listener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Caches a row's TextViews in the row's tag.
     */
    static class ViewHolder{
        TextView tvFecha,tvHora,tvOrigenDestino,tvDireccion,tvTarifa;
    }


}
