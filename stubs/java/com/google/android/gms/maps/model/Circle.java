/*
 * Stand-in for a Google Maps circle: it keeps its state, and remove() marks it gone from the map.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    public LatLng center;
    public double radius;
    public int fillColor;
    public int strokeColor;
    public float strokeWidth;
    public boolean removed;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public void setCenter(LatLng center) { this.center = center; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; }
    public void remove() { removed = true; }
}
