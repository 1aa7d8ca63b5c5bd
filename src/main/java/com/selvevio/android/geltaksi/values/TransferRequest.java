package com.selvevio.android.geltaksi.values;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A taxi call sent to the server: its id and the route it was made for.
 */
public class TransferRequest {
    public int id;
    public TransferRoute currentRoute;
    private OnPlacesCreateListener onPlacesCreateListener;
    private boolean placesReported = false;

    /**
     * A new call: the server's reply gives the id, the route is the one that was sent.
     */
    public TransferRequest(HashMap<String,Object> reply, TransferRoute route){
        id = Integer.parseInt(reply.get("id").toString());
        currentRoute = route;
    }

    /**
     * A request restored from the server; the route is rebuilt from its coordinates, with untitled
     * places until createPlaces. A null map gives a request without a route.
     */
    public TransferRequest(HashMap<String,Object> request){
        if(request == null){
            return;
        }
        id = Integer.parseInt(request.get("id").toString());
        GeltaksiLocation source = location(request.get("src_lat"), request.get("src_lon"));
        GeltaksiLocation destination = location(request.get("dest_lat"), request.get("dest_lon"));
        currentRoute = new TransferRoute(source, destination);
    }

    /**
     * Null when either value is missing or "".
     */
    private static GeltaksiLocation location(Object lat, Object lon){
        if(lat == null || lon == null || lat.toString().length() == 0 || lon.toString().length() == 0){
            return null;
        }
        LatLng coordinate = new LatLng(Double.parseDouble(lat.toString()), Double.parseDouble(lon.toString()));
        return new GeltaksiLocation(coordinate, "");
    }

    public void setOnPlaceCreateListener(OnPlacesCreateListener onPlacesCreateListener) {
        this.onPlacesCreateListener = onPlacesCreateListener;
    }

    /**
     * Reverse-geocodes the source and the destination, if any, and calls placesCreated once all
     * have titles. Nothing is reported without a route, or when a geocoding fails.
     */
    public void createPlaces(Activity activity){
        if(currentRoute == null || currentRoute.source == null){
            return;
        }
        final ArrayList<GeltaksiLocation> places = new ArrayList<>();
        places.add(currentRoute.source);
        if(currentRoute.destination != null){
            places.add(currentRoute.destination);
        }
        GeltaksiLocation.OnGeocodingCompleteListener completeListener = new GeltaksiLocation.OnGeocodingCompleteListener() {
            @Override
            public void completed() {
                for(GeltaksiLocation place : places){
                    if(place.title == null || place.title.length() == 0){
                        return;
                    }
                }
                if(!placesReported && onPlacesCreateListener != null){
                    placesReported = true;
                    onPlacesCreateListener.placesCreated();
                }
            }
        };
        for(GeltaksiLocation place : places){
            place.setOnGeocodingCompleteListener(completeListener);
            place.geocode(activity);
        }
    }

    public interface OnPlacesCreateListener{
        void placesCreated();
    }
}
