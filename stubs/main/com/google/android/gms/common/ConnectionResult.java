package com.google.android.gms.common;

/**
 * Stand-in for Google Play services: the stand-in client never fails to connect.
 */
public class ConnectionResult {
}
