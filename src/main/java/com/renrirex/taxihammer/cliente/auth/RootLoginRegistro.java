/*
 * Login screen: the typed user and password are posted as a form, and a successful answer is
 * parsed as JSON looking for a client id. When one is present, the id and client type are saved
 * through SPCliente, RootNewCliente opens and this activity finishes, so Back does not return
 * here. Otherwise the failure toast shows and the user can try again.
 */
package com.renrirex.taxihammer.cliente.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.body.RootNewCliente;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.Responses;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Login: the server's answer gives the client id and type, which are stored before the app opens.
 */
public class RootLoginRegistro extends Activity implements View.OnClickListener {

    EditText etUsuario, etClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_login);
        etUsuario = (EditText) findViewById(R.id.etUsuario);
        etClave = (EditText) findViewById(R.id.etClave);
        findViewById(R.id.btnIngresar).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The user name is trimmed but the password is sent as typed, so spaces in it count.
        String usuario = etUsuario.getText().toString().trim();
        String clave = etClave.getText().toString();
        // If either field is empty, the method stops before any request is made.
        if (usuario.length() == 0 || clave.length() == 0) {
            Toast.makeText(this, "Ingrese usuario y clave.", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle B = new Bundle();
        B.putString("usuario", usuario);
        B.putString("clave", clave);
        MHR_LOGIN.setParams(B);
        MHR_LOGIN.sendRequest();
    }

    /**
     * One request object serves every attempt, and each click resets its params before sending.
     */
    MyHttpRequest MHR_LOGIN = new MyHttpRequest(Urls.login, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            Responses.Login L = null;
            // A malformed body leaves L null, so it falls into the failure path below instead of
            // throwing.
            try {
                L = new Gson().fromJson(responsebody, Responses.Login.class);
            } catch (JsonParseException e) {
            }
            // A well-formed answer without idCliente is handled the same way as a rejected login.
            if (L == null || L.idCliente == null) {
                onResponseFailed(responsework);
                return;
            }
            new SPCliente(RootLoginRegistro.this).putCliente(L.idCliente, L.tipoCliente);
            startActivity(new Intent(RootLoginRegistro.this, RootNewCliente.class));
            finish();
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(RootLoginRegistro.this, "Usuario o clave incorrectos.", Toast.LENGTH_SHORT).show();
        }
    };
}
