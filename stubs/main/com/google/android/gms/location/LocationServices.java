package com.google.android.gms.location;

/**
 * Stand-in for Google Play services location.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
