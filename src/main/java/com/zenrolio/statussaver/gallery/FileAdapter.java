/*
 * Backs a grid of status files, one row per File. Each row shows a Glide thumbnail, a video badge
 * chosen by file extension, and share, forward, delete and save buttons. Mode 1 shows delete and
 * hides save; any other mode hides delete and wires save, which copies the file into
 * fileManager.wdStatusDir on a background thread and then sends the
 * "com.zenrolio.statussaver.update" broadcast. Every button first plays a 200 ms grow to 1.5x and
 * a 200 ms shrink back, and acts only when the shrink ends. Selection lives in a
 * SparseBooleanArray keyed by position, kept apart from the file list, and every selection change
 * calls notifyDataSetChanged.
 */
package com.zenrolio.statussaver.gallery;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrolio.statussaver.R;
import com.zenrolio.statussaver.storage.StatusFiles;

import java.io.File;
import java.util.List;

public class FileAdapter extends ArrayAdapter<File> {

    /**
     * The same List given to super, so removing from it here also changes what ArrayAdapter's
     * getItem and getCount return.
     */
    private List<File> files;
    /**
     * Keys are adapter positions and values are always true; an unchecked position is deleted
     * rather than stored as false.
     */
    private SparseBooleanArray checkedItems;
    private int itemLayoutId;

    StatusFiles fileManager;
    Context context;
    /**
     * 1 selects delete mode; any other value selects save mode.
     */
    private int mode;

    public FileAdapter(Context context, int itemLayoutResourceId, List<File> files, Activity activity, int mode) {
        super(context, itemLayoutResourceId, files);
        this.mode = mode;
        this.context = context;
        checkedItems = new SparseBooleanArray();
        itemLayoutId = itemLayoutResourceId;
        this.files = files;
        fileManager = new StatusFiles();
    }

    // Get checked items
    public SparseBooleanArray getCheckedItems() {
        // Returns the live array, not a copy. clearSelection and selectAll swap in a new array, so
        // a caller holding an older reference won't see later changes.
        return checkedItems;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void remove(File file) {
        // Deletes the file through fileManager, then drops it from the shared list. Unlike the
        // delete button's path, nothing here calls notifyDataSetChanged, so the caller must
        // refresh the view itself.
        fileManager.deleteFile(file.getAbsolutePath(), context);
        files.remove(file);
    }


    // Clear selection
    public void clearSelection() {
        // A fresh array replaces the old one rather than clearing it, which matters for callers
        // still holding the old reference.
        checkedItems = new SparseBooleanArray();
        this.notifyDataSetChanged();
    }

    // Update item selection
    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedItems.put(position, isChecked);
        } else {
            // Deleting instead of storing false keeps only checked positions in the array, so
            // size() equals the number of checked items.
            checkedItems.delete(position);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Only new rows are inflated and tagged with a ViewHolder; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent discards the XML root's layout params, which is why
            // explicit AbsListView params are set just below, with full width and a height from
            // getThumbnailSize.
            convertView = inflater.inflate(itemLayoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.thumbnail = convertView.findViewById(R.id.image_view);
            viewHolder.progressBar = convertView.findViewById(R.id.progress);
            viewHolder.downloadButton = convertView.findViewById(R.id.btnDownload);
            viewHolder.videoIcon = convertView.findViewById(R.id.videoIcon);
            viewHolder.forwardButton = convertView.findViewById(R.id.btnFor);
            viewHolder.deleteButton = convertView.findViewById(R.id.btnDelete);
            viewHolder.shareButton = convertView.findViewById(R.id.btnShare);
            convertView.setTag(viewHolder);
            convertView.setLayoutParams(new
                    AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, fileManager.getThumbnailSize(context)));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get file of grid item
        final File file = getItem(position);
        String path = file.getAbsolutePath();
        // The suffix match is case-sensitive, so "clip.mp4" gets the badge but "clip.MP4" does
        // not.
        if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mkv") || path.endsWith(".mov") || path.endsWith(".avi")) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoIcon.setVisibility(View.GONE);
        }

        // The file may have vanished since the list was built, so existence is checked before any
        // load.
        if (file.exists()) {
            try {
                RequestBuilder<Drawable> request = Glide.with(this.context)
                        .load(Uri.fromFile(file));

                // Both callbacks hide the spinner and return false, so Glide still delivers the
                // image or the failure to the ImageView as usual.
                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
                // into() on a recycled ImageView cancels any load still pending on it for the
                // row's previous file.
                request.into(viewHolder.thumbnail);
            } catch (Exception e) {
                // An exception while starting the load only produces a toast; the row is still
                // bound and returned.
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Nothing to load: no spinner, and no thumbnail left from the row's previous file.
            Glide.with(this.context).clear(viewHolder.thumbnail);
            viewHolder.progressBar.setVisibility(View.GONE);
        }
        // Listeners are attached again on every bind, replacing those from the row's earlier file,
        // so each click acts on the file captured for the current position.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Two chained animations: the grow's end starts the shrink, and the shrink's end
                // runs the action, roughly 400 ms (200 + 200) after the tap.
                v.animate().scaleX(1.5f).scaleY(1.5f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.animate().scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fileManager.shareFile(file, context);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).setDuration(200L).start();

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(200L).start();

            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().scaleX(1.5f).scaleY(1.5f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.animate().scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // getContext() returns the same context passed to super, so the
                                // dialog opens on it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Confirm");
                                builder.setMessage("Do you want to delete file");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @SuppressLint("StaticFieldLeak")
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes from disk, then removes from the shared list.
                                        // Unlike remove(File), this path also calls
                                        // notifyDataSetChanged, so the row disappears at once.
                                        fileManager.deleteFile(file.getAbsolutePath(), context);
                                        files.remove(file);
                                        notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing No only shows a toast; the file and the list
                                        // stay unchanged.
                                        Toast.makeText(getContext(), "Delete Canceled", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                builder.show();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).setDuration(200L).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(200L).start();
            }
        });
        // The mode is fixed per adapter, so recycled rows always get the same button layout.
        if (mode == 1) {
            viewHolder.downloadButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
            // The save listener is attached only outside mode 1; in mode 1 the button is hidden
            // and never wired.
            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.animate().scaleX(1.5f).scaleY(1.5f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.animate().scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle("Confirm");
                                    builder.setMessage("Do you want to Save file");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @SuppressLint("StaticFieldLeak")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            // A local AsyncTask: the copy runs off the main
                                            // thread, and any failure is printed and swallowed.
                                            // onPostExecute still sends the update broadcast even
                                            // after a failed copy.
                                            class CopyFileToOtherLocation extends AsyncTask<Void, Void, Void> {

                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    try {
                                                        // Arguments are the source path, the same file name
                                                        // and the destination directory, so the copy keeps
                                                        // the original name.
                                                        fileManager.copyFile(context, file.getPath(), file.getName(), fileManager.wdStatusDir.getPath());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                   sendUpdateBroadcast();
                                                }
                                            }
                                            // execute() returns at once, so the scan broadcast
                                            // below goes out right after the copy starts, not
                                            // after it finishes; only the update broadcast waits
                                            // for onPostExecute.
                                            new CopyFileToOtherLocation().execute();
                                            // From KITKAT on, a single file is scanned at
                                            // wdStatusDir plus the file's name, matching the
                                            // arguments given to copyFile. Older versions
                                            // broadcast ACTION_MEDIA_MOUNTED for the whole
                                            // external storage root.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileManager.wdStatusDir + File.separator + file.getName()))));
                                            } else {
                                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing No only shows a toast; nothing is copied.
                                            Toast.makeText(getContext(), "Save Canceled", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    builder.show();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).setDuration(200L).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).setDuration(200L).start();

                }
            });
        }
        // Forward follows the same grow-then-shrink sequence, then passes the file and context to
        // fileManager.
        viewHolder.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().scaleX(1.5f).scaleY(1.5f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.animate().scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                fileManager.shareToWhatsApp(file, context);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).setDuration(200L).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(200L).start();
            }
        });
        // Set padding item view
        int padding = 10;
        // 10 is in raw pixels, not dp, and the horizontal padding is applied again on every bind,
        // recycled rows included.
        convertView.setPadding(padding, 0, padding, 0);
        return convertView;
    }

    public void sendUpdateBroadcast() {
        // Sent with only the action string and no extras, so receivers learn that something
        // changed but not which file.
        context.sendBroadcast(new Intent("com.zenrolio.statussaver.update"));
    }
    /**
     * Marks every position from 0 to size-1. For example, three files give keys 0, 1 and 2. Any
     * position outside that range is dropped by replacing the array.
     */
    public void selectAll() {
        // Check all items
        checkedItems = new SparseBooleanArray();
        for(int i = 0; i < files.size(); i++)
            checkedItems.put(i, true);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        //Toggle checked
        setChecked(position, !checkedItems.get(position));
    }

    /**
     * Caches the row's child views, so recycled rows skip findViewById and keep the references
     * bound to their own layout.
     */
    private class ViewHolder {
        ImageView thumbnail;
        ProgressBar progressBar;
        ImageView downloadButton;
        ImageView videoIcon;
        ImageView forwardButton;
        ImageView deleteButton;
        ImageView shareButton;
    }
}
