/*
 * Opens the viewer from the saved screen's grid, then uses the page on screen to check that it
 * plays the video and that a tap hides and shows the control bar. The tap helper sends a down and
 * an up at one point, 50 ms apart.
 */
package com.zenrolio.statussaver;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest extends AppTestSupport {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The up comes 50 ms after the down at the same point (5, 5), so the view sees a short tap
        // rather than a move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void viewerOpensAtTheTappedFilePlaysVideosAndTapTogglesControls() throws Exception {
        put(storage.wdStatusDir, "photo.jpg", 10);
        File clip = put(storage.wdStatusDir, "clip.mp4", 5);
        SavedStatusActivity saved = Robolectric.buildActivity(SavedStatusActivity.class).setup().get();
        settle();
        GridView grid = saved.findViewById(R.id.gridview_f);
        // clip.mp4 is at position 0 because it is the newer of the two, and the viewer must open
        // on it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();

        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        ViewGroup page = null;
        // The pager keeps neighbouring pages as children too, so the page with a visible play
        // button is searched for; only the video's page shows one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE) page = (ViewGroup) child;
        }
        page.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(clip), play.getData());

        tap(page.findViewById(R.id.imageView));
        // hideLayout is the static field set in onCreate, so a tap on the page's image reaches it
        // through the adapter.
        assertEquals(View.INVISIBLE, ImageViewerActivity.hideLayout.getVisibility());
        tap(page.findViewById(R.id.imageView));
        assertEquals(View.VISIBLE, ImageViewerActivity.hideLayout.getVisibility());
    }
}
