package com.selvevio.android.geltaksi.values;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cf.android.jsonserialization.JsonSerializable;
import cf.api.ApiManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A driver as the server sends it (id, name, languages, address, gsm, image_url, rating and the
 * nested vehicle). toJson writes the same map back, so a stored favourite restores fully.
 */
public class Driver implements JsonSerializable {

    private HashMap<String,Object> data;
    private int id;
    private String name, languages, address, gsm, imageUrl;
    private double rating;
    private Vehicle vehicle;

    /**
     * For PersistObject.restoreArray, which fills the driver through fromJson.
     */
    public Driver(){

    }

    /**
     * Throws if the map lacks an integer "id".
     */
    public Driver(HashMap<String,Object> driverObject){
        read(driverObject);
    }

    private void read(HashMap<String,Object> d){
        data = d;
        id = Integer.parseInt(d.get("id").toString());
        name = text(d.get("name"));
        languages = text(d.get("languages"));
        address = text(d.get("address"));
        gsm = text(d.get("gsm"));
        imageUrl = text(d.get("image_url"));
        String r = text(d.get("rating"));
        rating = r.length() > 0 ? Double.parseDouble(r) : 0;
        // A driver without a vehicle map keeps vehicle null.
        if(d.get("vehicle") instanceof HashMap){
            vehicle = new Vehicle((HashMap<String, Object>) d.get("vehicle"));
        }
    }

    private static String text(Object o){
        return o == null ? "" : o.toString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLanguages() {
        return languages;
    }

    public String getAddress() {
        return address;
    }

    public String getGsm() {
        return gsm;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * From 0 to 5.
     */
    public double getRating() {
        return rating;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Dials the driver's gsm, as POI.call dials a place.
     */
    public void call(Context context){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + gsm));
        context.startActivity(intent);
    }

    @Override
    public String toJson() {
        return new JSONObject(data).toString();
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        read(ApiManager.convertJsonObjectToHashmap(jsonObject));
    }
}
