/*
 * Exercises the main screen's three tabs the way a user would: listing and order, pull to refresh,
 * saving, deleting, sharing and forwarding, the update broadcast and the banner. Each test writes
 * files with chosen ages, starts MainActivity and settles before reading the grids. tab finds a
 * tab's fragment by the tag FragmentPagerAdapter gives it, so a tab can be read only once the
 * pager has created it. The pager keeps the current tab's neighbours, which is why the saved tab
 * exists after showTab(VIDEOS).
 */
package com.zenrolio.statussaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.u.d_2;
import com.google.android.gms.ads.u.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Positions of the tabs in the pager, matching TabsAdapter.getItem.
     */
    static final int IMAGES = 0, VIDEOS = 1, SAVED = 2;
    MainActivity main;

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private void showTab(int tab) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
        settle();
    }

    private View tab(int tab) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    private GridView grid(int tab) {
        return tab(tab).findViewById(R.id.gridview_f);
    }

    private File item(int tab, int position) {
        // The grid's items are File objects, so the adapter's item is cast directly.
        return (File) grid(tab).getItemAtPosition(position);
    }

    @Test
    public void imagesTabListsImagesNewestFirstAndTapOpensViewerThere() throws Exception {
        put(storage.statusDir, "old.jpg", 20);
        // An upper-case extension and an age of 10 against 20: the images tab must match
        // extensions in any case, put new.PNG first and leave clip.mp4 out.
        put(storage.statusDir, "new.PNG", 10);
        put(storage.statusDir, "clip.mp4", 5);
        start();

        assertEquals(2, grid(IMAGES).getCount());
        assertEquals("new.PNG", item(IMAGES, 0).getName());
        assertEquals(View.GONE, tab(IMAGES).findViewById(R.id.txtNotify).getVisibility());
        // Clicking position 1 must open the viewer at 1, which shows the position survives the
        // intent.
        grid(IMAGES).performItemClick(grid(IMAGES).getChildAt(1), 1, 1);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void emptyTabShowsNoticeUntilPullToRefreshFindsFiles() throws Exception {
        start();
        assertEquals(View.VISIBLE, tab(IMAGES).findViewById(R.id.txtNotify).getVisibility());

        put(storage.statusDir, "a.jpg", 0);
        SwipeRefreshLayout refresh = tab(IMAGES).findViewById(R.id.sw);
        // The refresh listener is private in SwipeRefreshLayout, so it is taken by reflection and
        // called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        settle();
        assertEquals(1, grid(IMAGES).getCount());
        assertEquals(View.GONE, tab(IMAGES).findViewById(R.id.txtNotify).getVisibility());
    }

    @Test
    public void videosTabListsVideosOfTheScopedFolderWithVideoIcon() throws Exception {
        // The videos tab reads scopedStatusDir, not statusDir, and keeps only the video.
        put(storage.scopedStatusDir, "clip.mp4", 10);
        put(storage.scopedStatusDir, "photo.jpg", 5);
        start();

        assertEquals(1, grid(VIDEOS).getCount());
        assertEquals("clip.mp4", item(VIDEOS, 0).getName());
        assertEquals(View.VISIBLE, grid(VIDEOS).getChildAt(0).findViewById(R.id.videoIcon).getVisibility());
    }

    @Test
    public void saveButtonCopiesIntoWDStatusAndTheBroadcastReloadsTheSavedTab() throws Exception {
        File status = put(storage.statusDir, "a.jpg", 0);
        storage.wdStatusDir.mkdirs();
        start();
        // Showing the videos tab makes the pager create the saved tab beside it, so that tab's
        // grid can be read and its reload seen.
        showTab(VIDEOS);
        // Empty before the save, so the count at the end proves the reload.
        assertEquals(0, grid(SAVED).getCount());

        clickItemButton(grid(IMAGES), 0, R.id.btnDownload);
        answerDialog("Confirm", DialogInterface.BUTTON_POSITIVE);
        File saved = new File(storage.wdStatusDir, "a.jpg");
        // Waits for the copy to reach full length without running the main looper; settle then
        // lets the broadcast reload the saved tab.
        awaitInBackground(() -> saved.length() == status.length());
        settle();
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(1, grid(SAVED).getCount());
    }

    @Test
    public void downloadActionCopiesEverySelectedFile() throws Exception {
        put(storage.statusDir, "a.jpg", 10);
        put(storage.statusDir, "b.jpg", 5);
        storage.wdStatusDir.mkdirs();
        start();

        // Checking one item opens the selection mode, and select_all then takes in both files.
        ActionMode mode = select(grid(IMAGES), 0);
        act(mode, R.id.select_all);
        act(mode, R.id.download);
        answerDialog("Confirm", DialogInterface.BUTTON_POSITIVE);
        awaitInBackground(() -> new File(storage.wdStatusDir, "a.jpg").exists() && new File(storage.wdStatusDir, "b.jpg").exists());
    }

    @Test
    public void itemAndSelectionShareAndForwardThroughChoosers() throws Exception {
        File a = put(storage.statusDir, "a.jpg", 10);
        File b = put(storage.statusDir, "b.jpg", 5);
        start();

        // Position 0 is b.jpg, the newer file, which is why the share carries b's Uri.
        clickItemButton(grid(IMAGES), 0, R.id.btnShare);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        clickItemButton(grid(IMAGES), 0, R.id.btnFor);
        assertEquals("com.whatsapp", chosen().getPackage());

        // Forwarding two selected items sends one ACTION_SEND_MULTIPLE aimed at the com.whatsapp
        // package, with one stream per file.
        act(select(grid(IMAGES), 0, 1), R.id.forward);
        send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(a)));
    }

    @Test
    public void savedTabDeletesTheSelectionAfterConfirming() throws Exception {
        File x = put(storage.wdStatusDir, "x.jpg", 10);
        File y = put(storage.wdStatusDir, "y.mp4", 5);
        start();
        showTab(SAVED);
        assertEquals(2, grid(SAVED).getCount());

        ActionMode mode = select(grid(SAVED), 0);
        act(mode, R.id.select_all);
        act(mode, R.id.delete);
        // Holds the background tasks until the confirm has been answered.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        answerDialog("Confirm", DialogInterface.BUTTON_POSITIVE);
        // Released only after the dialog is answered, so the deletions queued behind the hold run
        // while the main looper is idle.
        hold.countDown();
        awaitInBackground(() -> !x.exists() && !y.exists());
        Thread.sleep(100);
        // The grid's list changes only on the main thread.
        assertEquals(2, grid(SAVED).getAdapter().getCount());
        settle();
        // Once settled, the emptied grid has no items and the tab shows its notice again.
        assertEquals(0, grid(SAVED).getCount());
        assertEquals(View.VISIBLE, tab(SAVED).findViewById(R.id.txtNotify).getVisibility());
    }

    @Test
    public void savedTabSharesAndForwardsTheSelection() throws Exception {
        put(storage.wdStatusDir, "x.jpg", 10);
        put(storage.wdStatusDir, "y.mp4", 5);
        start();
        showTab(SAVED);

        act(select(grid(SAVED), 1), R.id.sharefiles);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Sharing leaves the package unset, so any app may receive it, unlike forwarding.
        assertNull(send.getPackage());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        act(select(grid(SAVED), 0, 1), R.id.forward);
        send = chosen();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void savedTabReloadsOnTheUpdateBroadcast() throws Exception {
        start();
        showTab(SAVED);
        assertEquals(0, grid(SAVED).getCount());

        put(storage.wdStatusDir, "x.jpg", 0);
        // The update action is sent by hand, so the reload is checked on its own, apart from any
        // save.
        app.sendBroadcast(new Intent("com.zenrolio.statussaver.update"));
        settle();
        assertEquals(1, grid(SAVED).getCount());

        // The tab's view is destroyed and made again: one receiver stays.
        showTab(IMAGES);
        showTab(SAVED);
        // Exactly one receiver means the tab unregisters when its view is destroyed and registers
        // again when the view is made anew.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.zenrolio.statussaver.update")).size());
    }

    @Test
    public void deleteButtonRemovesOneSavedFileAfterConfirming() throws Exception {
        File older = put(storage.wdStatusDir, "x.jpg", 10);
        File newer = put(storage.wdStatusDir, "y.jpg", 5);
        start();
        showTab(SAVED);

        // Position 1 is x.jpg, the older file, so only that one must go.
        clickItemButton(grid(SAVED), 1, R.id.btnDelete);
        answerDialog("Confirm", DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, grid(SAVED).getCount());
    }

    @Test
    public void bannerSitsInTheAdContainerWhileUnpaid() throws Exception {
        start();
        RelativeLayout container = main.findViewById(R.id.adviewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // One child: the banner placed in the container while no purchase is recorded.
        assertEquals(1, container.getChildCount());

        // The banner refreshes and reports loaded again.
        ((e) container.getChildAt(0)).a(new d_2.a().a());
        settle();
        // A new load must not add a second banner to the container.
        assertEquals(1, container.getChildCount());
    }
}
