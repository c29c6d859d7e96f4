/*
 * Robolectric tests of the status-file helpers on storage. They list a status folder by type and
 * age, handle a missing folder, copy a file into WDStatus, delete a file and build share intents.
 * Each test creates its files with put under the test storage folders, then checks the result on
 * disk or in the chosen intent.
 */
package com.zenrolio.statussaver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusFilesTest extends AppTestSupport {

    @Test
    public void listsImagesAndVideosBySuffixInAnyCasePlainFilesOnlyNewestFirst() throws Exception {
        File dir = storage.statusDir;
        // The expected orders below put the file with third argument 10 first and 40 last, so a
        // smaller value here makes a newer file.
        File oldImage = put(dir, "old.JPG", 40);
        File newImage = put(dir, "new.png", 10);
        File video = put(dir, "clip.Mp4", 30);
        File other = put(dir, "note.txt", 20);
        // A subfolder must appear in none of the three lists, because only plain files count.
        assertTrue(new File(dir, "folder").mkdir());

        // Suffixes match in any case: old.JPG counts as an image and clip.Mp4 as a video, while
        // note.txt is in neither list.
        assertEquals(Arrays.asList(newImage, oldImage), storage.listImages(dir));
        assertEquals(Collections.singletonList(video), storage.listVideos(dir));
        // listStatuses keeps every plain file whatever its suffix, including note.txt, and sorts
        // all of them together from newest to oldest.
        assertEquals(Arrays.asList(newImage, other, video, oldImage), storage.listStatuses(dir));
    }

    @Test
    public void missingFolderGivesEmptyLists() {
        // A folder that does not exist must give empty lists, not null or an exception.
        File missing = new File(storage.statusDir, "missing");
        assertTrue(storage.listImages(missing).isEmpty());
        assertTrue(storage.listVideos(missing).isEmpty());
        assertTrue(storage.listStatuses(missing).isEmpty());
    }

    @Test
    public void copyFileCopiesTheBytesIntoWDStatus() throws Exception {
        File source = put(storage.statusDir, "a.jpg", 0);
        storage.wdStatusDir.mkdirs();
        File copy = new File(storage.wdStatusDir, "a.jpg");

        storage.copyFile(app, source.getPath(), source.getName(), storage.wdStatusDir.getPath());
        // The copy may finish after copyFile returns, so the test waits until the lengths match
        // before it compares the bytes.
        awaitInBackground(() -> copy.length() == source.length());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deleteFileRemovesTheFile() throws Exception {
        File saved = put(storage.wdStatusDir, "a.jpg", 0);
        storage.deleteFile(saved.getPath(), app);
        assertFalse(saved.exists());
    }

    @Test
    public void shareSendsVideoTypeForVideosAndImageTypeOtherwise() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File video = put(storage.statusDir, "clip.mp4", 0);
        File image = put(storage.statusDir, "photo.jpg", 0);

        // shareFile leaves the package unset, so any app may take the intent; shareToWhatsApp
        // below sets it to com.whatsapp.
        storage.shareFile(video, activity);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(send.getPackage());

        storage.shareToWhatsApp(image, activity);
        send = chosen();
        assertEquals("image/*", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
