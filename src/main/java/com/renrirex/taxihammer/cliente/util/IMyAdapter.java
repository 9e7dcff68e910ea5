package com.renrirex.taxihammer.cliente.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the rows of a MyAdapter.
 */
public interface IMyAdapter {
    View getView(int position, View convertView, ViewGroup parent);
}
