/*
 * Every callback here does nothing.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener, under the names that ads.AdManager calls. The ads SDK is
 * not rebuilt here: see README.
 */
public abstract class AdListener {

    /** The ad was closed. */
    public void f() {
    }

    /** The ad was loaded. */
    public void k() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
