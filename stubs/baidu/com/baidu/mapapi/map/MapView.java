/*
 * Plain stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), a map renderer that can't
 * be had here: a view that keeps its centre and its marker and draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private LatLng center;
    private LatLng marker;

    /**
     * Only the XML-inflation constructor exists here, whereas Baidu's MapView can also be built
     * from a Context alone.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setMarker(LatLng marker) {
        this.marker = marker;
    }
}
