package com.renrirex.taxihammer.cliente.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list that it shares with its owner; the owner builds the rows.
 */
public class MyAdapter<T> extends BaseAdapter {
    IMyAdapter IMA;
    List<T> ITEMS;

    public MyAdapter(IMyAdapter IMA, List<T> items) {
        this.IMA = IMA;
        this.ITEMS = items;
    }

    @Override
    public int getCount() {
        return ITEMS.size();
    }

    @Override
    public T getItem(int i) {
        return ITEMS.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return IMA.getView(i, view, viewGroup);
    }
}
