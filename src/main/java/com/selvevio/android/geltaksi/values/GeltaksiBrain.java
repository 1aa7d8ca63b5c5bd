/*
 * Drives the rider side of a taxi call through Handler loops and server calls, holding the current
 * TransferRequest and Transfer as shared state and reporting each step to one GeltaksiListener.
 * callATaxiAround, or getPending for a request still open on the server, stores a request, tells
 * the listener and starts a 10 s poll whose ticks only prompt the listener to check it.
 * checkTransferRequest turns an accepted request into a Transfer, stops that poll and starts a
 * second 10 s poll for checkTransfer. Abort, completion or decline clears both fields. Separate
 * loops prompt for nearby drivers every 20 s and push the device position every 3 s.
 */
package com.selvevio.android.geltaksi.values;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cf.api.ApiManager;
import cf.api.JsonAdapter;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.MyApplication;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeltaksiBrain {

    /**
     * Filled lazily by getInstance on its first call.
     */
    private static GeltaksiBrain instance = null;
    /**
     * Set when a call is created or recovered and cleared on cancel, decline, abort or completion;
     * acceptance leaves it set, so it stays non-null while a transfer is active.
     */
    public TransferRequest transferRequest = null;
    /**
     * Non-null only from an accepted request until abort, completion or decline;
     * hasAnActiveTransfer reads it.
     */
    public Transfer transfer = null;
    /**
     * Most callbacks below call it without a null check, so it has to be set before any request is
     * made.
     */
    private GeltaksiListener listener;
    /**
     * Each handler is created on its start path and bound to the calling thread's Looper; the
     * polling and expiry handlers stay null until then, and taxiDriverHandler goes back to null on
     * stop.
     */
    Handler taxiDriverHandler, transferPollingHandler, transferRequestPollingHandler, transferRequestExpirationHandler;
    /**
     * Milliseconds between prompts to look for nearby drivers.
     */
    private int taxiDriverHandlerInterval = 20000;
    /**
     * Milliseconds between polls; the transfer poll reuses this value as well.
     */
    private int transferRequestPollingHandlerInterval = 10000;
    /**
     * Reschedules itself on every run, so the loop goes on until its callback is removed; a tick
     * without a listener is skipped but still rescheduled.
     */
    Runnable taxiDriverRunnable = new Runnable() {
        @Override
        public void run() {
            if(listener != null){
                listener.shouldFindDriversAround();
            }
            taxiDriverHandler.postDelayed(this,taxiDriverHandlerInterval);
        }
    };

    /**
     * Any exception from reading the coordinate is printed and that tick is skipped; no method in
     * this class removes this callback.
     */
    Runnable trackingRunnable = new Runnable() {
        @Override
        public void run() {
            LatLng latlng = null;
            try {
                latlng = MyApplication.currentCoordinate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(latlng != null && listener != null) {
                listener.locationUpdated(latlng);
            }
            trackingHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Prompts a check only while a request exists, but keeps rescheduling itself even when
     * transferRequest is null, until stopPollingTransferRequest removes it.
     */
    Runnable transferRequestRunnable = new Runnable() {
        @Override
        public void run() {

            if(listener != null && transferRequest != null){
                listener.shouldCheckTransferRequest(transferRequest);
            }
            transferRequestPollingHandler.postDelayed(this,transferRequestPollingHandlerInterval);
        }
    };

    /**
     * Passes whatever the transfer field holds at that moment; the abort and completion paths
     * remove this callback when they clear it.
     */
    Runnable transferRunnable = new Runnable() {
        @Override
        public void run() {
            if(listener != null){
                listener.shouldCheckTransfer(transfer);
            }
            transferPollingHandler.postDelayed(this,transferRequestPollingHandlerInterval);
        }
    };

    /**
     * Runs once when the 30 s expiry window set by startTransferRequestTimer ends.
     */
    Runnable requestExpireRunnable = new Runnable() {
        @Override
        public void run() {
            abortRequestByExpiration();
        }
    };

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor posts to it; it binds to the Looper of the thread that builds the instance.
     */
    Handler trackingHandler = new Handler();

    /**
     * The first location tick comes after 1 s, and trackingRunnable repeats every 3 s after that.
     */
    public GeltaksiBrain(){
        trackingHandler.postDelayed(trackingRunnable, 1000);
    }

    public void setListener(GeltaksiListener listener) {
        this.listener = listener;
    }

    public static GeltaksiBrain getInstance(){
        if(null == instance){
            instance = new GeltaksiBrain();
        }
        return instance;
    }

    /**
     * Ignores the context and always reports READY.
     */
    public AppState getApplicationState(Context c){
        return AppState.READY;
    }

    /**
     * Cancels any pending expiry first, so a second call restarts the 30 s window instead of
     * leaving two expiries queued.
     */
    public void startTransferRequestTimer(){
        stopTransferRequestTimer();
        transferRequestExpirationHandler = new Handler();
        int delayMS = 30000;
        transferRequestExpirationHandler.postDelayed(requestExpireRunnable, delayMS);
    }

    public void stopTransferRequestTimer(){
        if(transferRequestExpirationHandler != null){
            transferRequestExpirationHandler.removeCallbacks(requestExpireRunnable);
        }
    }

    /**
     * Neither contacts the server nor clears state; it only notifies the listener, and only if a
     * request is still held.
     */
    private void abortRequestByExpiration(){
        if(transferRequest != null) {
            listener.taxiCallingExpired();
        }
    }

    /**
     * The argument is ignored; the queued request-poll callback is removed from the shared
     * handler.
     */
    public void stopPollingTransferRequest(TransferRequest transferRequest){
        if(transferRequestPollingHandler != null){
            transferRequestPollingHandler.removeCallbacks(transferRequestRunnable);
        }
    }

    /**
     * Also ignores its argument and relies on transferPollingHandler having been created when a
     * request was accepted.
     */
    public void stopPollingTransfer(Transfer transfer) {
        transferPollingHandler.removeCallbacks(transferRunnable);
    }

    /**
     * The null check keeps a second call from starting a parallel loop; the first prompt comes
     * after 5 s, then one every 20 s.
     */
    public void startUpdatingTaxiDriversAround(){

        if(taxiDriverHandler == null) {
            taxiDriverHandler = new Handler();
            taxiDriverHandler.postDelayed(taxiDriverRunnable, 5000);
        }
    }

    /**
     * Stopping drops the handler, so a later start call starts the loop again.
     */
    public void stopUpdatingTaxiDriversAround(){

        taxiDriverHandler.removeCallbacks(taxiDriverRunnable);
        taxiDriverHandler = null;
    }

    public boolean hasAnActiveTransfer(){
        return transfer != null;
    }

    /**
     * Recovers a request left open on the server, only for a logged-in user. The listener is told
     * and polling begins only after the request's places have been built.
     */
    public void getPending(final Activity parent) {
        if(LocalData.isUserLogged(parent)){
            HashMap<String,Object> params = new HashMap<>();
            params.put("uid", "" + LocalData.getUserId(parent));

            WebManager api = new WebManager(parent);
            JsonAdapter jsonAdapter = new JsonAdapter() {
                @Override
                public void onResponse(JSONObject obj) {
                    HashMap<String, Object> o = ApiManager.convertJsonObjectToHashmap(obj);
                    HashMap<String, Object> req = null;
                    if (o.get("request") != null) {
                        req = (HashMap<String, Object>) o.get("request");
                    }
                    // Checked after the top-level request, so when a response has both keys the
                    // transfer's nested request wins.
                    if (o.get("transfer") != null) {
                        req = (HashMap<String, Object>) ((HashMap<String, Object>)o.get("transfer")).get("transferRequest");
                    }
                    // Nothing is pending when neither key is present.
                    if (req == null) {
                        return;
                    }
                    transferRequest = new TransferRequest(req);
                    transferRequest.setOnPlaceCreateListener(new TransferRequest.OnPlacesCreateListener() {
                        @Override
                        public void placesCreated() {
                            listener.taxiCalled(transferRequest);
                            transferRequestPollingHandler = new Handler();
                            // Posted with no delay, so the first check runs at once, unlike
                            // callATaxiAround, which waits one interval; no expiry timer starts on
                            // this path.
                            transferRequestPollingHandler.post(transferRequestRunnable);
                        }
                    });
                    transferRequest.createPlaces(parent);
                }

            };
            api.setJsonListener(jsonAdapter);
            api.getPending(params);
        }
    }

    /**
     * Asks for vehicles within a fixed radius of 5000 around center, only for a logged-in user;
     * only the array response is used, and errors stay silent because shouldDisplayError is off
     * and onError is empty.
     */
    public void getDriversAround(final Activity parent, LatLng center) {

        int radius = 5000;
        if(LocalData.isUserLogged(parent)){
            HashMap<String,Object> params = new HashMap<>();
            params.put("uid",""+LocalData.getUserId(parent));
            params.put("lat", center.latitude);
            params.put("lon", center.longitude);
            params.put("radius", radius);
            WebManager api = new WebManager(parent);
            api.setJsonListener(new ApiManager.JsonListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onResponse(JSONArray arr) {
                    ArrayList<HashMap<String,Object>> vehicles = ApiManager.convertJsonArrayToArrayListHashMap(arr);
                    listener.foundDriversAround(vehicles);
                }

                @Override
                public void onResponse(JSONObject obj) {

                }

                @Override
                public void onError(String err) {

                }
            });
            api.shouldDisplayError = false;
            api.getVehicles(params);
        }
    }
    /**
     * Returns true as soon as the request is sent, which happens only for a logged-in user; the
     * outcome arrives later through the listener. Destination coordinates are added only when the
     * route has shouldDrawRoute set.
     */
    public boolean callATaxiAround(final TransferRoute tr,final Activity parent) {

        boolean requestSent = false;
        int radius = 5000;
        if(LocalData.isUserLogged(parent)){
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", "" + LocalData.getUserId(parent));
            params.put("src_lat", tr.source.getLatitude());
            params.put("src_lon",tr.source.getLongitude());
            params.put("radius", radius);
            if (tr.shouldDrawRoute){
                params.put("dest_lat", tr.destination.getLatitude());
                params.put("dest_lon",tr.destination.getLongitude());
            }
            WebManager api = new WebManager(parent);
            api.shouldDisplayError = false;
            api.setJsonListener(new ApiManager.JsonListener() {
                @Override
                public void onSuccess() {
                    System.out.println("onSuccess: ");
                }

                @Override
                public void onResponse(JSONArray arr) {

                }

                // Stores and announces the new request, starts polling after one 10 s interval and
                // opens the 30 s expiry window; an error reports noTaxiFound for the route's
                // source instead.
                @Override
                public void onResponse(JSONObject obj) {
                    HashMap<String, Object> o = ApiManager.convertJsonObjectToHashmap(obj);
                    transferRequest = new TransferRequest(o,tr);
                    listener.taxiCalled(transferRequest);
                    transferRequestPollingHandler = new Handler();
                    transferRequestPollingHandler.postDelayed(transferRequestRunnable,transferRequestPollingHandlerInterval);
                    startTransferRequestTimer();
                }

                @Override
                public void onError(String err) {
                    listener.noTaxiFound(tr.source);
                }
            });
            api.startTransferRequest(params);
            requestSent = true;
        }
        return requestSent;
    }

    /**
     * Sent without a login check. Local state changes only on success: the expiry timer and
     * request polling stop and the field is cleared after the listener receives the expired flag.
     * On error the message is printed and everything keeps running.
     */
    public void cancelTransferRequest(final TransferRequest tr,final Activity parent,final boolean expired) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid",LocalData.getUserId(parent));
        params.put("tid",tr.id);
        WebManager api = new WebManager(parent);
        api.setJsonListener(new ApiManager.JsonListener() {
            @Override
            public void onSuccess() {

                stopTransferRequestTimer();
                listener.taxiCallingCancelled(expired);
                stopPollingTransferRequest(tr);
                transferRequest = null;
            }

            @Override
            public void onResponse(JSONArray arr) {

            }

            @Override
            public void onResponse(JSONObject obj) {

            }

            @Override
            public void onError(String err) {
                System.out.println("Error: " + err);
            }
        });
        api.cancelTransferRequest(params);
    }

    /**
     * is_processed is parsed as an integer and only 1 counts as accepted; any other value leaves
     * polling running for the next tick.
     */
    public void checkTransferRequest(final TransferRequest tr,Activity parent) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid",LocalData.getUserId(parent));
        params.put("tid",tr.id);
        WebManager api = new WebManager(parent);
        api.setJsonListener(new ApiManager.JsonListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onResponse(JSONArray arr) {

            }

            @Override
            public void onResponse(JSONObject obj) {
                System.out.println("Checked: " + obj);
                HashMap<String,Object> o = ApiManager.convertJsonObjectToHashmap(obj);
                boolean is_processed = Integer.parseInt(o.get("is_processed").toString()) == 1;
                if(is_processed){//a taxi accepted the request
                    HashMap<String,Object> transferObject = (HashMap<String, Object>) o.get("transfer");
                    // Request polling stops before the Transfer is built, and transfer polling
                    // starts one interval after the listener hears of the acceptance.
                    stopPollingTransferRequest(tr);
                    Transfer acceptedTransfer = new Transfer(transferObject,tr);
                    transfer = acceptedTransfer;
                    listener.taxiAcceptedTransferRequest(acceptedTransfer);
                    transferPollingHandler = new Handler();
                    transferPollingHandler.postDelayed(transferRunnable,transferRequestPollingHandlerInterval);
                }
            }

            @Override
            public void onError(String err) {

            }
        });
        api.checkTransferRequest(params);
    }

    /**
     * Only onSuccess is overridden: on success polling stops and both fields are cleared before
     * transferAbortedByUser fires.
     */
    public void declineTransfer(final Transfer transfer,final Activity parent) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid", LocalData.getUserId(parent));
        params.put("tid",transfer.getId());
        WebManager api = new WebManager(parent);
        JsonAdapter jsonAdapter = new JsonAdapter() {

            @Override
            public void onSuccess() {
                stopPollingTransfer(transfer);
                // The explicit outer reference is needed because the parameter named transfer
                // shadows the field.
                GeltaksiBrain.this.transfer = null;
                transferRequest = null;
                listener.transferAbortedByUser();
            }
        };
        api.setJsonListener(jsonAdapter);
        api.declineTransfer(params);
    }

    /**
     * Each response first goes to transferUpdated; the check-in, aborted and completed checks that
     * follow are independent, and the last two each stop polling and clear both fields.
     */
    public void checkTransfer(final Transfer transfer, Activity parent) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("uid",LocalData.getUserId(parent));
        params.put("tid",transfer.getId());
        WebManager api = new WebManager(parent);
        api.setJsonListener(new ApiManager.JsonListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onResponse(JSONArray arr) {

            }

            @Override
            public void onResponse(JSONObject obj) {
                HashMap<String ,Object> o = ApiManager.convertJsonObjectToHashmap(obj);
                TransferUpdate transferUpdate = new TransferUpdate(o);
                transferUpdate.setTransfer(transfer);
                listener.transferUpdated(transferUpdate);
                // alreadyCheckin makes transferCheckin fire once per Transfer, even if later polls
                // keep reporting a check-in.
                if(transferUpdate.isCheckedin() && !transfer.alreadyCheckin){
                    listener.transferCheckin();
                    transfer.alreadyCheckin = true;
                }
                if(transferUpdate.isAborted()){
                    stopPollingTransfer(transfer);
                    listener.transferAborted();
                    GeltaksiBrain.this.transfer = null;
                    transferRequest = null;
                }
                if(transferUpdate.isCompleted()){
                    stopPollingTransfer(transfer);
                    listener.transferCompleted(transfer);
                    GeltaksiBrain.this.transfer = null;
                    transferRequest = null;
                }
            }

            @Override
            public void onError(String err) {

            }
        });
        api.checkTransfer(params);
    }


    /**
     * Receives results and prompts from the brain; the should... methods carry no result and are
     * the ticks of the polling loops.
     */
    public interface GeltaksiListener {
        void foundDriversAround(ArrayList<HashMap<String,Object>> vehicles);
        void shouldFindDriversAround();
        void locationUpdated(LatLng location);

        void noTaxiFound(GeltaksiLocation location);
        void taxiCalled(TransferRequest tr);
        void taxiCallingCancelled(boolean expired);
        void taxiCallingExpired();
        void shouldCheckTransferRequest(TransferRequest tr);
        void shouldCheckTransfer(Transfer transfer);
        void taxiAcceptedTransferRequest(Transfer transfer);
        void transferCheckin();
        void transferAborted();
        void transferCompleted(Transfer transfer);
        void transferUpdated(TransferUpdate transferUpdate);
        void transferAbortedByUser();
    }
}
