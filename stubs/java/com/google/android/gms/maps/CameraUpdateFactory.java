// Stand-in for the Google Maps SDK's CameraUpdateFactory: the three camera moves the app asks for.
// newLatLngBounds fits the bounds into the given pixel size on a 256 px Web Mercator tile grid.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> {
            double ySouth = mercatorY(bounds.southwest.latitude), yNorth = mercatorY(bounds.northeast.latitude);
            double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double yFraction = (yNorth - ySouth) / (2 * Math.PI);
            // Pixel sizes are measured against 256 px tiles here, but the SDK's tiles are 256 dp,
            // so at density 2 its zoom comes out 1 lower than this one.
            double zoomX = Math.log((width - 2.0 * padding) / 256.0 / xFraction) / Math.log(2);
            double zoomY = Math.log((height - 2.0 * padding) / 256.0 / yFraction) / Math.log(2);
            double centerLat = Math.toDegrees(2 * Math.atan(Math.exp((ySouth + yNorth) / 2)) - Math.PI / 2);
            LatLng center = new LatLng(centerLat, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
        });
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
