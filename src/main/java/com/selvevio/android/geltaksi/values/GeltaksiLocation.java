/*
 * A place on the map, holding a coordinate with a title and zip code, that can move between
 * Android components as a Parcel and be stored as JSON. geocode fills the title and zip code
 * asynchronously by reverse geocoding the coordinate, then calls the optional completion listener;
 * the other methods are plain conversions.
 */
package com.selvevio.android.geltaksi.values;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import cf.android.jsonserialization.JsonSerializable;
import cf.android.location.GeocoderTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeltaksiLocation implements Parcelable,JsonSerializable {

    /**
     * Parcel factory Android uses to rebuild instances; each one is filled through readFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GeltaksiLocation createFromParcel(Parcel in) {
            return new GeltaksiLocation(in);
        }

        @Override
        public GeltaksiLocation[] newArray(int size) {
            return new GeltaksiLocation[size];
        }
    };
    private OnGeocodingCompleteListener onGeocodingCompleteListener;

    public LatLng coordinate;
    public String title;
    private String zipCode;

    public GeltaksiLocation(LatLng coordinate, String title) {
        this.coordinate = coordinate;
        this.title = title;
    }

    public GeltaksiLocation(){

    }

    /**
     * Needs coordinate to be set. If geocoding fails, title and zip code stay unchanged and the
     * listener is not called.
     */
    public void geocode(Context c){

        GeocoderTask task = new GeocoderTask(c, new GeocoderTask.GeocoderTaskListener() {
            @Override
            public void startGeocoding() {

            }

            @Override
            public void finishGeocoding(Address address) {
                // Title joins the first two address lines; a missing second line counts as empty.
                title = address.getAddressLine(0) + " " + (address.getAddressLine(1) == null ? "" : address.getAddressLine(1));
                // The third address line is stored as the zip code, with null turned into an empty
                // string.
                String zip = address.getAddressLine(2);
                if(zip == null) {
                    zip = "";
                }
                zipCode = zip;
                if(getOnGeocodingCompleteListener() != null){
                    onGeocodingCompleteListener.completed();
                }
            }

            @Override
            public void geocodingFailed() {

            }
        });
        // The provider name here is only a label on the Location object passed to the task.
        Location location = new Location("GPS");
        location.setLatitude(coordinate.latitude);
        location.setLongitude(coordinate.longitude);
        task.startReverseGeocode(location);
    }

    public GeltaksiLocation(Parcel in) {
        readFromParcel(in);

    }
    @Override
    public String toString(){
        return "Coordinate : " + coordinate + " Title" + title;
    }

    /**
     * Rounds to six decimals by formatting and reparsing; Locale.ENGLISH keeps the decimal point a
     * dot so parseDouble accepts it, turning 41.12345678 into 41.123457.
     */
    public double getLatitude(){
        String f = String.format(Locale.ENGLISH, "%.6f", coordinate.latitude);
        return Double.parseDouble(f);
    }
    public double getLongitude(){
        String f = String.format(Locale.ENGLISH, "%.6f", coordinate.longitude);
        return Double.parseDouble(f);
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(getZipCode());
        dest.writeParcelable(coordinate,flags);
    }

    private void readFromParcel(Parcel in){
        title = in.readString();
        zipCode = in.readString();
        coordinate = in.readParcelable(GeltaksiLocation.class.getClassLoader());
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String s = "";
        try {
            jsonObject.put("lat", coordinate.latitude);
            jsonObject.put("lon", coordinate.longitude);
            jsonObject.put("title", title);
            jsonObject.put("zipCode", getZipCode());
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        double latitude = jsonObject.optDouble("lat");
        double longitude = jsonObject.optDouble("lon");
        coordinate = new LatLng(latitude,longitude);
        title = jsonObject.optString("title");
        zipCode = jsonObject.optString("zipCode");
    }

    public OnGeocodingCompleteListener getOnGeocodingCompleteListener() {
        return onGeocodingCompleteListener;
    }

    public void setOnGeocodingCompleteListener(OnGeocodingCompleteListener onGeocodingCompleteListener) {
        this.onGeocodingCompleteListener = onGeocodingCompleteListener;
    }

    public interface OnGeocodingCompleteListener{
        void completed();
    }
}
