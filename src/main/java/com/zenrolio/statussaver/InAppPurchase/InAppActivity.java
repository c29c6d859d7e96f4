/*
 * Shows a purchase screen whose status texts and purchase button follow one boolean flag kept by
 * PurchaseStore. onCreate builds a c_2 with an anonymous callback object, and those callbacks set
 * the flag to true when product "com.zenrolio.whatsdeleted.purchased" arrives through d() or is
 * found in the list from z(); the screen is then refreshed through updateStatus. checkPurchase
 * repeats the same wiring for any Context without touching views and returns whatever flag is
 * stored when it returns. onDestroy calls F() on the c_2 held last, and onActivityResult offers
 * every result to t() first.
 */
package com.zenrolio.statussaver.InAppPurchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h;

import com.zenrolio.statussaver.R;

public class InAppActivity extends AppCompatActivity {
    String TAG="INAPPMA";
    c_2 billingClient;
    PurchaseStore purchaseStore;
    /**
     * Set only in onCreate, so updateStatus and onResume do nothing on an instance whose onCreate
     * never ran, such as one built with new just to call checkPurchase.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        // The store must exist before any callback below can fire, since each callback writes the
        // flag through it.
        purchaseStore=new PurchaseStore(this);
        context=this;
        // overridePendingTransition is called right after onBackPressed, so the fade pair applies
        // to this screen's exit.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // The callback a() reads the billingClient field, and that field is assigned only once
        // this constructor returns.
        billingClient = new c_2(this,"YOUR_LICENSE_KEY",
                new c_2.c_3() {
                    @Override
                    public void c() {
                        Log.d(TAG,"onBillingInitialized");
                        // After logging "onBillingInitialized", c() runs this same object's a(),
                        // so the list from z() is scanned as part of initialization.
                        a();
                    }

                    @Override
                    public void d(String productId, h details) {
                        // Only true is ever written; no callback on this screen writes false, so a
                        // stored true is never revoked here.
                        purchaseStore.setPurchased(true);
                        updateStatus();
                        Log.d(TAG,"onProductPurchased");
                    }

                    @Override
                    public void b(int errorCode, Throwable error) {
                        Log.d(TAG,"onBillingError");
                    }

                    @Override
                    public void a() {
                        // Matches the exact product id string. With no match the stored flag is
                        // left as it was, and updateStatus still runs afterwards either way.
                        for(String product : billingClient.z()){
                            if(product.equals("com.zenrolio.whatsdeleted.purchased")){
                                purchaseStore.setPurchased(true);
                                Log.d(TAG,product);
                            }
                        }
                        Log.d(TAG,"onPurchaseHistoryRestored");
                        updateStatus();
                    }
                });

        // u() is called once, right after construction; from then on all further work happens in
        // the callbacks above.
        billingClient.u();

        findViewById(R.id.btnPurchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity and the same product id that a() looks for, so a completed
                // purchase is recognised by both d() and a().
                billingClient.C(InAppActivity.this ,"com.zenrolio.whatsdeleted.purchased");
            }
        });
    }
    // Returns the stored purchase flag; the billing callbacks update it asynchronously.
    public boolean  checkPurchase(final Context context)
    { purchaseStore=new PurchaseStore(context);
        // Replaces this instance's purchaseStore and billingClient fields. On an activity that
        // already ran onCreate, onDestroy will then call F() only on this newer c_2.
        billingClient = new c_2(context,"YOUR_LICENSE_KEY", new c_2.c_3() {
            @Override
            public void c() {
                a();
            }


            @Override
            public void d(String productId, h details) {
               purchaseStore.setPurchased(true);

            }

            @Override
            public void b(int errorCode, Throwable error) {


            }

            @Override
            public void a() {

                for(String product : billingClient.z()){
                    if(product.equals("com.zenrolio.whatsdeleted.purchased")){
                        purchaseStore.setPurchased(true);
                        Log.d(TAG,product);
                    }
                }
            }
        });
        billingClient.u();
      // Read synchronously right after u(). A true stored by an earlier run is returned at once,
      // but a purchase found by this call's own callbacks only shows up in a later call.
      return purchaseStore.isPurchased();
    }
    private void updateStatus(){
        // Null until onCreate has run, which keeps findViewById from running on an activity that
        // has no layout.
        if(context!=null) {
            if (purchaseStore.isPurchased()) {
                ((TextView) findViewById(R.id.txtpurchasee)).setText("Status: (Yes)");
                ((TextView) findViewById(R.id.txtStatus)).setText("You have ad free version thanks for your choosing our app.");
                // Hiding the button once the flag is true leaves no way to start a second purchase
                // from this screen.
                findViewById(R.id.btnPurchase).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txtpurchasee)).setText("Status: (No)");
                ((TextView) findViewById(R.id.txtStatus)).setText("You have not purchased ad free version.");
                findViewById(R.id.btnPurchase).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            // billingClient is null only when neither onCreate nor checkPurchase assigned it. F()
            // runs before super.onDestroy().
            billingClient.F();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the texts each time the screen returns to the foreground, because the flag may
        // have been written while it was paused.
        if(context!=null)
        {
            updateStatus();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only when t() returns false does the result reach super and the status text get
        // refreshed; results that t() accepts skip both steps.
        if (!billingClient.t(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            updateStatus();
        }
    }

}
