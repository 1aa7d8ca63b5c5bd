package com.selvevio.android.geltaksi.values;

/**
 * Pickup and optional destination of a taxi call.
 */
public class TransferRoute {
    public GeltaksiLocation source;
    public GeltaksiLocation destination;
    /**
     * True when there is a destination to draw a route to.
     */
    public boolean shouldDrawRoute;

    public TransferRoute(GeltaksiLocation source, GeltaksiLocation destination){
        this.source = source;
        this.destination = destination;
        shouldDrawRoute = destination != null;
    }
}
