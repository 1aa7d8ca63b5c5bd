/*
 * Builds one past-transfer record from a server map: ids become integers, is_completed and
 * is_aborted are true only for 1, and the four coordinates are read only when not empty.
 * Timestamps in yyyy-MM-dd HH:mm:ss form become Dates, and checkinDay holds the check-in date as
 * dd.MM.yyyy when it parses.
 */
package com.selvevio.android.geltaksi.values;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TransferList {
    public String checkinDay = null;
    public int id, user_id, driver_id, vehicle_id, transferrequest_id;
    public String checkin_at, completed_at;
    public boolean completed, aborted;
    public Date checkinDate, completedDate;
    public double src_lat, src_lon, dest_lat,dest_lon;

    public TransferList(){

    }
    public TransferList(HashMap<String,Object> data){
        id = Integer.valueOf(data.get("id").toString());
        user_id = Integer.valueOf(data.get("user_id").toString());
        driver_id = Integer.valueOf(data.get("driver_id").toString());
        vehicle_id = Integer.valueOf(data.get("vehicle_id").toString());
        transferrequest_id = Integer.valueOf(data.get("transferrequest_id").toString());
        checkin_at = data.get("checkin_at").toString();
        completed_at = data.get("completed_at").toString();
        completed = Integer.valueOf(data.get("is_completed").toString()) == 1;
        aborted = Integer.valueOf(data.get("is_aborted").toString()) == 1;
        // An empty value leaves the field at 0.0, so getSource or getDestination then points at
        // latitude 0, longitude 0.
        if(!data.get("src_lat").toString().equals(""))
        src_lat =  Double.valueOf(data.get("src_lat").toString());
        if(!data.get("src_lon").toString().equals(""))
        src_lon = Double.valueOf(data.get("src_lon").toString());
        if(!data.get("dest_lat").toString().equals(""))
        dest_lat = Double.valueOf(data.get("dest_lat").toString());
        if(!data.get("dest_lon").toString().equals(""))
        dest_lon =  Double.valueOf(data.get("dest_lon").toString());


        checkinDate = dateFromString(checkin_at);
        completedDate = dateFromString(completed_at);
        if (checkinDate != null) {
            checkinDay = stringFromDate(checkinDate,"dd.MM.yyyy");
        }
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    private Date dateFromString(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = df.parse(dateString);
        } catch (ParseException e) {
        }
        return d;
    }

    /**
     * A null date yields an empty string, so getStartTime and getEndTime return an empty string
     * for a timestamp that did not parse.
     */
    private String stringFromDate(Date d, String format){
        SimpleDateFormat newFormat = new SimpleDateFormat(format);
        String datetime = "";
        if(d != null) {
            datetime = newFormat.format(d);
        }
        return datetime;
    }

    public String getStartTime(){
        return stringFromDate(checkinDate,"HH:mm:ss");
    }

    public String getEndTime(){
        return stringFromDate(completedDate,"HH:mm:ss");
    }

    /**
     * The title is empty; geocode on the result can fill it.
     */
    public GeltaksiLocation getSource(){
        return new GeltaksiLocation(new LatLng(src_lat,src_lon),"");
    }
    public GeltaksiLocation getDestination(){
        return new GeltaksiLocation(new LatLng(dest_lat,dest_lon),"");
    }


}
