/*
 * Lets the user pick one of four vehicle types with radio buttons and returns the choice to the
 * fragment that opened it. onCreateView wires each button to the shared listener OCL. OCL keeps
 * exactly one button checked and records the matching code in the intent field. Pressing Aceptar
 * delivers that intent through the target fragment's onActivityResult with result code 200 and
 * closes the dialog. The caller must set a target fragment before showing it.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.renrirex.taxihammer.cliente.R;

public class DialogTipoVehiculo extends DialogFragment implements View.OnClickListener{

    View RootView;
    Button btnAceptar;
    RadioButton rbTodos;
    RadioButton rbEco;
    RadioButton rbEje;
    RadioButton rbVan;
    /**
     * Reused for every selection, and putExtra overwrites "tipo", so only the latest choice is
     * sent. If Aceptar is pressed before any radio button changes, the intent carries no "tipo"
     * extra.
     */
    Intent intent=new Intent();

    /**
     * Factory that attaches the given bundle as arguments; nothing in this dialog reads them.
     */
    public static DialogTipoVehiculo onNewInstance(Bundle bundle){

        DialogTipoVehiculo DTV=new DialogTipoVehiculo();
        DTV.setArguments(bundle);

        return DTV;

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);





    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A transparent window background means only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView=inflater.inflate(R.layout.tc_dialog_tipovehiculos,null);

        btnAceptar=(Button)RootView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(this);

        rbTodos=(RadioButton)RootView.findViewById(R.id.rbTodos);
        rbEco=(RadioButton)RootView.findViewById(R.id.rbEco);
        rbEje=(RadioButton)RootView.findViewById(R.id.rbEje);
        rbVan=(RadioButton)RootView.findViewById(R.id.rbVan);

        rbTodos.setOnCheckedChangeListener(OCL);
        rbEco.setOnCheckedChangeListener(OCL);
        rbEje.setOnCheckedChangeListener(OCL);
        rbVan.setOnCheckedChangeListener(OCL);


        return RootView;
    }

    /**
     * Runs for checks and unchecks alike and ignores the boolean; only the id of the button that
     * changed decides the result.
     */
    CompoundButton.OnCheckedChangeListener OCL=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The listeners are detached first so the setChecked calls below do not re-enter
                // this method; they are reattached at the end.
                rbTodos.setOnCheckedChangeListener(null);
                rbEco.setOnCheckedChangeListener(null);
                rbEje.setOnCheckedChangeListener(null);
                rbVan.setOnCheckedChangeListener(null);

                rbTodos.setChecked(false);
                rbEco.setChecked(false);
                rbEje.setChecked(false);
                rbVan.setChecked(false);


            // Codes are 0 for rbTodos, 1 for rbEco, 2 for rbEje and 3 for rbVan. Example: a change
            // on rbEje clears all four, checks rbEje again and stores tipo 2. Any other id falls
            // back to rbTodos and 0.
            switch (compoundButton.getId()){

                case R.id.rbTodos:
                    Log.v("radiobutton ","Todos");
                    rbTodos.setChecked(true);

                    intent.putExtra("tipo",0);
                    break;

                case R.id.rbEco:
                    Log.v("radiobutton ","Economico");
                    rbEco.setChecked(true);
                    intent.putExtra("tipo",1);
                    break;

                case R.id.rbEje:
                    Log.v("radiobutton ","Ejecutivo");
                    rbEje.setChecked(true);
                    intent.putExtra("tipo",2);
                    break;

                case R.id.rbVan:

                    Log.v("radiobutton ","Van");
                    rbVan.setChecked(true);
                    intent.putExtra("tipo",3);
                    break;

                default:

                    Log.v("radiobutton ","Todos");
                    rbTodos.setChecked(true);
                    intent.putExtra("tipo",0);
                    break;
            }


                rbTodos.setOnCheckedChangeListener(OCL);
                rbEco.setOnCheckedChangeListener(OCL);
                rbEje.setOnCheckedChangeListener(OCL);
                rbVan.setOnCheckedChangeListener(OCL);

        }
    };



    @Override
    public void onClick(View view) {

        // Result code 200 is what the caller checks for acceptance; the request code is the one
        // the caller gave with setTargetFragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(),200,intent);

        this.dismiss();

    }
}
