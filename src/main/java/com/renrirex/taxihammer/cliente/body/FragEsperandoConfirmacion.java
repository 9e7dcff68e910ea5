/*
 * Shows the driver the client chose on a map while the client waits for that driver to accept,
 * then follows the trip until it starts and ends. onCreateView fills the driver card from the
 * "taxista" argument. onViewCreated asks the activity's service to start the countdown and, once
 * the map is ready, waits for one GPS fix and replays any state passed in the arguments. The
 * public update methods take the answer, countdown ticks, start/finish codes and driver positions.
 * They share the flags BServicioEnCamino and BServicioIniciado and the previous distance and time
 * sample used for the arrival estimate. Outcomes that leave this screen replace the
 * content_fragments container with another fragment.
 */
package com.renrirex.taxihammer.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.taxihammer.cliente.ActionService;
import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Taxista;
import com.renrirex.taxihammer.cliente.servicio.ServicioNodeJs;
import com.renrirex.taxihammer.cliente.util.IMyLocation;
import com.renrirex.taxihammer.cliente.util.MapContainer;
import com.renrirex.taxihammer.cliente.util.Urls;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

public class FragEsperandoConfirmacion extends SupportMapFragment implements View.OnClickListener, IMyLocation {

    View ViewRoot;

    TextView tvDistancia,tvTiempo,tvTituloServicio,tvContador,tvEsperandoRespuesta;
    //Esperando
    LinearLayout llEsperando;

    //En camino
    LinearLayout llEnCamino;
    ImageView ivTaxista;
    RatingBar rbCal;
    Button btnCancelar,btnLlamarTaxista;
    TextView tvNombre,tvPlaca,tvColor,tvAuto;

    FrameLayout flEnCamino;

    LinearLayout llPopEnCamino,llPopCercano,llPopServicioInciado;

    /**
     * Driver read from the arguments; the card, the call button and both abort requests read it.
     */
    Taxista TAXISTA;
    /**
     * Last known driver position; stays null until the argument coordinates parse or
     * updateTaxistaLocalizacion receives a location.
     */
    LatLng LLTaxista;
    /**
     * Client marker, kept so updateInicializarFinalizarServicio can remove it when the service
     * starts.
     */
    Marker MCli;
    Picasso PIC;

    /**
     * Sound played by showPopCercano; it is released in onDestroyView.
     */
    MediaPlayer player;

    MapContainer MC;

    /**
     * The bundle must carry a Taxista under "taxista", because onCreateView dereferences it
     * without a check.
     */
    public static FragEsperandoConfirmacion onNewInstance(Bundle b)
    {
        FragEsperandoConfirmacion F = new FragEsperandoConfirmacion();
        F.setArguments(b);
        return  F;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_esperandoconfirmacion,null);

        MC = (MapContainer)ViewRoot.findViewById(R.id.ll_mapcontainer);
        // The map view built by SupportMapFragment is inserted at index 0, so it sits beneath the
        // container's other children and fills it.
        MC.addView(super.onCreateView(inflater,container,savedInstanceState),0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        ivTaxista = (ImageView)ViewRoot.findViewById(R.id.ivTaxista);
        rbCal = (RatingBar)ViewRoot.findViewById(R.id.rbCalif);
        flEnCamino = (FrameLayout)ViewRoot.findViewById(R.id.flEnCamino);

        llEsperando = (LinearLayout)ViewRoot.findViewById(R.id.llEsperando);
        llEnCamino = (LinearLayout)ViewRoot.findViewById(R.id.llEnCamino);

        llPopCercano = (LinearLayout)ViewRoot.findViewById(R.id.ll_pop_cerca);
        llPopEnCamino = (LinearLayout)ViewRoot.findViewById(R.id.ll_pop_encamino);
        llPopServicioInciado =(LinearLayout)ViewRoot.findViewById(R.id.ll_pop_iniciado);
        tvEsperandoRespuesta = (TextView)ViewRoot.findViewById(R.id.tvEsperandoRespuesta);

        tvDistancia = (TextView)ViewRoot.findViewById(R.id.tvDistancia);
        tvTiempo = (TextView)ViewRoot.findViewById(R.id.tvTiempo);
        tvTituloServicio = (TextView)ViewRoot.findViewById(R.id.tvTituloServicio);
        tvContador = (TextView)ViewRoot.findViewById(R.id.tvContador);

        btnCancelar = (Button)ViewRoot.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(this);

        btnLlamarTaxista = (Button)ViewRoot.findViewById(R.id.btnLlamarTaxita);
        btnLlamarTaxista.setOnClickListener(this);

        tvNombre = (TextView)ViewRoot.findViewById(R.id.tvNombre);
        tvPlaca = (TextView)ViewRoot.findViewById(R.id.tvPlaca);
        tvColor = (TextView)ViewRoot.findViewById(R.id.tvColor);
        tvAuto = (TextView)ViewRoot.findViewById(R.id.tvAuto);


        TAXISTA = (Taxista)getArguments().getSerializable("taxista");
        tvNombre.setText(TAXISTA.name+" "+TAXISTA.lastName);
        tvPlaca.setText(TAXISTA.nroPlaca);
        tvColor.setText(TAXISTA.color);
        tvAuto.setText(TAXISTA.marca+" - "+TAXISTA.modelo);
        rbCal.setRating(TAXISTA.calification);

        // Coordinates arrive as two strings, latitude then longitude, e.g. {"-12.05","-77.04"}
        // gives LatLng(-12.05,-77.04). Any other array length, or a value that fails to parse,
        // leaves LLTaxista null, so onGetLocation centres on the client instead.
        if(TAXISTA.coordinates!=null && TAXISTA.coordinates.length==2){
            try{
                double lat = Double.parseDouble(TAXISTA.coordinates[0]);
                double lon = Double.parseDouble(TAXISTA.coordinates[1]);

                LLTaxista = new LatLng(lat,lon);
            }catch (NumberFormatException nfe){ Log.e("Lat lon taxita",">"+nfe.getMessage());}

        }

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PIC = Picasso.with(getActivity());
        // The photo name is appended to the image base URL, and Picasso loads it into ivTaxista
        // asynchronously.
        PIC.load(Urls.imagenestaxistas+TAXISTA.photo).into(ivTaxista);

        // MediaPlayer.create returns null when it fails, which is why every use of player is
        // null-checked.
        player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.cercano));

        // The countdown is started only if the activity's NJS is set; otherwise nothing is sent
        // from here.
        Intent I = new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction(ActionService.START_CONTADOR.name());
        if(((RootNewCliente)getActivity()).NJS !=null)
            ((RootNewCliente)getActivity()).NJS.doAction(I);


        // Everything that draws waits for the map, because onGetLocation and the replayed updates
        // call getMap().
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ((RootNewCliente)getActivity()).setIMyLocation(FragEsperandoConfirmacion.this);
                ((RootNewCliente)getActivity()).turnOnGPS();




                // The arguments may restore an earlier state. A start/finish code implies the
                // driver already accepted, so answer "1" is applied first to show the en-route
                // layout before the code itself is handled.
                if(getArguments().containsKey("updaterespuesta")){
                    updateRespuesta(getArguments().getString("updaterespuesta"));
                }else if(getArguments().containsKey("updateinicializarfinalizar")){
                    updateRespuesta("1");
                    updateInicializarFinalizarServicio(getArguments().getString("updateinicializarfinalizar"));
                }

            }
        });


    }

    @Override
    public void onResume() {


        super.onResume();
        Log.v("especonfimacion","onresume");
    }

    @Override
    public void onPause() {
        Log.v("esperconfimracion","onpause");



        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if(player!=null)
            player.release();
        super.onDestroyView();
    }

    /**
     * Only one fix is wanted, so GPS is turned off and the listener cleared before drawing. If a
     * driver position is known, updateTaxistaLocalizacion(null) redraws both markers using the
     * activity's MyLocation rather than L. Otherwise the camera centres on L at zoom 14 with a
     * single client marker.
     */
    @Override
    public void onGetLocation(Location L) {

        ((RootNewCliente)getActivity()).turnOffGPS();
        ((RootNewCliente)getActivity()).setIMyLocation(null);

        if(getMap()!=null){



            if(LLTaxista!=null)
                updateTaxistaLocalizacion(null);
            else{
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(L.getLatitude(), L.getLongitude()))
                        .zoom(14)
                        .build();

                getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                getMap().addMarker(new MarkerOptions()
                        .position(new LatLng(L.getLatitude(), L.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
                        .title("Usted esta aqui."));
            }

        }

    }

    /**
     * A null argument keeps the previous LLTaxista, which lets callers redraw without a new
     * position. The map is cleared and all markers are rebuilt on every call.
     */
    public void updateTaxistaLocalizacion(LatLng ubicacion){

        if(ubicacion!=null){
            LLTaxista = ubicacion;
        }

        if(LLTaxista!=null && getMap()!=null){

            getMap().clear();

            // After the service starts, only the taxi marker is drawn, with the camera centred on
            // it at zoom 14.
            if(BServicioIniciado){


                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(LLTaxista)
                        .zoom(14)
                        .build();


                getMap().addMarker(new MarkerOptions()
                        .position(LLTaxista)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_conductor))
                        .title("Taxi en camino"));

                getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }else{

                // The client position comes from the activity. If it is null, the map stays empty
                // after the clear above.
                Location Loc = ((RootNewCliente)getActivity()).MyLocation;

                if(Loc!=null) {

                    LatLng LLCliente = new LatLng(Loc.getLatitude(),Loc.getLongitude());

                    MCli = getMap().addMarker(new MarkerOptions()
                            .position(LLCliente)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
                            .title("Usted esta aqui"));


                    getMap().addMarker(new MarkerOptions()
                            .position(LLTaxista)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_conductor))
                            .title("Taxi en camino"));

                    // The bounds include both points so the camera fits the client and the taxi,
                    // with 100 px of padding.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(LLCliente);
                    builder.include(LLTaxista);
                    LatLngBounds bounds = builder.build();
                    int padding = 100; // offset from edges of the map in pixels

                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    getMap().moveCamera(cu);

                    // Distance and arrival time are computed only after the driver has accepted
                    // (BServicioEnCamino).
                    if(!BServicioIniciado && BServicioEnCamino){

                        float t[] = new float[4];

                        // distanceBetween writes the distance in metres into t[0]; the other slots
                        // receive bearings.
                        Location.distanceBetween(LLCliente.latitude,LLCliente.longitude,LLTaxista.latitude,LLTaxista.longitude,t);

                        if(t!=null && t.length > 0){

                            // Under 1000 m the distance shows as whole metres; otherwise it shows
                            // as kilometres with two decimals, e.g. 1534.7 becomes "1.53 Km". The
                            // decimal separator follows the default locale.
                            if(t[0] < 1000)
                                tvDistancia.setText((int)t[0]+" m");
                            else{
                                tvDistancia.setText(String.format("%.2f", (t[0]/1000))+" Km");
                            }

                            long current_time = System.currentTimeMillis()/1000;

                            // The first sample only records distance and time, because an estimate
                            // needs an earlier sample to compare with.
                            if(last_time > 0.000000d && last_distance > 0.000000f) {
                                // Speed is the change in distance between samples, e.g. 1200 m
                                // then 900 m 30 s later gives 300/30 = 10 m/s and 900/10 = 90 s,
                                // shown as "1 min". The change is absolute, so a driver moving
                                // away also yields a positive speed.
                                float delta_distance = Math.abs(last_distance - t[0]);
                                Log.v("Tiempo de llegada",  "distancia >" + delta_distance);

                                // This skips an unchanged distance, which would give zero speed,
                                // and samples taken within the same second, which would give zero
                                // elapsed time.
                                if (delta_distance != 0 && current_time > last_time) {
                                    long delta_time = current_time - last_time;
                                    Log.v("Tiempo de llegada",  "D t >" + delta_time);

                                    float speed = delta_distance / delta_time; // ( m/s )
                                    Log.v("Tiempo de llegada",  "m/s >" + speed);

                                    float come_time = t[0] / speed;
                                    Log.v("Tiempo de llegada",  "t >" + come_time);



                                    // Times over 3600 s show in whole hours, over 60 s in whole
                                    // minutes, otherwise in seconds; all are truncated by the int
                                    // cast.
                                    if (come_time > 3600)
                                        tvTiempo.setText((int) come_time / 3600 + " hor");
                                    else if (come_time > 60)
                                        tvTiempo.setText((int) come_time / 60 + " min");
                                    else if (come_time <= 60)
                                        tvTiempo.setText((int) come_time + " seg");
                                }else{Log.v("Tiempo de lleagada",  "misma poscicon");}
                            }


                            // The sample is refreshed after every computed distance, even when no
                            // estimate was shown.
                            last_time = current_time;
                            last_distance = t[0];

                            // flag_cercano makes this fire once: the first time the driver is
                            // within 80 m, the popup and sound appear. Nothing in this fragment
                            // sets the flag back to true.
                            if(flag_cercano && t[0] < 80){
                                flag_cercano = false;
                                showPopCercano();
                            }

                        }

                    }

                }

            }
        }
    }


    /**
     * Previous sample in metres and epoch seconds; zero means no sample yet.
     */
    float last_distance = 0f;
    long last_time = 0l;
    boolean flag_cercano = true;
    /**
     * Set by start code "1"; from then on the map shows only the taxi.
     */
    boolean BServicioIniciado = false;
    /**
     * Set by answer "1"; it enables the distance and arrival estimate.
     */
    boolean BServicioEnCamino = false;




    /**
     * Each popup hides itself on tap and drops its listener. Each later popup also hides the one
     * before it: cercano hides en camino, and iniciado hides cercano.
     */
    public void showPopEnCamino(){

        llPopEnCamino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPopEnCamino.setOnClickListener(null);
                llPopEnCamino.setVisibility(View.GONE);
            }
        });

        llPopEnCamino.setVisibility(View.VISIBLE);
    }

    public void showPopCercano(){

        llPopEnCamino.setOnClickListener(null);
        llPopEnCamino.setVisibility(View.GONE);

        llPopCercano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPopCercano.setOnClickListener(null);
                llPopCercano.setVisibility(View.GONE);

                // Stops the proximity sound when the popup is dismissed.
                if(player!=null)
                    player.stop();


            }
        });
        llPopCercano.setVisibility(View.VISIBLE);
        if(player!=null)
            player.start();

    }

    public void showPopServicioIniciado(){

        llPopCercano.setOnClickListener(null);
        llPopCercano.setVisibility(View.GONE);

        llPopServicioInciado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPopServicioInciado.setOnClickListener(null);
                llPopServicioInciado.setVisibility(View.GONE);
            }
        });
        llPopServicioInciado.setVisibility(View.VISIBLE);
    }

    /**
     * Code "1" marks the start: it hides the driver card, removes the client marker and sets the
     * flag so the next redraw centres on the taxi. Code "2" clears the stored driver in the
     * service, if bound, and opens FragCalificar with the same Taxista. Any other value does
     * nothing.
     */
    public void updateInicializarFinalizarServicio(String respuesta){
        if(respuesta.equals("1")){
            tvTituloServicio.setText("Servicio Iniciado");
            flEnCamino.setVisibility(View.GONE);
            BServicioIniciado = true;

            if(MCli!=null)
                MCli.remove();

            showPopServicioIniciado();
        }else if(respuesta.equals("2")){

            if(((RootNewCliente)getActivity()).NJS !=null)
                ((RootNewCliente)getActivity()).NJS.storeTaxista(null);

            Bundle B = new Bundle();
            B.putSerializable("taxista",TAXISTA);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments,FragCalificar.onNewInstance(B),FragCalificar.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Every answer first stops the service countdown and passes the answer along. "1" switches to
     * the en-route layout and popup. "0" shows the rejection toast and returns to FragServicio.
     * Other values only stop the countdown.
     */
    public void updateRespuesta(String respuesta){



        Intent I = new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction(ActionService.STOP_CONTADOR.name());
        I.putExtra("respuesta",respuesta);
        if(((RootNewCliente)getActivity()).NJS !=null)
            ((RootNewCliente)getActivity()).NJS.doAction(I);

        if(respuesta.equals("1")){

            BServicioEnCamino = true;

            tvTituloServicio.setText("Taxista en camino");
            btnCancelar.setVisibility(View.GONE);
            tvEsperandoRespuesta.setVisibility(View.GONE);
            llEsperando.setVisibility(View.GONE);
            llEnCamino.setVisibility(View.VISIBLE);
            showPopEnCamino();



        }else if(respuesta.equals("0")){
            Toast.makeText(getActivity(),"El conductor no pudo aceptar su solicitud.",Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments,new FragServicio(),FragServicio.class.getSimpleName())
                    .commit();
        }

    }

    /**
     * "fin" means the countdown expired: it sends ABORTAR_SOLICITUD with tipo "1" and returns to
     * FragServicio. Any other string is shown in tvContador as it is.
     */
    public void updateContador(String tiempo){

        if(tiempo.equals("fin")){

            Toast.makeText(getActivity(),"El tiempo se agoto selecione un nuevo conductor.",Toast.LENGTH_SHORT).show();

            Intent I = new Intent(getActivity(), ServicioNodeJs.class);
            I.setAction(ActionService.ABORTAR_SOLICITUD.name());
            I.putExtra("idConductor",TAXISTA.idConductor);
            I.putExtra("tipo","1");
            if(((RootNewCliente)getActivity()).NJS !=null)
                ((RootNewCliente)getActivity()).NJS.doAction(I);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments,new FragServicio(),FragServicio.class.getSimpleName())
                    .commit();


        }else{
            tvContador.setText(tiempo);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnLlamarTaxita:
                // A call is placed only if celPhone matches Patterns.PHONE. ACTION_CALL dials
                // directly, which requires the CALL_PHONE permission.
                if( TAXISTA.celPhone!=null && Patterns.PHONE.matcher(TAXISTA.celPhone).matches()) {
                    String uri = "tel:" + TAXISTA.celPhone;
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse(uri));
                    startActivity(intent);

                }else
                    Toast.makeText(getActivity(), "Numero de celular no valido",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnCancelar:

                // Cancelling sends ABORTAR_SOLICITUD with tipo "2", where the timeout uses "1". It
                // then returns to FragServicio whether or not NJS is set.
                Intent I = new Intent(getActivity(), ServicioNodeJs.class);
                I.setAction(ActionService.ABORTAR_SOLICITUD.name());
                I.putExtra("idConductor",TAXISTA.idConductor);
                I.putExtra("tipo","2");
                if(((RootNewCliente)getActivity()).NJS !=null)
                    ((RootNewCliente)getActivity()).NJS.doAction(I);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_fragments,new FragServicio(),FragServicio.class.getSimpleName())
                        .commit();
                break;
        }


    }
}
