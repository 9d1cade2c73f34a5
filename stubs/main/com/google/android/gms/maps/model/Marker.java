package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps: a marker on the map, shown until it is removed.
 */
public class Marker {
    private final LatLng position;
    private final String title;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        visible = false;
    }
}
