package com.renrirex.taxihammer.cliente.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view group that the map sits in.
 */
public class MapContainer extends FrameLayout {
    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
