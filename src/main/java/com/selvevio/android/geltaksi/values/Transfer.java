/*
 * Wraps an accepted transfer's server map, keeping the raw data with its integer id, the request
 * it came from and a Driver built from the nested driver map.
 */
package com.selvevio.android.geltaksi.values;

import java.util.HashMap;

public class Transfer {
    public boolean isClose;
    public HashMap<String,Object> data;
    private int id;
    public TransferRequest transferRequest;
    public Driver driver;

    /**
     * GeltaksiBrain sets this after the first check-in report, so transferCheckin fires only once.
     */
    public boolean alreadyCheckin;

    public Transfer(HashMap<String,Object> transferObject, TransferRequest tr){
        data = transferObject;
        id = Integer.parseInt(data.get("id").toString());
        transferRequest = tr;
        driver = new Driver((HashMap<String, Object>) data.get("driver"));
        alreadyCheckin = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
