/*
 * Locates status media on external storage and performs file operations on it. It lists files by
 * extension with the newest first, copies files into the save folder, deletes files through both
 * MediaStore and the file system, and builds share intents. All paths derive from the external
 * storage root when an instance is created, and the class keeps no other state. copyFile works on
 * a background task and, once done, broadcasts a media scan and the app's update action so saved
 * lists refresh.
 */
package com.zenrolio.statussaver.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusFiles {

    /**
     * The older status folder location, checked first by the fragment's loader.
     */
    public final File statusDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");
    /**
     * The status folder under the scoped media directory, used when the older one is absent.
     */
    public final File scopedStatusDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
    /**
     * Destination folder for copies made by the download action.
     */
    public final File wdStatusDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WDStatus");

    /**
     * Removes the MediaStore row whose DATA column matches the canonical path. If no row matched
     * and the absolute path differs, it tries again with the absolute path. The file itself is
     * then deleted directly, then through its canonical file, and finally by name through
     * Context.deleteFile, each step only if the file still exists.
     */
    public void deleteFile(String filePath, Context c) {
        File file = new File(filePath);

        ContentResolver resolver = c.getContentResolver();
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
        if (file.exists()) {
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    c.deleteFile(file.getName());
                }
            }
        }

        // On KitKat and later only this file is rescanned; earlier versions get a media-mounted
        // broadcast for the whole storage root.
        c.sendBroadcast(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)) : new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));


    }

    public void shareToWhatsApp(File file, Context c) {

        String path = file.getAbsolutePath();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        String mime = "image/*";
        if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mkv") || path.endsWith(".mov") || path.endsWith(".avi")) {
            mime = "video/*";
        }

        share.setType(mime);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        c.startActivity(Intent.createChooser(share, "Share File"));
    }

    public void shareToWhatsAppMultiple(List<String> files, Context c) {

        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : files) {

            final Uri uri = Uri.fromFile(new File(file));
            uris.add(uri);

        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setPackage("com.whatsapp");
        intent.setType("*/*");
        c.startActivity(Intent.createChooser(intent, "Share files to.."));
    }

    /**
     * Lists only regular files, of any extension, with the newest first. When listFiles returns
     * null, because the folder is missing or unreadable, an empty list is returned instead.
     */
    public List<File> listStatuses(File dir) {
        File[] files = dir.listFiles((FileFilter) org.apache.commons.io.filefilter.FileFileFilter.FILE);
        if (files != null) Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }

    /**
     * List all the Images contained within the .Statuses folder.
     * Filters out and extension that is not .nomedia or type of Images.
     *
     * @return the list of Images
     */
    public List<File> listImages(File dir) {
        // Suffix matching ignores case, so "a.JPG" and "a.jpg" are both listed.
        File[] files = dir.listFiles((FileFilter) new SuffixFileFilter(new String[]{".png", ".jpeg", ".jpg", ".bmp", ".gif"}, org.apache.commons.io.IOCase.INSENSITIVE));
        if (files != null) Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }

    /**
     * List all the Videos contained within the .Statuses folder.
     * Filters out and extension that is not .nomedia or type of Videos.
     *
     * @return the list of Videos
     */
    public List<File> listVideos(File dir) {

        // Suffix matching ignores case. The result is sorted newest first by last-modified time,
        // and a null listing becomes an empty list.
        File[] files = dir.listFiles((FileFilter) new SuffixFileFilter(new String[]{".mp4", ".3gp", ".mkv", ".mov", ".avi"}, org.apache.commons.io.IOCase.INSENSITIVE));
        if (files != null) Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }

    /**
     * Calculated the thumbnail size based off of the screen size
     */
    public int getThumbnailSize(Context context) {
        // One fifth of the screen width, for example 216 px on a 1080 px wide screen.
        return ScreenUtils.getScreenWidth(context) / 5;

    }
    @SuppressLint("StaticFieldLeak")
    public void copyFile(Context context, String sourcePath, String fileName, String destPath) {
        // The task runs in the background, so this method returns before copying ends. Exceptions
        // are caught inside the task and never reach the caller; the user is told of a failure.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Copies in 1 KB chunks. An existing file with the same name is overwritten, and a
                // missing destination folder makes the output stream throw.
                try (InputStream in = new FileInputStream(sourcePath);
                     OutputStream out = new FileOutputStream(destPath + "/" + fileName)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }


                    in.close();
                    out.flush();
                    out.close();
                    // Tell the media scanner about the new file so that it is
                    // immediately available to the user.

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Media scan of the new copy so media apps can see it without a rescan of
                        // the whole storage.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        File f = new File(destPath + "/" + fileName);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    } else {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

                    }


                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(destPath + "/" + fileName))));
                    // The saved lists reload once the copy is there.
                    context.sendBroadcast(new Intent("com.zenrolio.statussaver.update"));

                } catch (Exception e) {
                    // doInBackground runs off the main thread, so the failure toast is posted to
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Could not save " + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                return null;
            }
        }.execute();

    }

    /**
     * Same MIME choice as shareToWhatsApp, but no package is set, so the chooser offers every app
     * that accepts the type.
     */
    public void shareFile(File file, Context c) {

        String path = file.getAbsolutePath();
        Intent share = new Intent(Intent.ACTION_SEND);
        String mime = "image/*";
        if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mkv") || path.endsWith(".mov") || path.endsWith(".avi")) {
            mime = "video/*";
        }
        share.setType(mime);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        c.startActivity(Intent.createChooser(share, "Share File"));
    }

    /**
     * Builds the same multiple-item intent as shareToWhatsAppMultiple, but without a package, so
     * any matching app can receive it.
     */
    public void shareFiles(List<String> files, Context c) {

        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : files) {

            final Uri uri = Uri.fromFile(new File(file));
            uris.add(uri);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        intent.setType("*/*");
        c.startActivity(Intent.createChooser(intent, "Share files to.."));
    }

}
