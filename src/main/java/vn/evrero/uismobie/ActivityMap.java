/*
 * Shows the university locations from MapsManager on a Google map and lets the user jump to one of
 * them from a bottom sheet. onCreate reads the current university id and the location list, wires
 * the buttons, then asks the map fragment for its map. onMapReady adds one marker per location and
 * centres the camera on the location whose id matches the university. The bottom sheet handler
 * moves the same map that onMapReady stored.
 */
package vn.evrero.uismobie;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import evrero.uis.core.manager.UniversityManager;

import vn.evrero.uismobie.manager.MapsManager;
import vn.evrero.uismobie.model.ULocation;

public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar mToolbar;
    private GoogleMap mMap;
    private ArrayList<ULocation> mLocations;
    private String mUniversityId;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Coordinates are stored as strings and parsed here. A value that is not a number throws
        // NumberFormatException and stops the loop, so later locations get no marker. The matching
        // university uses the default pin, and every other location uses the pin_default drawable.
        for (ULocation location : mLocations) {
            LatLng p = new LatLng(Double.parseDouble(location.location.lat), Double.parseDouble(location.location.lng));
            if (location.id.equals(mUniversityId)) {
                mMap.addMarker(new MarkerOptions().position(p).title(location.name).snippet(location.address));
                // The camera jumps to the point, then a 10 ms zoom to level 15 runs, and when it
                // finishes a 500 ms zoom to the same level follows; a cancelled first zoom does
                // nothing more. If several locations share the id, each one moves the camera and
                // the last one wins.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 10, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 500, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                mMap.addMarker(new MarkerOptions().position(p).title(location.name).snippet(location.address)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_default)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // mUniversityId and mLocations are set before getMapAsync at the end of onCreate, and onMapReady
        // reads both.
        mUniversityId = UniversityManager.getUniversity().id;
        mLocations = MapsManager.getLocations();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        findViewById(R.id.checkIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View universityView = findViewById(R.id.university);
        universityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheet.Builder builder = new BottomSheet.Builder(ActivityMap.this);
                // Each row's id is its index in mLocations, so the value handed to the listener
                // maps straight back to a location; the list must not change order while the sheet
                // is open.
                for (int i = 0; i < mLocations.size(); i++) {
                    ULocation l = mLocations.get(i);
                    builder.sheet(i, l.name);
                }
                builder.limit(R.integer.limit_bottom_sheet_row);
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        ULocation l = mLocations.get(position);
                        LatLng p = new LatLng(Double.parseDouble(l.location.lat), Double.parseDouble(l.location.lng));
                        // Uses mMap, which onMapReady sets. A pick made before the map is ready
                        // finds it still null and moves nothing.
                        if (mMap != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 500, null);
                        }
                    }
                });

                builder.show();
            }
        });

        setSupportActionBar(mToolbar);
        // The up arrow is handled as back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            // The toolbar's up button acts as back; any other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }
}
