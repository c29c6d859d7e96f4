/*
 * Billing calls answer locally: ownership comes only from a shared-preferences entry set by
 * markOwned, and a purchase always reports error code 3.
 */
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the billing client, under the names that InAppPurchase.InAppActivity calls. It
 * reaches no store and answers unpaid: it owns no product unless a test marks one with markOwned,
 * and a purchase reports a billing error.
 */
public class c_2 {

    /** The billing service is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final String OWNED = "owned";

    /** Callbacks of the billing client. */
    public interface c_3 {
        /** Billing is initialised. */
        void c();

        /** A product was purchased. */
        void d(String productId, h details);

        /** Billing failed. */
        void b(int errorCode, Throwable error);

        /** The purchase history was restored. */
        void a();
    }

    private final Context context;
    private final c_3 handler;

    public c_2(Context context, String licenseKey, c_3 handler) {
        this.context = context;
        this.handler = handler;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** For tests only: marks a product as owned. */
    public static void markOwned(Context context, String productId) {
        store(context).edit().putString(OWNED, productId).apply();
    }

    /** Initialises billing. */
    public void u() {
        handler.c();
    }

    /** The ids of the owned products. */
    public List<String> z() {
        String owned = store(context).getString(OWNED, null);
        return owned == null ? new ArrayList<String>() : Collections.singletonList(owned);
    }

    /** Starts a purchase, which the stand-in can't complete. */
    public void C(Activity activity, String productId) {
        handler.b(BILLING_UNAVAILABLE, null);
    }

    /** Handles an activity result; none is the stand-in's own. */
    public boolean t(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the client. */
    public void F() {
    }
}
