package com.selvevio.android.geltaksi.values;

/**
 * Two map states, TRACKING and USERMOVED, with no attached data.
 */
public enum MapState {
    TRACKING, USERMOVED
}
