/*
 * Rating screen for the driver passed in the "taxista" argument. It shows the driver's name, and
 * its button posts the client id, the driver id and the star rating. On success, the request
 * screen FragServicio replaces this one in the content area. On failure, a toast shows and this
 * screen stays so the user can retry, and any pending request is cancelled when the fragment
 * detaches.
 */
package com.renrirex.taxihammer.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;

/**
 * Rating of the driver ("taxista") once the service is over.
 */
public class FragCalificar extends Fragment implements View.OnClickListener {

    View ViewRoot;
    RatingBar rbCalif;
    /**
     * Read from the arguments in onCreateView; onClick uses its idConductor.
     */
    Taxista TAXISTA;

    /**
     * The bundle must carry a Taxista under "taxista", because onCreateView reads it without a
     * null check.
     */
    public static FragCalificar onNewInstance(Bundle b) {
        FragCalificar F = new FragCalificar();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_calificar, null);
        TAXISTA = (Taxista) getArguments().getSerializable("taxista");
        ((TextView) ViewRoot.findViewById(R.id.tvNombre)).setText(TAXISTA.name + " " + TAXISTA.lastName);
        rbCalif = (RatingBar) ViewRoot.findViewById(R.id.rbCalif);
        ViewRoot.findViewById(R.id.btnCalificar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        Bundle B = new Bundle();
        B.putString("idCliente", new SPCliente(getActivity()).getIdcliente());
        B.putString("idConductor", TAXISTA.idConductor);
        // The float rating is sent as text; for example, 3.5 stars becomes "3.5".
        B.putString("calificacion", "" + rbCalif.getRating());
        MHR_CALIFICAR.setParams(B);
        MHR_CALIFICAR.sendRequest();
    }

    MyHttpRequest MHR_CALIFICAR = new MyHttpRequest(Urls.calificar, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                    .commit();
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getActivity(), "Hubo un error.", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDetach() {
        // Cancelling here keeps the callbacks, which call getActivity(), from running after the
        // fragment has left its activity.
        MHR_CALIFICAR.cancelRequest();
        super.onDetach();
    }
}
