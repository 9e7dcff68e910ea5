/*
 * Shows a splash screen while the stored client id is checked and the client's state is fetched
 * before handing control back to the host activity. onViewCreated hides the host's menu, reads the
 * id and prepares a one-second timer without starting it. onConected starts the sync service, then
 * either sends the user to login or registration, or posts the id to the client-state endpoint.
 * Either outcome of that request starts the timer, whose finish calls checkEstado on the host.
 * onConected therefore relies on onViewCreated having run first. onDetach cancels the request and
 * the timer and shows the menu again.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.auth.RootLoginRegistro;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragSplash extends Fragment {
    View ViewRoot;
    String IDCLIENTE;
    CountDownTimer CDT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the container's layout parameters are not applied to the inflated
        // root.
        ViewRoot = inflater.inflate(R.layout.tc_splash, null);

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ((RootNewCliente) getActivity()).rlMenu.setVisibility(View.GONE);
        // Read once here; a client id saved later is not seen by this fragment.
        this.IDCLIENTE = new SPCliente(getActivity()).getIdcliente();
        // Duration equals the interval, so onFinish fires once after about one second. The timer
        // is started only by the request callbacks below.
        this.CDT = new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ((RootNewCliente) getActivity()).checkEstado();
            }
        };
    }

    /**
     * Every call starts the sync service, even on the path that leaves for login.
     */
    public void onConected() {
        Log.v("FragSplash", "onResume");
        getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));
        // A null or empty id counts as no session: "" has length 0 and goes to login.
        if (IDCLIENTE == null || IDCLIENTE.length() <= 0) {
            Log.v("FragSplash", "IDCLIENTE NULL");
            startActivity(new Intent(getActivity(), RootLoginRegistro.class));
            getActivity().finish();
        } else {
            Log.v("FragSplash", "IDCLIENTE OK");
            // Without NJS no request is sent, so the timer never starts and checkEstado is not
            // reached from this call.
            if (((RootNewCliente) getActivity()).NJS != null) {
                Log.v("FragSplash", "Servicio node  OK");
                Bundle B = new Bundle();
                B.putString("idCliente", IDCLIENTE);
                MHR_ESTADOCLIENTE.setParams(B);
                MHR_ESTADOCLIENTE.sendRequest();
            } else {
                Log.v("FragSplash", "Servicio node  NULL");
            }
        }
    }

    MyHttpRequest MHR_ESTADOCLIENTE = new MyHttpRequest("http://backend.example:8081/estadoCliente",
            MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody,ResponseWork RW) {
            // The body must be a JSON array of drivers; "[]" stores nothing and still moves on.
            ArrayList<Taxista> Taxistas = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Taxista>>() {
            }.getType());
            if (Taxistas.size() > 0) {
                ((RootNewCliente) getActivity()).NJS.storeTaxista(Taxistas.get(0));
            }
           // Started after success or failure alike, so checkEstado runs one second later either
           // way.
           CDT.start();
        }

        @Override
        public void onResponseFailed(ResponseWork RW) {
            Toast.makeText(getActivity(),"Fallo en la conexion.",Toast.LENGTH_SHORT).show();
            CDT.start();
        }
    };


    @Override
    public void onDetach() {
        // Their callbacks need the activity, so they end with the fragment.
        MHR_ESTADOCLIENTE.cancelRequest();
        // CDT is still null if the fragment detaches before onViewCreated.
        if (CDT != null) {
            CDT.cancel();
        }
        ((RootNewCliente) getActivity()).rlMenu.setVisibility(View.VISIBLE);
        super.onDetach();
    }
}
