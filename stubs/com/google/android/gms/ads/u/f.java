/*
 * Fetches nothing. A load posts loaded=true and k(), and show clears loaded and posts f(), so a()
 * stays false until the posted load runs.
 */
package com.google.android.gms.ads.u;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the ads SDK's interstitial. It fetches nothing: a load reports loaded, and showing
 * it reports closed at once, each after the caller's turn on the main looper.
 */
public class f {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public f(Context context) {
    }

    /** Sets the ad unit id. */
    public void d(String adUnitId) {
    }

    /** Sets the listener. */
    public void c(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the request. */
    public void b(d_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.k();
            }
        });
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void e() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.f();
            }
        });
    }
}
