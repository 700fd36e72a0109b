/*
 * Stand-in for the Google Maps UI settings: there are no map controls to show here.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomGesturesEnabled(boolean enabled) {}
    public void setZoomControlsEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setCompassEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled) {}
}
