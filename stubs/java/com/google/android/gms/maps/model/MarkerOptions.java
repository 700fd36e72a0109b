/*
 * Stand-in for the Google Maps marker options.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float alpha = 1;
    BitmapDescriptor icon;
    String title;

    /**
     * Null is accepted here, but Google Maps throws for null.
     */
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
}
