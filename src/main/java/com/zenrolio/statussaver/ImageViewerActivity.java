/*
 * Shows a list of files in a full-screen ViewPager, starting at a chosen position, with a bar
 * whose buttons share or forward the file on screen. start packs the list and the position into
 * the intent, and onCreate reads them back. onCreate keeps the list, the pager and the bar in
 * static fields, so the static currentFile and openFile can be called from the pager's adapter and
 * answer for the page shown. Those static methods work only after onCreate has run.
 */
package com.zenrolio.statussaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenrolio.statussaver.gallery.ImagePagerAdapter;
import com.zenrolio.statussaver.storage.StatusFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the files it is started with. The bar of controls shares or forwards the
 * file on screen; ImagePagerAdapter hides and shows it on a tap.
 */
public class ImageViewerActivity extends AppCompatActivity {

    public static View hideLayout;
    static ViewPager viewPager;
    static List<File> files;

    public static void start(Activity activity, List<File> files, int position) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        // Copied into an ArrayList so the list goes through the Serializable overload of putExtra;
        // onCreate casts it back to List<File>.
        intent.putExtra("files", new ArrayList<>(files));
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Opens the file on screen in a video player.
     */
    public static void openFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(currentFile()), "video/*");
        context.startActivity(intent);
    }

    static File currentFile() {
        // Indexes the stored list with the pager's current page; the pages follow that same list,
        // since the adapter is built on it.
        return files.get(viewPager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        files = (List<File>) getIntent().getSerializableExtra("files");
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(this, files));
        // Default 0 opens the first file when no position was passed.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        hideLayout = findViewById(R.id.hideLayout);

        final StatusFiles statusFiles = new StatusFiles();
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusFiles.shareFile(currentFile(), ImageViewerActivity.this);
            }
        });
        findViewById(R.id.btnFor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusFiles.shareToWhatsApp(currentFile(), ImageViewerActivity.this);
            }
        });
    }
}
