package com.belberix.passthru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Kept so that a test can drive later lifecycle steps, as backClosesWithoutAResult does with
     * destroy. The wildcard type lets it hold whichever MapActivity subclass the launcher intent
     * names.
     */
    private ActivityController<? extends MapActivity> controller;
    private MapActivity activity;
    /**
     * Set by awaitMap's callback. It stays null until the fragment's posted onMapReady has run on
     * the main looper.
     */
    private GoogleMap map;

    /**
     * Starts the app as Android does: the launcher Intent that the package manager gives.
     */
    private void start() throws Exception {
        // If the manifest declares no launcher activity, this is null, and the next statement
        // throws NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belberix.passthru");
        // asSubclass throws ClassCastException unless the launcher activity is a MapActivity.
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(MapActivity.class), launch).setup();
        activity = controller.get();
        awaitMap();
    }

    /**
     * Registers a second map callback and then idles. That idle also runs any getMapAsync callback
     * that the activity itself posted earlier.
     */
    private void awaitMap() {
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
        idle();
    }

    private void idle() {
        // Runs every task that is due on the paused main looper now, without moving Robolectric's
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() throws Exception {
        for (int i = 0; i < 1000 && (activity.mGoogleApiClient == null || !activity.mGoogleApiClient.isConnected()); i++) {
            Thread.sleep(5);
        }
        idle();
    }

    private void assertCamera(double lat, double lon) {
        // Tolerance is 1e-6 degrees in each axis.
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(lon, map.getCameraPosition().target.longitude, 1e-6);
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void search(String text) {
        EditText box = (EditText) activity.findViewById(R.id.editTextSearchMap);
        // Makes getCurrentFocus return the box, as it would after the user tapped it.
        shadowOf(activity).setCurrentFocus(box);
        box.setText(text);
        activity.findViewById(R.id.imageButtonSearchLocationMap).performClick();
        idle();
    }

    private void addPlace(String name, double lat, double lon) {
        Address place = new Address(null);
        place.setFeatureName(name);
        place.setLatitude(lat);
        place.setLongitude(lon);
        // PLACES is static, so an added place stays there until ShadowGeocodingService.reset
        // clears it.
        ShadowGeocodingService.PLACES.add(place);
    }

    @Test
    public void opensTheMapOnALandmark() throws Exception {
        start();
        Set<String> places = new HashSet<String>();
        for (Location place : activity.LOCATION_BEAUTIFUL_LOCATIONS) {
            places.add(place.getLatitude() + "," + place.getLongitude());
        }
        // Twelve distinct keys means the landmark list holds twelve different points.
        assertEquals(12, places.size());
        LatLng target = map.getCameraPosition().target;
        assertTrue(places.contains(target.latitude + "," + target.longitude));
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void followsTheDeviceLocationWhereGranted() throws Exception {
        // Granted before start, so the activity already has the permission when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        connect();
        fix(48.4, 9.99);
        assertEquals("You are here", activity.currentPositionMapMarker.getTitle());
        assertEquals(9.99, activity.currentPositionMapMarker.getPosition().longitude, 1e-9);
        assertCamera(48.4, 9.99);
        Marker first = activity.currentPositionMapMarker;

        // Moves the clock on 2 s and runs the tasks due in that time. The second fix (48.5, 10.1)
        // must move the marker and remove the first marker, while the camera stays at the first
        // fix (48.4, 9.99).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix(48.5, 10.1);
        assertEquals(10.1, activity.currentPositionMapMarker.getPosition().longitude, 1e-9);
        assertFalse(first.isVisible());
        assertCamera(48.4, 9.99);
    }

    @Test
    public void aFixBeforeTheMapIsReadyCentresTheMapOnIt() throws Exception {
        // Only create is run, so the map callback has not happened yet when the fix arrives.
        // awaitMap then idles, which lets the activity's map callback run, and the camera must end
        // on the earlier fix.
        activity = Robolectric.buildActivity(MapActivity.class).create().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.4);
        fix.setLongitude(9.99);
        activity.onLocationChanged(fix);
        awaitMap();
        assertCamera(48.4, 9.99);
    }

    @Test
    public void staysOnTheLandmarkWithoutLocationPermission() throws Exception {
        start();
        LatLng landmark = map.getCameraPosition().target;
        connect();
        fix(48.4, 9.99);
        // Without the permission, no position marker is made and the camera stays on the landmark.
        assertNull(activity.currentPositionMapMarker);
        assertCamera(landmark.latitude, landmark.longitude);
    }

    @Test
    public void searchMovesToTheFoundPlaceAndHidesTheKeyboard() throws Exception {
        start();
        addPlace("Ulm", 48.4, 9.99);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the later check that it is hidden means something.
        keyboard.showSoftInput(activity.findViewById(R.id.editTextSearchMap), 0);
        search("ulm");
        assertCamera(48.4, 9.99);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void searchWithAnEmptyBoxDoesNothing() throws Exception {
        start();
        LatLng landmark = map.getCameraPosition().target;
        search("");
        assertCamera(landmark.latitude, landmark.longitude);
        // A null latest toast means no toast was shown at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void searchForAnUnknownPlaceShowsARedToast() throws Exception {
        start();
        LatLng landmark = map.getCameraPosition().target;
        search("Atlantis");
        assertEquals("Atlantis not found..", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // ShadowTextToast gives the toast a view. The cast throws ClassCastException if the
        // background is not a plain ColorDrawable.
        assertEquals(0xee8B0000, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        assertCamera(landmark.latitude, landmark.longitude);
    }

    @Test
    public void searchButtonShowsItsTouchAndStillClicks() throws Exception {
        start();
        addPlace("Ulm", 48.4, 9.99);
        EditText box = (EditText) activity.findViewById(R.id.editTextSearchMap);
        box.setText("Ulm");
        shadowOf(activity).setCurrentFocus(box);
        ImageButton button = (ImageButton) activity.findViewById(R.id.imageButtonSearchLocationMap);
        // The press at (5, 5) falls inside the button. The background must read
        // round_beij_background while the finger is down and the darker drawable after it lifts.
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.round_beij_background, shadowOf(button.getBackground()).getCreatedFromResId());
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(R.drawable.round_beij_background_darker, shadowOf(button.getBackground()).getCreatedFromResId());
        // View posts its click on ACTION_UP instead of running it at once, so the search only runs
        // at this idle.
        idle();
        assertCamera(48.4, 9.99);
    }

    @Test
    public void switchTogglesTheHybridMap() throws Exception {
        start();
        SwitchCompat switchMapType = (SwitchCompat) activity.findViewById(R.id.switchMapType);
        // Each click flips the checked state: the first must give the hybrid map, the second the
        // normal one.
        switchMapType.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        switchMapType.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void longPressReturnsThePressedPoint() throws Exception {
        start();
        connect();
        LatLng target = map.getCameraPosition().target;
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        int[] corner = new int[2];
        mapView.getLocationInWindow(corner);
        activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, corner[0] + mapView.getWidth() / 2f, corner[1] + mapView.getHeight() / 2f, 0));
        // No ACTION_UP is sent. Moving the clock past the long-press timeout lets
        // GestureDetector's delayed long-press message fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(target.latitude, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(target.longitude, result.getDoubleExtra("lon", 0), 1e-9);
        // After a long press, the location client must be disconnected and the activity finishing.
        assertFalse(activity.mGoogleApiClient.isConnected());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWithoutAResult() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
        // Waits for the client to connect, so that the check after destroy tests a real
        // disconnect.
        connect();
        controller.destroy();
        assertFalse(activity.mGoogleApiClient.isConnected());
    }

    private void waitFor(View ring, int visibility) throws InterruptedException {
        // Alternates real-time sleeps with main-looper idles, for up to 600 × 5 ms, about 3 s.
        // This way a change posted from another thread gets run as well.
        for (int i = 0; i < 600 && ring.getVisibility() != visibility; i++) {
            Thread.sleep(5);
            idle();
        }
        // Turns a timeout into a test failure.
        assertEquals(visibility, ring.getVisibility());
    }

    @Test
    public void touchShowsTheRingUntilTheGestureEnds() throws Exception {
        start();
        View ring = activity.findViewById(R.id.imageViewAnimatedTouchEvent);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        waitFor(ring, View.VISIBLE);
        int size = ring.getLayoutParams().width;
        // The ring size must be positive and at most 333 px.
        assertTrue(size <= 333 && size > 0);
        // The ring's left edge must sit at the touch x minus half the size minus 3, within 1 px.
        // For example, a size of 100 gives 200 − 50 − 3 = 147.
        assertEquals(200 - size / 2 - 3, ring.getX(), 1);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        waitFor(ring, View.GONE);

        // The shrinking task runs on to its end before the next one can start.
        Thread.sleep(1000);
        idle();
        // A fresh touch at (50, 60) must show the ring again.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        waitFor(ring, View.VISIBLE);
    }
}
