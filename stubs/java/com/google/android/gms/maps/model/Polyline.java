/*
 * Stand-in for a Google Maps line: it keeps its state, and remove() marks it gone from the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    public final List<LatLng> points;
    public float width;
    public int color;
    public boolean removed;

    public Polyline(PolylineOptions options) {
        points = options.points;
        width = options.width;
        color = options.color;
    }

    public void setColor(int color) { this.color = color; }
    public void remove() { removed = true; }
}
