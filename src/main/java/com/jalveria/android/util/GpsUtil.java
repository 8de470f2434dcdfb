/*
 * Converts rational degree-minute-second text to decimal degrees, and measures and formats the
 * length of a path of points.
 */
package com.jalveria.android.util;

import android.location.Location;

import com.jalveria.android.model.entity.Point;

import java.util.List;

public class GpsUtil {

    public static Double convertToDegree(String stringDMS){
        // Expects three comma-separated fractions, each numerator/denominator: "40/1,30/1,36/1"
        // gives 40 + 30/60 + 36/3600 = 40.51. Fewer parts or a missing slash throws.
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double d0 = new Double(stringD[0]);
        Double d1 = new Double(stringD[1]);
        Double d = d0/d1;

        String[] stringM = DMS[1].split("/", 2);
        Double m0 = new Double(stringM[0]);
        Double m1 = new Double(stringM[1]);
        Double m = m0/m1;

        String[] stringS = DMS[2].split("/", 2);
        Double s0 = new Double(stringS[0]);
        Double s1 = new Double(stringS[1]);
        Double s = s0/s1;

        return d + (m/60) + (s/3600);
    }

    public static String formatDistanceStr(String distanceUnit, List<Point> points) {
        String distance;
        double meters = calculateDistanceMeters(points);

        // Any unit other than "KM" is shown in miles, so 1609 m prints "1.00 miles". In
        // kilometres, 1530 m prints "1.5 km" and 640.4 m prints "640 m".
        if (distanceUnit.equals("KM")) {
            if (meters >= 1000) {
                distance = String.format("%.1f km", ((float) meters) / 1000);
            } else if (meters > 0) {
                distance = (int) Math.round(meters) + " m";
            } else {
                distance = "0 m";
            }
        } else {
            float miles = (float) (meters * 0.00062137);
            distance =  String.format("%.2f", miles) + " miles";
        }

        return distance;
    }

    public static double calculateDistanceMeters(List<Point> points) {

        Location lastLocation = null;
        double totalDistanceInMeters = 0;

        // Sums straight-line distances between consecutive points, so fewer than two points yields
        // 0.
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);

            Location currentLocation = new Location("Network");
            currentLocation.setLatitude(point.lat);
            currentLocation.setLongitude(point.lng);

            if (lastLocation != null) {
                totalDistanceInMeters += lastLocation.distanceTo(currentLocation);
            }

            lastLocation = currentLocation;
        }

        return totalDistanceInMeters;
    }
}
