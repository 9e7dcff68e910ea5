/*
 * Shows a searchable list of zones from the app's local database and returns the tapped zone to
 * the fragment that opened it. Typing filters the adapter, and tapping a row stores it as the
 * selection. When an origin zone was passed in the "zona" argument, the fare from that origin to
 * the tapped row is looked up and shown. Any scroll state change clears the selection. Aceptar
 * sends the zone and a tarifa to the target fragment's onActivityResult with result code 200;
 * without a selection it only shows a toast.
 */
package com.renrirex.taxihammer.cliente.body;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.MyApplication;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Tarifa;
import com.renrirex.taxihammer.cliente.db.Zona;

public class DialogZonas extends DialogFragment implements TextWatcher,AdapterView.OnItemClickListener,AbsListView.OnScrollListener,View.OnClickListener{


    /**
     * A Serializable Zona under "zona" in the bundle makes the dialog show fares from that origin.
     */
    public static DialogZonas onNewInstance(Bundle bundle){

        DialogZonas DZ=new DialogZonas();
        DZ.setArguments(bundle);

        return DZ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    View RootView;
    EditText ET;
    TextView TV_MONTO;

    LinearLayout LL_TARIFA;

    ZonasAdapter ZA;

    ListView LV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView=inflater.inflate(R.layout.tc_dialog_zonas,null);


        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);

        TV_MONTO=(TextView)RootView.findViewById(R.id.tvMonto);

        // getArguments() is non-null when the dialog is built through onNewInstance, which always
        // sets a bundle.
        if (getArguments().containsKey("zona")){

            ZonaOrigen=(Zona)getArguments().getSerializable("zona");

        }


        LL_TARIFA=(LinearLayout)RootView.findViewById(R.id.ll_tarifa);

        ET=(EditText)RootView.findViewById(R.id.editText);
        ET.addTextChangedListener(this);

        LV=(ListView)RootView.findViewById(R.id.listView);
        LV.setOnItemClickListener(this);
        LV.setOnScrollListener(this);
        LV.setFastScrollEnabled(true);

        return RootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d=getDialog();

        if (d!=null){

            // The size is set here, once the dialog window exists, so the dialog spans the screen
            // width while its height follows the content.
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume, a new adapter over all zones (empty filter) replaces the previous one.
        ZA=new ZonasAdapter(getActivity(),((MyApplication)getActivity().getApplication()).getMyDb().getZonasFiltro(""),true);
        LV.setAdapter(ZA);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        Log.v("----------",">"+ET.getText().toString());

        // Each edit refilters the adapter with the whole current text.
        ZA.getFilter().filter(ET.getText().toString());

    }

    /**
     * Z is the selected zone and T its fare from ZonaOrigen. Scrolling resets both, and onClick
     * reads them.
     */
    Zona ZonaOrigen;
    Zona Z;
    Tarifa T;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Without an origin, only the zone is remembered and the fare panel stays hidden.
        if (ZonaOrigen!=null){

             LL_TARIFA.setVisibility(View.VISIBLE);

             // Position i indexes the adapter's current rows, after any filtering.
             Z=ZA.getItem(i);

             T=((MyApplication)getActivity().getApplication()).getMyDb().getTarifa(ZonaOrigen.getIdLugar(),Z.getIdLugar());


            // When no tarifa row exists, 0.00 is shown while T stays null.
            if (T!=null){

                TV_MONTO.setText("S/. "+T.getMonto());

            }
            else{

                TV_MONTO.setText("S/. 0.00");
            }




        }
        else{

            Z=ZA.getItem(i);

        }




    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

        // Runs on every scroll state change, including when scrolling stops, so the user must tap
        // a row again after scrolling.
        Z=null;
        T=null;
        LV.clearChoices();
        LL_TARIFA.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onClick(View view) {


        if (Z!=null) {

            // T is null when no origin was given or no tarifa exists. A Tarifa with monto "0.00"
            // is then sent, so the caller always finds a "tarifa" extra.
            if (T==null){

                T=new Tarifa();
                T.setMonto("0.00");

            }


            Intent I = new Intent();

            I.putExtra("zona",Z);
            I.putExtra("tarifa",T);

            getTargetFragment().onActivityResult(getTargetRequestCode(), 200, I);
            this.dismiss();

        }
        else{

            Toast.makeText(getActivity(), "Elija una zona destino", Toast.LENGTH_SHORT).show();

        }

    }
}
