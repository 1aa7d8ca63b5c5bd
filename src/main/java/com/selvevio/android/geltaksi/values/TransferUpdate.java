package com.selvevio.android.geltaksi.values;

import java.util.HashMap;

/**
 * The state of a running transfer as the server reports it on each poll.
 */
public class TransferUpdate {
    public HashMap<String,Object> data;
    private Transfer transfer;

    public TransferUpdate(HashMap<String,Object> transferObject){
        data = transferObject;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    public void setTransfer(Transfer transfer) {
        this.transfer = transfer;
    }

    /**
     * checkin_at is "" until the driver checks in.
     */
    public boolean isCheckedin(){
        Object checkin = data.get("checkin_at");
        return checkin != null && checkin.toString().length() > 0;
    }

    public boolean isAborted(){
        return isSet("is_aborted");
    }

    public boolean isCompleted(){
        return isSet("is_completed");
    }

    /**
     * True when the flag is 1, given as an Integer or a String.
     */
    private boolean isSet(String key){
        return "1".equals(String.valueOf(data.get(key)));
    }
}
