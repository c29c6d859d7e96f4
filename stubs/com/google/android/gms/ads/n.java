/*
 * Initialisation does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's entry point. The stand-in serves its ads locally, so there is nothing
 * to initialise.
 */
public class n {

    public static void a(Context context) {
    }
}
