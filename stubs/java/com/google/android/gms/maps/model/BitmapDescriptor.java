// Stand-in for the Google Maps SDK's BitmapDescriptor: names the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id (for tests; the SDK keeps this hidden). */
    public int getResourceId() {
        return resourceId;
    }
}
