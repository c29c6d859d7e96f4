/*
 * Tests the separate saved screen, opened from the main menu. Its title counts the saved files,
 * Show all opens the viewer over them, and a menu item launches the com.whatsapp launcher
 * activity. Home finishes the screen, and destroying it removes its update receiver. A second test
 * deletes a selection and expects the title to follow. The controller is kept so a test can
 * destroy the activity itself.
 */
package com.zenrolio.statussaver;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedStatusActivityTest extends AppTestSupport {

    ActivityController<SavedStatusActivity> controller;

    /** Opens the saved screen from the main screen's menu, as a user does. */
    private SavedStatusActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.saved));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Confirms the menu item starts this screen before building the screen from that very
        // intent.
        assertEquals(SavedStatusActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SavedStatusActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    @Test
    public void savedScreenCountsShowsAllOpensWhatsAppAndGoesBack() throws Exception {
        put(storage.wdStatusDir, "x.jpg", 10);
        File newest = put(storage.wdStatusDir, "y.mp4", 5);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // A launcher activity of the com.whatsapp package is registered so that the set_refresh
        // item has something to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        SavedStatusActivity saved = open();

        assertEquals("Saved (2)", saved.getTitle().toString());
        saved.findViewById(R.id.btnShowAll).performClick();
        // Show all opens the viewer at position 0 over both files, newest first, so y.mp4 is the
        // file on screen.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // currentFile is static, so it reads the viewer just built.
        assertEquals(newest, ImageViewerActivity.currentFile());

        assertTrue(shadowOf(saved).clickMenuItem(R.id.set_refresh));
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        shadowOf(saved).clickMenuItem(android.R.id.home);
        assertTrue(saved.isFinishing());

        Intent update = new Intent("com.zenrolio.statussaver.update");
        // Counted before destroy, so other registered receivers do not matter; exactly one must
        // go.
        int receivers = shadowOf(app).getReceiversForIntent(update).size();
        controller.destroy();
        assertEquals(receivers - 1, shadowOf(app).getReceiversForIntent(update).size());
    }

    @Test
    public void deleteActionRemovesTheSelectionAndRetitles() throws Exception {
        File older = put(storage.wdStatusDir, "x.jpg", 10);
        File newer = put(storage.wdStatusDir, "y.jpg", 5);
        SavedStatusActivity saved = open();
        GridView grid = saved.findViewById(R.id.gridview_f);

        // Position 1 is x.jpg, the older file.
        act(select(grid, 1), R.id.delete);
        answerDialog("Confirm", DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The title's count follows the deletion, going from 2 to 1.
        assertEquals("Saved (1)", saved.getTitle().toString());
    }
}
