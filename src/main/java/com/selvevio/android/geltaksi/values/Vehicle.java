package com.selvevio.android.geltaksi.values;

import cf.Helper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * A vehicle as the server sends it (driver_id, lat, lon, is_in_use, license_plate, brand, model),
 * with the map marker drawn for it.
 */
public class Vehicle {

    private int driverId;
    private LatLng coordinate;
    private boolean inUse;
    private String licensePlate, brand, model;
    private Marker marker;

    /**
     * lat and lon are strings, empty when the vehicle has no position; coordinate then stays
     * null.
     */
    public Vehicle(HashMap<String,Object> data){
        driverId = Integer.parseInt(data.get("driver_id").toString());
        String lat = text(data.get("lat"));
        String lon = text(data.get("lon"));
        if(lat.length() > 0 && lon.length() > 0) {
            coordinate = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        }
        inUse = "1".equals(text(data.get("is_in_use")));
        licensePlate = text(data.get("license_plate"));
        brand = text(data.get("brand"));
        model = text(data.get("model"));
    }

    private static String text(Object o){
        return o == null ? "" : o.toString();
    }

    public int getDriverId() {
        return driverId;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * In km; needs a coordinate.
     */
    public double getDistanceFrom(LatLng point){
        return Helper.calculateDistance(coordinate.latitude, coordinate.longitude, point.latitude, point.longitude, 'K');
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
