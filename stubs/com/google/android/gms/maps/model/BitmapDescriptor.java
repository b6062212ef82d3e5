/* Plain stand-in for Google Maps (see com.google.android.gms.maps.SupportMapFragment): a marker's image. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
