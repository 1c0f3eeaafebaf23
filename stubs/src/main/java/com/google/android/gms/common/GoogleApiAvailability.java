// Stand-in for Google Play services (com.google.android.gms.common): only what the app calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-in map needs no Google service, so it is always available.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
