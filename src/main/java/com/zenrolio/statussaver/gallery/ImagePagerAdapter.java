/*
 * Builds one ViewPager page per file: an image view that Glide fills from the file, plus a play
 * button shown for names ending in "mp4". A press released without moving more than the tolerance
 * toggles ImageViewerActivity.hideLayout between visible and invisible. The touch and visibility
 * flags are fields of the adapter, so all pages share them, and each call to instantiateItem
 * overwrites playButton, currentItem and file.
 */
package com.zenrolio.statussaver.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrolio.statussaver.ImageViewerActivity;
import com.zenrolio.statussaver.R;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * The same list the caller passed in; getCount and instantiateItem read it by index.
     */
    private List<File> files;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten by each instantiateItem, so they hold the most recently built page; ViewPager
     * also builds pages next to the visible one.
     */
    private File file;
    private File currentItem;
    private ImageView playButton;
    /**
     * Shared by every page, so a toggle made on one page carries over when the user swipes to
     * another.
     */
    private boolean tapPending = false;
    private boolean controlsHidden = false;
    private float touchStartX, touchStartY;

    public ImagePagerAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem; the cast needs the row layout's root
        // to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.row_image_pager, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        playButton = view.findViewById(R.id.btn_play);

        currentItem = files.get(position);
        file = new File(currentItem.getAbsolutePath());

        // The check is case-sensitive, so a name ending in "MP4" shows no play button.
        if (file.getName().endsWith("mp4")) {
            playButton.setVisibility(View.VISIBLE);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ImageViewerActivity.openFile(context);
                } catch (Exception e) {
                    Toast.makeText(context, "No app can play this video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Glide.with(context)
                .load(file)
                .into(imageView);

        try {
            imageView.setOnTouchListener(new c.c.a.b_2(context) {
                // A press released without moving away toggles the viewer controls.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            tapPending = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A move of 10 pixels or more from the press cancels the tap: from
                            // (100, 200), a move to (109, 200) keeps it, a move to (110, 200)
                            // cancels it.
                            if (!(event.getX() < touchStartX + 10 && event.getX() > touchStartX - 10)
                                    || !(event.getY() < touchStartY + 10 && event.getY() > touchStartY - 10)) {
                                tapPending = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (tapPending) {
                                if (!controlsHidden) {
                                    ImageViewerActivity.hideLayout.setVisibility(View.INVISIBLE);
                                    controlsHidden = true;
                                } else {
                                    ImageViewerActivity.hideLayout.setVisibility(View.VISIBLE);
                                    controlsHidden = false;
                                }
                            }
                            break;
                    }
                    // Every event is still passed to the superclass handler, and its return value
                    // is what the view receives.
                    return super.onTouch(v, event);
                }
            });
        } catch (Exception e) {
        }
        container.addView(view);
        // The inflated view is also the key object, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
