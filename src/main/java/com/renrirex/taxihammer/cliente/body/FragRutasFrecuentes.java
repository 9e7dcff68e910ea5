/*
 * Shows the client's frequent routes as a list and lets the user reuse or delete them. Each time
 * the fragment resumes, it sends a POST with the stored client id and parses the JSON reply into
 * the shared RUTAS list. The fragment passes itself to MyAdapter as the IMyAdapter, supplying
 * getView to render each row. Tapping a row turns that route into a SolicitudServicio and opens
 * the taxi-driver list on top. Each row's delete button posts the route's detail id and, on
 * success, removes that entry from RUTAS.
 */
package com.renrirex.taxihammer.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.cliente.R;
import com.renrirex.taxihammer.cliente.db.Ruta;
import com.renrirex.taxihammer.cliente.db.SolicitudServicio;
import com.renrirex.taxihammer.cliente.util.IMyAdapter;
import com.renrirex.taxihammer.cliente.util.MyAdapter;
import com.renrirex.taxihammer.cliente.util.MyHttpRequest;
import com.renrirex.taxihammer.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragRutasFrecuentes extends Fragment implements AdapterView.OnItemClickListener,IMyAdapter {

	View ViewRoot;
	MyHttpRequest MHR;
	ListView LV;
	ArrayList<Ruta> RUTAS;
	MyAdapter<Ruta> AdapRutas;
	
	/**
	 * Attaches the given bundle as the new fragment's arguments.
	 */
	public static FragRutasFrecuentes onNewFragRutasFrecuentes(Bundle b){
		FragRutasFrecuentes FRAGMENT = new FragRutasFrecuentes();
		FRAGMENT.setArguments(b);
		return FRAGMENT;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewRoot = inflater.inflate(R.layout.tc_frag_rutas_lista, null);
		LV = (ListView)ViewRoot.findViewById(R.id.listView1);
		LV.setOnItemClickListener(this);
		return ViewRoot;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The request object is built only once, but it is sent on every resume with freshly set
		// params, so coming back to this screen reloads the list.
		if(MHR==null){
			MHR = new MyHttpRequest("http://api.example:8081/frequentClient", MyHttpRequest.HttpRequestType.POST){
				
				@Override
				public void onResponseSuccess(String responsebody, ResponseWork responsework) {
					// Each successful response replaces both RUTAS and the adapter, so the
					// positions used later by clicks and deletes refer to the latest response.
					RUTAS = new Gson().fromJson(responsebody,new TypeToken<ArrayList<Ruta>>() {}.getType());
					AdapRutas = new MyAdapter<Ruta>(FragRutasFrecuentes.this, RUTAS);
					LV.setAdapter(AdapRutas);
				}
				
				@Override
				public void onResponseFailed(ResponseWork responsework) {}
			};
		}
		Bundle b = new Bundle();
		b.putString("idCliente", new SPCliente(getActivity()).getIdcliente());
		MHR.setParams(b);
		MHR.sendRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes RUTAS directly; rows exist only after an adapter has been set, and by then
		// RUTAS is loaded.
		Ruta RUTA = RUTAS.get(pos);
		
		SolicitudServicio SS = new SolicitudServicio();
		SS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
		SS.setLatitud(RUTA.dserv_latorigen);
		SS.setLongitud(RUTA.dserv_lonorigen);
		SS.setOrigin(RUTA.dserv_origen);
		// Only the origin coordinates come from the route. The reference fields get "-", and the
		// service type and reserve get "0".
		SS.setRefOrigin("-");
		SS.setRefDestine("-");
		SS.setDestine(RUTA.dserv_destino);
		SS.setTypeService("0");
		SS.setReserve("0");
		SS.setCost(RUTA.dserv_costo);
		
		Bundle b = new Bundle();
		b.putSerializable("detalle", SS);
		// The fragment is added rather than replaced, so this list stays underneath, and back
		// navigation pops the new entry.
		getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, FragListaTaxistas.onNewInstance(b), FragListaTaxistas.class.getSimpleName()).addToBackStack(FragServicio.class.getSimpleName()+"_back").commit();
	}

	View.OnClickListener OCL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The flag and the disabled list allow only one removal in flight, so posDeleteItem
			// cannot be overwritten before its response arrives.
			if(!flag_deleting){
				LV.setEnabled(false);
				flag_deleting = true;
			// The clicked button is mapped back to its row position. That position is kept in a
			// field so the success callback removes the same index.
			posDeleteItem = LV.getPositionForView(v);
			Bundle b = new Bundle();
			b.putString("idServicio",RUTAS.get(posDeleteItem).dserv_iddetalleservicio);
				MHR_REMOVE.setParams(b);
				MHR_REMOVE.sendRequest();
			}
		}
	};
	
	int posDeleteItem;
	Boolean flag_deleting = false;
	
	MyHttpRequest MHR_REMOVE = new MyHttpRequest("http://api.example:8081/removeFrequentClient", MyHttpRequest.HttpRequestType.POST){
		
		@Override
		public void onResponseSuccess(String responsebody, ResponseWork responsework) {
			flag_deleting = false;
			// Removes the stored index, then notifies the adapter so the row disappears without
			// reloading.
			RUTAS.remove(posDeleteItem);
			AdapRutas.notifyDataSetChanged();
			LV.setEnabled(true);
		}
		
		@Override
		public void onResponseFailed(ResponseWork responsework) {
			// On failure only the lock is released; the list keeps the route.
			flag_deleting = false;
			LV.setEnabled(true);
		}
	};

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder VH;
		// A recycled row reuses the holder stored in its tag instead of looking its views up
		// again.
		if(view==null){
			view = getLayoutInflater(null).inflate(R.layout.tc_frag_rutas_item, null);
			VH = new ViewHolder();
			VH.tvDireccion = (TextView)view.findViewById(R.id.tvDireccion);
			VH.tvFecha = (TextView)view.findViewById(R.id.tvFecha);
			VH.tvHora = (TextView)view.findViewById(R.id.tvHora);
			VH.tvOrigenDestino = (TextView) view.findViewById(R.id.tvOrigenDestino);
			VH.tvTarifa = (TextView)view.findViewById(R.id.tvTarifa);
			VH.btnBorrar = (Button)view.findViewById(R.id.btnBorrar);
			view.setTag(VH);
		}else{
			VH = (ViewHolder) view.getTag();
		}
		// The same listener serves every row, because the row is found from the clicked view at
		// click time.
		VH.btnBorrar.setOnClickListener(OCL);
		VH.tvDireccion.setText(RUTAS.get(pos).dserv_reforigen);
		VH.tvFecha.setText(": "+RUTAS.get(pos).dserv_dia);
		VH.tvHora.setText(": "+RUTAS.get(pos).dserv_hora);
		VH.tvOrigenDestino.setText(RUTAS.get(pos).dserv_origen+" - "+RUTAS.get(pos).dserv_destino);
		// A cost of "12.50" is shown as "S/. 12.50".
		VH.tvTarifa.setText("S/. "+RUTAS.get(pos).dserv_costo);
		return view;
	}
	
	static class ViewHolder{
		TextView tvDireccion,tvOrigenDestino,tvFecha,tvHora,tvTarifa;
		Button btnBorrar;
	}
}
