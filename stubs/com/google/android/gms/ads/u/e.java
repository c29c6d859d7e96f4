/*
 * Shows the ad unit id as centred text. A load fetches nothing; it posts k() to the main looper,
 * which reaches whichever listener is set when the post runs.
 */
package com.google.android.gms.ads.u;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ads SDK's banner view: a plain view that says it is an ad. It fetches nothing;
 * a load reports loaded to the listener that is set by then, once the caller's turn on the main
 * looper is over.
 */
public class e extends TextView {

    private AdListener listener;

    public e(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 243, 196));
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        setText("Ad (" + adUnitId + ")");
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.k();
            }
        });
    }
}
