/*
 * Checks the ad-free purchase screen, opened from the main menu, in two states. With no purchase
 * made, it shows No and keeps its buy button. With the product owned beforehand, it shows Yes and
 * hides the button, and the main screen shows no banner. PurchaseStore is read directly to confirm
 * what the screen shows.
 */
package com.zenrolio.statussaver;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolio.statussaver.InAppPurchase.InAppActivity;
import com.zenrolio.statussaver.InAppPurchase.PurchaseStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest extends AppTestSupport {

    /**
     * Product id that the owned case registers before the main screen starts.
     */
    static final String PRODUCT = "com.zenrolio.whatsdeleted.purchased";

    /** Opens the purchase screen from the main screen's menu, as a user does. */
    private InAppActivity open(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.remove_ads));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InAppActivity.class, intent).setup().get();
    }

    private static String status(InAppActivity inApp) {
        return ((TextView) inApp.findViewById(R.id.txtpurchasee)).getText().toString();
    }

    @Test
    public void unpaidPurchaseFailsAndStatusStaysNo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InAppActivity inApp = open(main);
        assertEquals("Status: (No)", status(inApp));

        inApp.findViewById(R.id.btnPurchase).performClick();
        // After settling, the attempt must have failed: the status and the button stay as they
        // were, and nothing is stored as purchased.
        settle();
        assertEquals("Status: (No)", status(inApp));
        assertEquals(View.VISIBLE, inApp.findViewById(R.id.btnPurchase).getVisibility());
        assertFalse(new PurchaseStore(app).isPurchased());
        inApp.findViewById(R.id.btnBack).performClick();
        assertTrue(inApp.isFinishing());
    }

    @Test
    public void ownedProductRemovesTheBannerAndShowsYes() throws Exception {
        c.b.a.a.a.c_2.markOwned(app, PRODUCT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted and background work finish, so the container is read in its final state:
        // empty and gone.
        settle();
        assertTrue(new PurchaseStore(app).isPurchased());
        RelativeLayout container = main.findViewById(R.id.adviewContainer);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        InAppActivity inApp = open(main);
        assertEquals("Status: (Yes)", status(inApp));
        assertEquals(View.GONE, inApp.findViewById(R.id.btnPurchase).getVisibility());
    }
}
