/*
 * Edits the client's alert contact: name, email, phone, whether the phone is used, and whether
 * alerts are on. On each resume it posts the stored client id until a reply parses. The reply
 * fills the fields and sets cargado. On detach, if loaded, it reads the fields back into a
 * FormMiSeguridad for the application's updateMiSeguridad. Leaving before a successful load sends
 * nothing.
 */
package com.renrirex.taxihammer.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.MyApplication;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.FormMiSeguridad;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FragMiSeguridad extends Fragment {


    View ViewRoot;
    EditText etNombres, etEmail, etCelular;
    CheckBox chkCelular;
    Switch swActivar;
    MyHttpRequest MHR;
    /**
     * Read once from SPCliente when the request is first built.
     */
    String idCliente;
    /** True once the stored contact is shown; only then is it fetched no more and saved on leaving. */
    boolean cargado;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_miseguridad, null);
        etNombres = (EditText) ViewRoot.findViewById(R.id.etNombres);
        etEmail = (EditText) ViewRoot.findViewById(R.id.etEmail);
        etCelular = (EditText) ViewRoot.findViewById(R.id.etCelular);
        chkCelular = (CheckBox) ViewRoot.findViewById(R.id.chkCelular);
        swActivar = (Switch) ViewRoot.findViewById(R.id.swActivar);
        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request and its callbacks are created once and reused on later resumes.
        if (MHR == null) {
            idCliente = new SPCliente(getActivity()).getIdcliente();
            MHR = new MyHttpRequest("http://taxi-dispatch.example:8081/dataAlertClient", MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    try {
                        FormMiSeguridad form = new Gson().fromJson(responsebody, FormMiSeguridad.class);
                        etNombres.setText(form.getAlertName());
                        etCelular.setText(form.getAlertCelPhone());
                        etEmail.setText(form.getAlertEmail());
                        // A state flag of "1" checks the control; any other value unchecks it.
                        chkCelular.setChecked(form.getStateCelPhone().equals("1"));
                        swActivar.setChecked(form.getStateAlert().equals("1"));
                        cargado = true;
                    } catch (JsonParseException e) {
                        // Parse errors show a short toast with the message; cargado stays false,
                        // so the next resume fetches again.
                        Toast.makeText(FragMiSeguridad.this.getActivity(), "Ex " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {

                }
            };
        }
        // Skipped once the data is shown, so the user's unsaved edits are not overwritten on
        // returning.
        if (!cargado) {
            Bundle bundle = new Bundle();
            bundle.putString("idCliente", idCliente);
            MHR.setParams(bundle);
            MHR.sendRequest();
        }
    }

    @Override
    public void onDetach() {
        if (!cargado) {
            super.onDetach();
            return;
        }
        FormMiSeguridad form = new FormMiSeguridad();
        form.setAlertName(etNombres.getText().toString());
        form.setAlertEmail(etEmail.getText().toString());
        form.setAlertCelPhone(etCelular.getText().toString());
        // Checked controls are saved as "1", unchecked as "0", the same encoding the load reads.
        form.setStateCelPhone(chkCelular.isChecked() ? "1" : "0");
        form.setStateAlert(swActivar.isChecked() ? "1" : "0");
        ((MyApplication) getActivity().getApplication()).updateMiSeguridad(form);
        super.onDetach();
    }
}
