/*
 * Shows a map where the user picks a point by long-pressing, and returns that latitude and
 * longitude to the caller as the activity result. onCreate picks a random landmark as the start,
 * loads the map asynchronously and connects a location client on a separate thread. onMapReady
 * wires the listeners and animates the camera to the start. Fused location fixes move a "You are
 * here" marker, and the first fix after the map is ready also recentres the camera. A search box
 * geocodes place names and recentres on the match, while touches play a shrinking-circle animation
 * through an AsyncTask.
 */
package com.belberix.passthru;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Random;

public class MapActivity extends FragmentActivity implements  OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Never assigned in this class, so every Location built in onCreate gets a null provider name.
     */
    private static String LOCATION_PROVIDER;
    /**
     * Twelve candidate start points, filled in onCreate; one is drawn at random as the first
     * camera target.
     */
    Location[] LOCATION_BEAUTIFUL_LOCATIONS = new Location[12];

    Location LOCATION_NEUSCHWANSTEIN;
    Location LOCATION_STONE_HENGE;

    Location LOCATION_TEMPLES_OF_BAGAN;
    Location LOCATION_TEMPLE_OF_TA_PROHM;

    Location LOCATION_CHICHEN_ITZA;
    Location LOCATION_LEANING_TOWER_OF_PISA;
    Location LOCATION_MACHU_PICCHU;
    Location LOCATION_CHRIST_THE_REDEEMER;
    Location LOCATION_TAJ_MAHAL;
    Location LOCATION_GREAT_PYRAMID_OF_GIZA;
    Location LOCATION_TERRACOTAWARRIORS;
    Location LOCATION_THE_EIFFEL_TOWER;

    /**
     * Set in onMapReady and null until then, which onLocationChanged checks before adding markers.
     */
    private GoogleMap mMap;
    /**
     * Pin for the camera target (random landmark, search result or first fix); moveCamera removes
     * the old one before adding a new one.
     */
    private Marker mapMarker;
    private SwitchCompat switchMapType;
    /**
     * Activity reference used as the Toast context in searchPlace.
     */
    private Context THIS_CONTEXT;

    private EditText editTextSearchMap;
    private ImageButton imageButtonSearchLocationMap;

    /**
     * Square image that AnimatedResize resizes and moves to the touch point.
     */
    private ImageView imageViewAnimatedTouchEvent;
    /**
     * Most recently started animation task; ACTION_UP and onProgressUpdate cancel it through this
     * field.
     */
    private AnimatedResize animatedResize;

    /**
     * Touch point of the event that started the current animation; AnimatedResize centres the
     * circle on it.
     */
    private float clickPositionX = 0;
    private float clickPositionY = 0;

   /**
    * True while an animation runs, so only the first event of a gesture starts one; cleared on
    * ACTION_UP, when the task ends or is cancelled, and in onResume.
    */
   private boolean lock_animation = false;

   /**
    * Starting side length in pixels; AnimatedResize shrinks it by 3 per step, so 333 gives 111
    * frames.
    */
   private int ANIMATION_WIDTH = 333;

    /**
     * Built on a background thread in onCreate; it stays null until that thread runs, which
     * onDestroy checks.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;


    /**
     * Start position: first the random landmark, then replaced by each fix from onLocationChanged;
     * onMapReady reads it.
     */
    private Location location;

    /**
     * Current camera target read by moveCamera; these initial values are overwritten in onCreate
     * by the random pick.
     */
    Double lat=51.178861875925875;
    Double lon=-1.8262158706784248;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_layout);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map has loaded, and only then are the listeners set up.
        mapFragment.getMapAsync(this);


        switchMapType = findViewById(R.id.switchMapType);
        imageViewAnimatedTouchEvent=findViewById(R.id.imageViewAnimatedTouchEvent);
        imageButtonSearchLocationMap = findViewById(R.id.imageButtonSearchLocationMap);
        editTextSearchMap = findViewById(R.id.editTextSearchMap);
        THIS_CONTEXT = this;


        // Each landmark is a Location that carries only a latitude and a longitude.
        LOCATION_STONE_HENGE = new Location(LOCATION_PROVIDER);
        LOCATION_STONE_HENGE.setLatitude(51.178861875925875);
        LOCATION_STONE_HENGE.setLongitude(-1.8262158706784248);

        LOCATION_GREAT_PYRAMID_OF_GIZA = new Location(LOCATION_PROVIDER);
        LOCATION_GREAT_PYRAMID_OF_GIZA.setLatitude(29.979195006669613);
        LOCATION_GREAT_PYRAMID_OF_GIZA.setLongitude(31.134228631854054);

        LOCATION_TAJ_MAHAL = new Location(LOCATION_PROVIDER);
        LOCATION_TAJ_MAHAL.setLatitude(27.171780040901837);
        LOCATION_TAJ_MAHAL.setLongitude(78.04213352501392);

        LOCATION_CHRIST_THE_REDEEMER = new Location(LOCATION_PROVIDER);
        LOCATION_CHRIST_THE_REDEEMER.setLatitude(-22.951922426666513);
        LOCATION_CHRIST_THE_REDEEMER.setLongitude(-43.210486471652985);

        LOCATION_MACHU_PICCHU = new Location(LOCATION_PROVIDER);
        LOCATION_MACHU_PICCHU.setLatitude(-13.162790897517416);
        LOCATION_MACHU_PICCHU.setLongitude(-72.54490692168474);

        LOCATION_LEANING_TOWER_OF_PISA = new Location(LOCATION_PROVIDER);
        LOCATION_LEANING_TOWER_OF_PISA.setLatitude(43.72295831306031);
        LOCATION_LEANING_TOWER_OF_PISA.setLongitude(10.3966548666358);

        LOCATION_CHICHEN_ITZA = new Location(LOCATION_PROVIDER);
        LOCATION_CHICHEN_ITZA.setLatitude(20.679223403868914);
        LOCATION_CHICHEN_ITZA.setLongitude(-88.57073932886124);

        LOCATION_TERRACOTAWARRIORS = new Location(LOCATION_PROVIDER);
        LOCATION_TERRACOTAWARRIORS.setLatitude(34.38499000000004);
        LOCATION_TERRACOTAWARRIORS.setLongitude(109.27319499999999);

        LOCATION_THE_EIFFEL_TOWER = new Location(LOCATION_PROVIDER);
        LOCATION_THE_EIFFEL_TOWER.setLatitude(48.85836957397931);
        LOCATION_THE_EIFFEL_TOWER.setLongitude(2.294478602707386);

        LOCATION_NEUSCHWANSTEIN = new Location(LOCATION_PROVIDER);
        LOCATION_NEUSCHWANSTEIN.setLatitude(47.557574);
        LOCATION_NEUSCHWANSTEIN.setLongitude(10.749800);

        LOCATION_TEMPLES_OF_BAGAN = new Location(LOCATION_PROVIDER);
        LOCATION_TEMPLES_OF_BAGAN.setLatitude(21.17364290002908);
        LOCATION_TEMPLES_OF_BAGAN.setLongitude(94.88135252147914);

        LOCATION_TEMPLE_OF_TA_PROHM = new Location(LOCATION_PROVIDER);
        LOCATION_TEMPLE_OF_TA_PROHM.setLatitude(11.335786392340069);
        LOCATION_TEMPLE_OF_TA_PROHM.setLongitude(104.84564334154128);


        // Any index from 0 to 11 can be drawn below, so all twelve slots must be filled.
        LOCATION_BEAUTIFUL_LOCATIONS[0] = LOCATION_TEMPLE_OF_TA_PROHM;
        LOCATION_BEAUTIFUL_LOCATIONS[1] = LOCATION_TEMPLES_OF_BAGAN;
        LOCATION_BEAUTIFUL_LOCATIONS[2] = LOCATION_NEUSCHWANSTEIN;
        LOCATION_BEAUTIFUL_LOCATIONS[3] = LOCATION_THE_EIFFEL_TOWER;
        LOCATION_BEAUTIFUL_LOCATIONS[4] = LOCATION_TERRACOTAWARRIORS;
        LOCATION_BEAUTIFUL_LOCATIONS[5] = LOCATION_CHICHEN_ITZA;
        LOCATION_BEAUTIFUL_LOCATIONS[6] = LOCATION_LEANING_TOWER_OF_PISA;
        LOCATION_BEAUTIFUL_LOCATIONS[7] = LOCATION_MACHU_PICCHU;
        LOCATION_BEAUTIFUL_LOCATIONS[8] = LOCATION_CHRIST_THE_REDEEMER;
        LOCATION_BEAUTIFUL_LOCATIONS[9] = LOCATION_TAJ_MAHAL;
        LOCATION_BEAUTIFUL_LOCATIONS[10] = LOCATION_GREAT_PYRAMID_OF_GIZA;
        LOCATION_BEAUTIFUL_LOCATIONS[11] = LOCATION_STONE_HENGE;

        Random random = new Random();
        // nextInt(12) yields 0 to 11; for example 3 selects the Eiffel Tower entry.
        int random_beautiful_place = random.nextInt(LOCATION_BEAUTIFUL_LOCATIONS.length);

        // Copies the chosen coordinates into a fresh Location, which onLocationChanged later
        // replaces with real fixes.
        location = new Location(LOCATION_PROVIDER);


        lat = LOCATION_BEAUTIFUL_LOCATIONS[random_beautiful_place].getLatitude();
        lon = LOCATION_BEAUTIFUL_LOCATIONS[random_beautiful_place].getLongitude();
        location.setLatitude(lat);
        location.setLongitude(lon);


        // Client setup runs off the UI thread with this activity as every callback. An exception
        // here is only printed, which can leave mGoogleApiClient null.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try{
                mGoogleApiClient = new GoogleApiClient.Builder(MapActivity.this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(MapActivity.this)
                        .addOnConnectionFailedListener(MapActivity.this)
                        .build();

                // The request must exist before connect(), because onConnected passes it to
                // requestLocationUpdates.
                mLocationRequest = new LocationRequest();
                // Updates arrive only after moving at least 10 metres, at most about once per
                // second, at high accuracy.
                mLocationRequest.setSmallestDisplacement(10);
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mGoogleApiClient.connect();}catch (Exception exception){exception.printStackTrace();}

            }
        };
        thread.start();
    }





    /**
     * Called from onMapReady because several listeners use mMap; until then the search button and
     * the switch have no click handlers.
     */
    private void setupListeners(){


        imageButtonSearchLocationMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String st= editTextSearchMap.getText().toString();

                // Empty input is ignored and nothing is geocoded.
                if(st.length()>0){
                    searchPlace(st);
                }

            }
        });
        // Swaps the button background on press and release; returning false lets the click
        // listener still fire.
        imageButtonSearchLocationMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    imageButtonSearchLocationMap.setBackgroundResource(R.drawable.round_beij_background);
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    imageButtonSearchLocationMap.setBackgroundResource(R.drawable.round_beij_background_darker);
                }
                return false;
            }
        });




        // Checked shows the hybrid map type, unchecked the normal one.
        switchMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchMapType.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
            }
        });


        // A long press ends the activity with the pressed point as the result, in double extras
        // "lat" and "lon", and stops location updates first.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {

                Intent resultData = new Intent();
                resultData.putExtra("lat", point.latitude);
                resultData.putExtra("lon", point.longitude);
                setResult(RESULT_OK, resultData);
                mGoogleApiClient.disconnect();
                finish();
            }
        });


    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no coordinates.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out, not only the long press, stops the location updates and the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupListeners();

        // location holds either the random landmark or the latest fix, if one arrived before the
        // map was ready.
        try{
        lat=location.getLatitude();
        lon=location.getLongitude();
        }catch(Exception ex){}

        moveCamera();

    }


    /**
     * Sees every touch before the views do. The first event while unlocked records its position
     * and starts the shrinking circle. ACTION_UP cancels it and unlocks, so the next gesture
     * starts a new one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        if(!lock_animation){

            lock_animation = true;

            clickPositionX = ev.getX();
            clickPositionY = ev.getY();


            animatedResize=new AnimatedResize();
            animatedResize.execute(ANIMATION_WIDTH);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            animatedResize.cancel(true);
            lock_animation = false;
         }

        // Passing the event on keeps the map and buttons working as usual.
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Clears the lock in case leaving the activity interrupted a gesture, so touches animate
     * again.
     */
    @Override
    public void onResume(){
        super.onResume();
        lock_animation = false;
    }

    /**
     * Replaces the target pin, then snaps to a world view at (0,0) zoom 1 and animates to the
     * target at zoom 10 over 2700 ms, so each recentre flies in from the whole globe.
     */
    private void moveCamera(){
        LatLng myLocation = new LatLng(lat, lon);
        LatLng startingLocation = new LatLng(0, 0);
        // On the first call mapMarker is null and the exception is swallowed.
        try {
            mapMarker.remove();
        } catch (Exception exception) {
        }
        mapMarker = mMap.addMarker(new MarkerOptions().position(myLocation).title(""));


        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startingLocation, 1));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 10);
        mMap.animateCamera(cameraUpdate, 2700, null);
    }


    /**
     * Geocodes the query to at most one address and centres on it. An empty result makes get(0)
     * throw, which shows a centred "not found" toast. Any other failure, such as a geocoder
     * IOException, is silently ignored and the camera stays put.
     */
    private void searchPlace(String location_search){
        Geocoder geocoder = new Geocoder(this);
        List<Address> search_address;
        try{
            search_address = geocoder.getFromLocationName(location_search, 1);
            lat = search_address.get(0).getLatitude();
            lon = search_address.get(0).getLongitude();

            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            moveCamera();

        }catch(IndexOutOfBoundsException e){


            Toast toast= Toast.makeText(THIS_CONTEXT, editTextSearchMap.getText()+ " not found..", Toast.LENGTH_LONG);
            View view2 = toast.getView();
            view2.setPadding(12,6,12,6);
            // ARGB colour string whose first byte sets partial transparency.
            view2.setBackgroundColor(Color.parseColor("#ee8B0000"));

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }catch(Exception ex){}

    }

    /**
     * Requests updates only when fine or coarse location permission is granted; without either, no
     * fixes arrive and the map stays on the random or searched place.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }

    }

    /**
     * True until the first fix is handled; only that fix recentres the camera.
     */
    boolean first_run = true;
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Device-position pin, kept apart from mapMarker so the target and the device each keep their
     * own marker.
     */
    Marker currentPositionMapMarker;
    @Override
    public void onLocationChanged(Location location_) {

        // Stores the fix so that onMapReady can centre on it if the map is not ready yet.
        try {
            location = location_;
            lat=location.getLatitude();
            lon=location.getLongitude();
        } catch (Exception ex) {
        }

        // A fix before onMapReady has no map yet; onMapReady centres on it.
        if (mMap == null) {
            first_run = false;
            return;
        }

        // Null on the first fix; the swallowed exception covers that case.
        try {
            currentPositionMapMarker.remove();
        } catch (Exception ex) {
        }

         currentPositionMapMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title("You are here"));

        // Later fixes move only the marker and leave the camera where it is.
        if(first_run){
            first_run = false;
            moveCamera();
        }



    }

    /**
     * Shrinks the touch circle from the given size in steps of 3 pixels, one step about every 6
     * ms, so 333 takes 111 steps and roughly 0.7 s. doInBackground only sleeps and publishes, and
     * all view changes happen in the UI-thread callbacks.
     */
    private class AnimatedResize extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... vals) {

            // The loop stops once i is no longer positive, so 333 ends at 3 and a start of 10
            // gives 10, 7, 4, 1.
            for (int i = vals[0]; i > 0; i = i - 3) {

                try {
                    Thread.sleep(6);
                } catch (InterruptedException e) {
                }
                publishProgress(i);
            }
            return null;
        }

        /**
         * Each frame sets the image to progress[0] pixels square and centres it on the touch
         * point, shifted 3 dp left and 24 dp up. If the lock was cleared in the meantime, it hides
         * the view and cancels the task.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            if(lock_animation) {
                imageViewAnimatedTouchEvent.setVisibility(View.VISIBLE);
            }else{
                imageViewAnimatedTouchEvent.setVisibility(View.GONE);
                // Cancels through the field, which refers to the most recently started task.
                animatedResize.cancel(true);
            }

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imageViewAnimatedTouchEvent.getLayoutParams();
            rlp.height = progress[0];
            rlp.width = progress[0];

            Resources r = getResources();
            // Converts the fixed dp offsets to pixels for this screen's density.
            int pxx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
            int pxy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());

            // Example: size 300 at touch (500, 800) with density 2 gives x = 500 - 150 - 6 = 344
            // and y = 800 - 150 - 48 = 602.
            imageViewAnimatedTouchEvent.setX(clickPositionX-(rlp.height/2)-pxx);
            imageViewAnimatedTouchEvent.setY(clickPositionY-(rlp.height/2)-pxy);
            imageViewAnimatedTouchEvent.setLayoutParams(rlp);

        }

        /**
         * Normal end: the circle is hidden and the lock released so a new touch may start another.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            lock_animation = false;
            imageViewAnimatedTouchEvent.setVisibility(View.GONE);
        }

        /**
         * Runs after cancel(true), as from ACTION_UP, with the same cleanup as a normal end.
         */
        @Override
        protected void onCancelled() {
            lock_animation = false;
            imageViewAnimatedTouchEvent.setVisibility(View.GONE);
        }
    }




}
