/*
 * Hosts the main screen: a ViewPager of three tabs, a banner loaded into the ad container, and an
 * options menu. onCreate wires the pager to TabsAdapter and builds the AdManager. The menu later
 * uses that AdManager to show an interstitial before opening the saved screen. Both handled menu
 * items end with the same fade transition, and any other item goes to the superclass.
 */
package com.zenrolio.statussaver;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrolio.statussaver.InAppPurchase.InAppActivity;
import com.zenrolio.statussaver.ads.AdManager;
import com.zenrolio.statussaver.fragments.SavedFilesFragment;
import com.zenrolio.statussaver.fragments.StatusFragment;
import com.zenrolio.statussaver.fragments.StatusesFragment;

/**
 * Main screen: the Images, Videos and Saved tabs, the banner, and a menu that opens the saved
 * screen and the ad-free purchase.
 */
public class MainActivity extends AppCompatActivity {

    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        adManager = new AdManager(this, this.getWindowManager(), findViewById(R.id.adviewContainer));
        adManager.loadBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saved) {
            adManager.showInterstitial();
            startActivity(new Intent(this, SavedStatusActivity.class));
        } else if (item.getItemId() == R.id.remove_ads) {
            startActivity(new Intent(this, InAppActivity.class));
        } else {
            // Unhandled items return here early, so the fade transition below follows only the two
            // screens this method starts.
            return super.onOptionsItemSelected(item);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return true;
    }

    /**
     * Built with the FragmentManager alone, so the pager still calls setUserVisibleHint, on which
     * the fragments close their selection mode.
     */
    static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The titles also set the tab count, since getCount returns their length; a fourth tab
         * needs a title here and a case in getItem.
         */
        final String[] titles = {"Images", "Videos", "Saved"};

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the images tab and 1 the videos tab; any other position, in practice
            // 2, falls to the saved files tab.
            switch (position) {
                case 0:
                    return new StatusesFragment();
                case 1:
                    return new StatusFragment();
                default:
                    return new SavedFilesFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws for positions outside 0 to 2; the pager asks only for positions below
            // getCount.
            return titles[position];
        }
    }
}
