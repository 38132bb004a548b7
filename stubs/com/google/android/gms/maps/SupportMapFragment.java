package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served
 * versions take AndroidX fragments while the app uses support-library ones. The map draws
 * nothing; it keeps what it is given.
 *
 * SupportMapFragment: a support-library fragment holding one GoogleMap. Its view is an empty
 * frame where the real one renders the map.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The stand-in's map is ready at once, so the callback runs before this returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
