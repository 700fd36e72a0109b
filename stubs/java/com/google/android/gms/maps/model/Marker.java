/*
 * Stand-in for a Google Maps marker: it keeps its state, and remove() marks it gone from the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    public LatLng position;
    public float alpha;
    public BitmapDescriptor icon;
    public String title;
    public boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        alpha = options.alpha;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setTitle(String title) { this.title = title; }
    public void remove() { removed = true; }
}
