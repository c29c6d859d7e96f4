/*
 * Every size is an empty object; arguments are ignored.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner size. The stand-in's banner takes the size of its text, so a
 * size carries nothing.
 */
public class AdSize {

    /** The standard banner. */
    public static final AdSize g = new AdSize();

    /** A banner as wide as the given width in dp. */
    public static AdSize a(Context context, int width) {
        return new AdSize();
    }
}
