package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served
 * versions take AndroidX fragments while the app uses support-library ones. The map draws
 * nothing; it keeps what it is given.
 *
 * BitmapDescriptor: names the image of a marker icon, here the drawable resource it comes from.
 */
public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
