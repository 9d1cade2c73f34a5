package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services maps: its view is a plain placeholder of the map. A tap calls
 * the map's OnMapClickListener and a long press its OnMapLongClickListener, with the point under
 * the finger worked out from the camera (256 * 2^zoom pixels for 360 degrees).
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (map.onMapClickListener != null) {
                    map.onMapClickListener.onMapClick(pointAt(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.onMapLongClickListener != null) {
                    map.onMapLongClickListener.onMapLongClick(pointAt(e));
                }
            }

            private LatLng pointAt(MotionEvent e) {
                CameraPosition camera = map.getCameraPosition();
                double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
                // Latitude uses the same degrees per pixel as longitude, which is a flat
                // projection. The Play services map uses Web Mercator, where a pixel spans fewer
                // degrees of latitude the farther it is from the equator.
                return new LatLng(camera.target.latitude - (e.getY() - view.getHeight() / 2f) * degreesPerPixel,
                        camera.target.longitude + (e.getX() - view.getWidth() / 2f) * degreesPerPixel);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return view;
    }
}
