package com.belberix.passthru;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the geocoding service behind Geocoder, for the tests only: it answers from the
 * places that a test adds, matched by feature name, ignoring case.
 */
@Implements(Geocoder.class)
public class ShadowGeocodingService {
    public static final List<Address> PLACES = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : PLACES) {
            if (found.size() < maxResults && place.getFeatureName().equalsIgnoreCase(locationName)) {
                found.add(place);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
