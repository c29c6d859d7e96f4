/*
 * Shows banner and interstitial ads unless the stored purchase flag is true. Each entry point
 * builds a throwaway InAppActivity only to call checkPurchase(context), which returns the flag
 * PurchaseStore holds at that moment. The constructor creates bannerView (an e) and interstitial
 * (an f) only when no purchase is found. loadBanner sizes the banner to the screen width in dp and
 * adds it to adContainer when k() fires. showInterstitial calls e() only when a() reports true.
 */
package com.zenrolio.statussaver.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.n;
import com.google.android.gms.ads.u.d_2;
import com.google.android.gms.ads.u.e;
import com.google.android.gms.ads.u.f;
import com.zenrolio.statussaver.InAppPurchase.InAppActivity;
import com.zenrolio.statussaver.R;

public class AdManager {

    private RelativeLayout adContainer;
    private Context context;
    private e bannerView;
    private f interstitial;
    private WindowManager windowManager;

    public AdManager(Context context, WindowManager windowManager, RelativeLayout adContainer) {
        this.context = context;
        this.windowManager = windowManager;
        this.adContainer = adContainer;
        InAppActivity inAppActivity=new InAppActivity();

        // The purchase check runs once here. If it reads true, bannerView and interstitial both
        // stay null for the life of this object.
        if(!inAppActivity.checkPurchase(this.context))
        {
            // n.a(context) is called once per AdManager, before the e and f objects are created.
            n.a(context);
            bannerView = new e(this.context);
            bannerView.setAdUnitId(this.context.getString(R.string.status_banner));
            loadInterstitial();
        }

    }

    private com.google.android.gms.ads.AdSize getAdSize() {

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Physical width divided by density gives a width in dp. For example, 1080 px at density
        // 2.75 is 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);


        return com.google.android.gms.ads.AdSize.a(this.context, adWidth);

    }


    /**
     * Load an instance of interstitial ad.
     */
    public void loadInterstitial() {

        interstitial = new f(context);
        interstitial.d(context.getResources().getString(R.string.status_fullpage));

        // A new d_2 is built through its nested a builder and handed to b() straight away.
        d_2 adRequest = new d_2.a().a();
        interstitial.b(adRequest);

        interstitial.c(new AdListener() {
            @Override
            public void f() {
                // Each f() callback passes a fresh d_2 to b() on the same f object rather than
                // creating a new one.
                interstitial.b(new d_2.a().a());
                super.f();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void k() {
                super.k();
            }
        });

    }

    /**
     * Load an instance of banner ad.
     */
    public void loadBanner() {

        InAppActivity inAppActivity=new InAppActivity();
        // The flag is checked again. This branch relies on bannerView having been built in the
        // constructor, which only happened if that earlier check also read false.
        if(!inAppActivity.checkPurchase(this.context)) {
            d_2 adRequest = new d_2.a().a();
            com.google.android.gms.ads.AdSize adSize = getAdSize();
            // Passes the screen-width size from getAdSize together with AdSize.g.
            bannerView.setAdSizes(adSize, com.google.android.gms.ads.AdSize.g);
            bannerView.a(adRequest);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void k() {

                    // A refreshed banner reports loaded again while it is already in the container.
                    if (bannerView.getParent() == null) adContainer.addView(bannerView);
                    // The container becomes visible only from k(), never directly from loadBanner.
                    adContainer.setVisibility(View.VISIBLE);

                    super.k();
                }
            });
        }
    }

    /**
     * Shows the interstitial ad if the app is not purchased and the ad is ready.
     */
    public void showInterstitial() {
         // Any exception from the purchase check or from showing is caught and logged under
         // "ADS_ERROR", so a failure here never reaches the caller.
         try {
             InAppActivity inAppActivity = new InAppActivity();
             if (!inAppActivity.checkPurchase(context)) {
           // interstitial is null when the constructor found a purchase. a() must return true
           // before e() is called.
           if (interstitial != null && interstitial.a()) {

                    interstitial.e();

                        }
                    }
        }catch (Exception e){
               Log.d("ADS_ERROR",e.getMessage());
           }

    }
}
