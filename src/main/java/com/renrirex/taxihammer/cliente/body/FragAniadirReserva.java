/*
 * Builds a taxi reservation form and submits it as a POST request. The user chooses a date and
 * time through picker dialogs, origin and destination zones through DialogZonas, and types
 * reference notes. The pickers and the zone dialog report back to this fragment as their target:
 * the pickers through onTimeSet and onDateSet, the zone dialog through onActivityResult with
 * request code 1111 for origin and 2222 for destination. Once both zones are known, the fare is
 * read from the local database into T and shown. Submitting needs both zones and the host
 * activity's location; success shows a toast and goes back.
 */
package com.renrirex.taxihammer.cliente.body;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.MyApplication;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Tarifa;
import com.renrirex.taxihammer.cliente.db.Zona;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.renrirex.taxihammer.cliente.util.Urls;

import java.util.Calendar;

public class FragAniadirReserva extends Fragment implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    View ViewRoot;

    /**
     * These stay 0 until the user picks a time or date, and are sent as they stand, so no chosen
     * date gives "0/0/0".
     */
    int HOUR=0;
    int MINUTE=0;

    int YEAR=0;
    int MONTH=0;
    int DAY=0;


    Button btnHora;
    Button btnFecha;
    Button btnDialogOrigen;
    Button btnDialogDestino;
    Button btnMapaOrigen;
    Button btnMapaDestino;
    Button btnSolictarReserva;

    EditText etRefOrigen;
    EditText etRefDestino;

    TextView tvCosto;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewRoot=inflater.inflate(R.layout.tc_frag_anidirreserva,null);


        btnHora=(Button)ViewRoot.findViewById(R.id.btnHora);
        btnFecha=(Button)ViewRoot.findViewById(R.id.btnFecha);
        btnDialogOrigen=(Button)ViewRoot.findViewById(R.id.btnDialogOrigen);
        btnDialogDestino=(Button)ViewRoot.findViewById(R.id.btnDialogDestino);
        btnMapaOrigen=(Button)ViewRoot.findViewById(R.id.btnMapaOrigen);
        btnMapaDestino=(Button)ViewRoot.findViewById(R.id.btnMapaDestino);
        btnSolictarReserva=(Button)ViewRoot.findViewById(R.id.btnSolictarReserva);

        etRefOrigen=(EditText)ViewRoot.findViewById(R.id.etReferenciaOrigen);
        etRefDestino=(EditText)ViewRoot.findViewById(R.id.etReferenciaDestino);

        tvCosto=(TextView)ViewRoot.findViewById(R.id.tvCosto);

        btnHora.setOnClickListener(this);
        btnFecha.setOnClickListener(this);
        btnDialogOrigen.setOnClickListener(this);
        btnDialogDestino.setOnClickListener(this);
        btnMapaOrigen.setOnClickListener(this);
        btnMapaDestino.setOnClickListener(this);
        btnSolictarReserva.setOnClickListener(this);



        return ViewRoot;
    }

    DialogFragment TPF;
    DialogFragment DPF;

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnHora:


                // Each picker is created once and reused. A shown fragment must be a public static
                // class, so the picker hands the choice to its target, this fragment.
                if (TPF==null){


                     TPF=new TimePickerFragment();
                     TPF.setTargetFragment(this, 0);


                }


                TPF.show(getActivity().getSupportFragmentManager(),"timePicker");
                break;

            case R.id.btnFecha:

                if (DPF==null){

                    DPF=new DatePickerFragment();
                    DPF.setTargetFragment(this, 0);



                }

                DPF.show(getActivity().getSupportFragmentManager(),"datePicker");

                break;

            case R.id.btnDialogOrigen:

            // One DialogZonas instance serves both buttons; the request code set before each show
            // tells onActivityResult which end the chosen zone belongs to. Its bundle carries no
            // origin, so the dialog itself shows no fare.
            if (DZ==null){

                DZ=DialogZonas.onNewInstance(new Bundle());

            }

                DZ.setTargetFragment(this,1111);

                DZ.show(getFragmentManager(),"dialog_zonas1");

                break;

            case R.id.btnDialogDestino:

                if (DZ==null){

                    DZ=DialogZonas.onNewInstance(new Bundle());

                }


                DZ.setTargetFragment(this,2222);

                DZ.show(getFragmentManager(),"dialog_zonas2");

                break;

            case R.id.btnSolictarReserva:

                // Reads both zones, T, and the activity's MyLocation; a missing zone or location
                // only asks for it. The host activity must be RootNewCliente.
                if (ZonaOrigen==null || ZonaDestino==null){
                    Toast.makeText(getActivity(), "Elija la zona origen y la zona destino", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (((RootNewCliente)getActivity()).MyLocation==null){
                    Toast.makeText(getActivity(), "Esperando su ubicacion.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Every value is sent as a string; "pasajero" and "tipoServicio" are fixed.
                Bundle B=new Bundle();
                B.putString("idCliente",new SPCliente(getActivity()).getIdcliente());
                B.putString("pasajero","-");
                B.putString("origen",ZonaOrigen.getLugar());
                B.putString("refOrigen",etRefOrigen.getText().toString());
                B.putString("destino",ZonaDestino.getLugar());
                B.putString("refDestino",etRefDestino.getText().toString());
                // The origin coordinates come from the device location, not from the chosen zone.
                B.putString("latOrigen",""+((RootNewCliente)getActivity()).MyLocation.getLatitude());
                B.putString("lonOrigen",""+((RootNewCliente)getActivity()).MyLocation.getLongitude());
                B.putString("tipoServicio","0");
                // With no tarifa for the two zones, the 0.00 shown is sent.
                B.putString("costo",T!=null ? T.getMonto() : "0.00");
                // Values are not zero-padded: DAY 5 and MONTH 3 give "5/3/" followed by YEAR, and
                // HOUR 9 with MINUTE 5 gives "9:5".
                B.putString("fecha",""+DAY+"/"+MONTH+"/"+YEAR);
                B.putString("hora",""+HOUR+":"+MINUTE);


                MHR_ADDRESERVA.setParams(B);
                MHR_ADDRESERVA.sendRequest();

                break;

        }


    }

    /**
     * Created with the fragment and reused for every submit; it gets a fresh bundle through
     * setParams before each send.
     */
    MyHttpRequest MHR_ADDRESERVA=new MyHttpRequest(Urls.addreservas, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {

            // On success, the form is left through the activity's back handling.
            Toast.makeText(FragAniadirReserva.this.getActivity(), "Reserva añadida.", Toast.LENGTH_SHORT).show();
            FragAniadirReserva.this.getActivity().onBackPressed();

        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

            // On failure, the form keeps its choices so the user can submit again.
            Toast.makeText(FragAniadirReserva.this.getActivity(), "Hubo un error.", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        HOUR=hourOfDay;
        MINUTE=minute;
        // The button shows unpadded values, e.g. hour 9 and minute 5 as "9 : 5".
        btnHora.setText(hourOfDay+" : "+minute);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        YEAR=year;
        // DatePicker months are 0-based, so adding 1 turns index 2, March, into 3.
        MONTH=month+1;
        DAY=day;
        btnFecha.setText(day+" / "+(month+1)+" / "+year);



    }

    DialogZonas DZ;

    Zona ZonaOrigen;
    Zona ZonaDestino;

    Tarifa T;

    /**
     * Results other than 200 leave the state untouched. The "tarifa" extra from DialogZonas is
     * ignored, and the fare is recomputed here from both zone ids.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode){

            case 1111:

                if (resultCode==200){

                    ZonaOrigen=(Zona)data.getSerializableExtra("zona");

                    btnDialogOrigen.setText(ZonaOrigen.getLugar());

                    // The fare is computed only once both ends are known and is recomputed
                    // whenever either end changes. A missing tarifa shows 0.00, which is sent.
                    if (ZonaDestino!=null){

                        T=((MyApplication)getActivity().getApplication()).getMyDb().getTarifa(ZonaOrigen.getIdLugar(),ZonaDestino.getIdLugar());

                        if (T!=null){

                            tvCosto.setText("S/. "+T.getMonto());

                        }
                        else{

                            tvCosto.setText("S/. 0.00");
                        }


                    }

                }

                break;

            case 2222:

                if (resultCode==200){

                    ZonaDestino=(Zona)data.getSerializableExtra("zona");

                    btnDialogDestino.setText(ZonaDestino.getLugar());

                    // Mirrors the origin branch: the fare is looked up only when the other end is
                    // already set.
                    if (ZonaOrigen!=null){

                        T=((MyApplication)getActivity().getApplication()).getMyDb().getTarifa(ZonaOrigen.getIdLugar(),ZonaDestino.getIdLugar());

                        if (T!=null){

                            tvCosto.setText("S/. "+T.getMonto());

                        }
                        else{

                            tvCosto.setText("S/. 0.00");
                        }

                    }
                }

                break;

        }

    }

    /**
     * Date dialog preset to today. onDateSet hands the date to the target fragment.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Calendar months are 0-based, matching what DatePickerDialog expects.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        /**
         * Passes the 0-based month on unchanged. The target fragment must implement
         * OnDateSetListener, or the cast throws.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((DatePickerDialog.OnDateSetListener) getTargetFragment()).onDateSet(view, year, month, day);



        }

    }


    /**
     * Time dialog preset to the current time, in 24-hour mode when the device uses it. onTimeSet
     * hands the time to the target fragment.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // Hour of day is 0 to 23 whatever the display mode.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);




            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * The target must implement OnTimeSetListener; FragAniadirReserva does, and it set itself
         * as target when it created the picker.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ((TimePickerDialog.OnTimeSetListener) getTargetFragment()).onTimeSet(view, hourOfDay, minute);


        }
    }

    /**
     * Cancels any pending reservation request before the fragment loses its activity, which the
     * response callbacks reach through getActivity().
     */
    @Override
    public void onDetach() {

        if (MHR_ADDRESERVA != null) {
            MHR_ADDRESERVA.cancelRequest();
        }




        super.onDetach();
    }
}
