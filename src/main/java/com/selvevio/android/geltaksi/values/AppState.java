/*
 * States the app is saved in, stored by ordinal in LocalData.
 */
package com.selvevio.android.geltaksi.values;

public enum  AppState {
    READY,
    TRANSFER_REQUESTED,
    TRANSFER_ACCEPTED,
    TRANSFER_FINISHED
}
