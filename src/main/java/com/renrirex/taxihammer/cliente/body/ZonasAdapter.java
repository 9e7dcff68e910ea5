package com.renrirex.taxihammer.cliente.body;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renrirex.taxihammer.cliente.db.Zona;

import java.util.List;

/**
 * Zones by name; its filter keeps the zones whose name starts with the typed text.
 */
public class ZonasAdapter extends ArrayAdapter<Zona> {

    /**
     * eleccion: rows show a single-choice mark.
     */
    public ZonasAdapter(Context context, List<Zona> zonas, boolean eleccion) {
        super(context, eleccion ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, zonas);
    }
}
