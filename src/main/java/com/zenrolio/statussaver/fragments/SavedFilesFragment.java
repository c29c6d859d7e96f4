/*
 * Shows the files that StatusFiles.listStatuses finds in storage.wdStatusDir in a grid, and lets
 * the user delete, share or forward a multi-selection. A loader reads the folder on a worker
 * thread and refills the one files list that the adapter, the viewer launch and the delete task
 * all use. refreshFiles starts that load and is called from onCreateView, onResume,
 * pull-to-refresh, the broadcast receiver and the end of a delete. Delete runs in an AsyncTask:
 * files are removed on the worker thread, the list and progress dialog are updated on the main
 * thread, and then the action mode is finished and the folder is read again.
 */
package com.zenrolio.statussaver.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrolio.statussaver.ImageViewerActivity;
import com.zenrolio.statussaver.R;
import com.zenrolio.statussaver.gallery.FileAdapter;
import com.zenrolio.statussaver.storage.StatusFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of files from storage.wdStatusDir, with pull-to-refresh and a multi-select mode for delete,
 * share and forward. It reloads when the "com.zenrolio.statussaver.update" broadcast arrives.
 */
public class SavedFilesFragment extends androidx.fragment.app.Fragment {

    /**
     * Static, so all instances share one action mode. It is set when the mode is created and
     * finished once a delete completes or when setUserVisibleHint receives false.
     */
    public static ActionMode activeActionMode;
    /**
     * Created with the fragment, but its callbacks only run after initLoader in onCreateView, so
     * the views, adapter and storage they use are already set by then.
     */
    androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>> loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>>() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public androidx.loader.content.Loader<List<File>> onCreateLoader(int id, Bundle args) {
            // The loader uses the context field, which is assigned in onCreateView before the loader is
            // created.
            return new androidx.loader.content.AsyncTaskLoader<List<File>>(context) {
                @Override
                public List<File> loadInBackground() {
                    // Runs on the loader's worker thread, so it must not touch views; the result
                    // reaches the main thread through onLoadFinished.
                    return storage.listStatuses(storage.wdStatusDir);
                }
            };
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<List<File>> loader, List<File> data) {
            // The list is cleared and refilled in place because the adapter was built with this
            // same list object, and the viewer and delete task also read it through the files
            // field.
            files.clear();
            for (File f : data)
                files.add(f);

            // An empty folder shows the empty message in place of the grid.
            if (files.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
            // Turns off the spinner that refreshFiles turned on.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<List<File>> loader) {

        }
    };
    /**
     * Grid scroll state saved just before a delete and restored after the adapter is set again, so
     * the user keeps their place.
     */
    Parcelable gridState;
    private StatusFiles storage;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<File> files = new ArrayList<>();
    private FileAdapter adapter;
    private View rootView;
    private Context context;
    private int lastFirstVisible;
    private TextView emptyText;
    /**
     * Built once in onCreateView and reused by every delete; the task shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Null until initLoader runs in onCreateView; refreshFiles checks this before forcing a load.
     */
    private androidx.loader.content.Loader loader;
    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;

    /**
     * Decides half a second after the call, using the adapter's count at that moment; the Handler
     * runs on the calling thread's looper, which is the main thread when called from
     * onPostExecute.
     */
    private void updateEmptyView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0)
                    emptyText.setVisibility(View.VISIBLE);
                else
                    emptyText.setVisibility(View.GONE);
            }
        }, 500);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below depend on their order: context has to be set before the progress dialog
        // is built and before initLoader creates the loader, and listeners are attached before the
        // first load.
        rootView = inflater.inflate(R.layout.fragment, container, false);
        // Replaces the process-wide VM policy with one that detects nothing, so StrictMode VM
        // checks are off for the whole app from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        storage = new StatusFiles();

        gridView = rootView.findViewById(R.id.gridview_f);
        refreshLayout = rootView.findViewById(R.id.sw);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The adapter gets the same files list that onLoadFinished refills and the delete task
        // trims.
        adapter = new FileAdapter(getActivity(), R.layout.photo_item, files, getActivity(), 1);
        context = getContext();


        progressDialog = new ProgressDialog(context);

        gridView.setAdapter(adapter);
        // In this mode a long press starts the action mode handled by the MultiChoiceModeListener
        // below.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh only when the grid is scrolled to the top.
                refreshLayout.setEnabled(firstVisibleItem == 0);
                lastFirstVisible = view.getFirstVisiblePosition();


            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshFiles only starts the async load, and the spinner is switched off right
                // after, so it does not wait for onLoadFinished; setting the adapter again sends
                // the grid back to its first item.
                refreshFiles();
                gridView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            }
        });

        emptyText = rootView.findViewById(R.id.txtNotify);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets the whole list and the tapped index. While the action mode is
                // open, a tap changes the item's check state and does not reach here.
                ImageViewerActivity.start(getActivity(), files, position);
            }
        });
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Only the Delete button starts the removal; Cancel finishes the action
                        // mode, and ending the mode clears the adapter selection.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        builder.setTitle("Confirm");
                        builder.setMessage("Do you want to delete selected files");
                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Taken before any change, because onPostExecute sets the adapter
                                // again, which resets scrolling.
                                gridState = gridView.onSaveInstanceState();

                                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                                    // Number of files removed so far, used for the dialog text and
                                    // bar.
                                    int progressCount = 0;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Positions come from the adapter's own selection, not the
                                        // grid's check states, and are walked from the highest
                                        // down. Removals are queued to the main thread, and
                                        // removing a higher item does not shift the positions of
                                        // the lower items still to be read.
                                        SparseBooleanArray selected = adapter.getCheckedItems();
                                        // A float, so the division below is fractional: with 3
                                        // selected, after the second removal the bar is set to
                                        // (int)(2 / 3 * 100) = 66.
                                        final float total = selected.size();

                                        for (int i = (selected.size() - 1); i >= 0; i--) {
                                            if (selected.valueAt(i)) {
                                                final File selectedItem = adapter.getItem(selected.keyAt(i));
                                                // File deletion runs on the worker thread; the
                                                // in-memory list is changed only inside the posted
                                                // Runnable.
                                                storage.deleteFile(selectedItem.getAbsolutePath(), context);
                                                // The list behind the grid and the dialog may only be
                                                // touched on the main thread, so each step is posted
                                                // there. progressCount changes only inside these posts.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        files.remove(selectedItem);
                                                        progressDialog.setMessage("Deleting... " + (++progressCount) + "/" + selected.size());
                                                        progressDialog.setProgress((int) ((progressCount / total) * 100));
                                                    }
                                                });
                                            }
                                        }
                                        return null;
                                    }

                                    // Runs on the main thread. The Runnables that doInBackground
                                    // queued were already in the main queue when this callback was
                                    // posted, so files no longer holds the deleted items here.
                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        adapter.notifyDataSetChanged();
                                        gridView.setAdapter(adapter);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (gridState != null) {
                                            // Restored after setAdapter, since setting the adapter
                                            // would otherwise reset the scroll position again.
                                            gridView.onRestoreInstanceState(gridState);
                                        }
                                        if (activeActionMode != null) {
                                            // Finishing the mode runs onDestroyActionMode, which
                                            // resets the loader and clears the adapter selection.
                                            activeActionMode.finish();
                                        }
                                        updateEmptyView();
                                        // Reads the folder again so the grid matches what is left
                                        // on disk.
                                        refreshFiles();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialog.setMessage("Deleting...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                };
                                task.execute();

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mode.finish();
                            }
                        });
                        builder.show();

                        // Returning true keeps the action mode open while the dialog is up; the
                        // chosen button decides when it ends.
                        return true;
                    case R.id.select_all:
                        // Checking each grid position keeps the grid's checked count, shown as the
                        // mode title, in step; selectAll then marks the adapter's own selection,
                        // which the delete, share and forward actions read.
                        for (int i = 0; i < files.size(); i++) {
                            gridView.setItemChecked(i, true);
                        }
                        adapter.selectAll();
                        adapter.notifyDataSetChanged();
                        return true;
                    case R.id.sharefiles:
                        // Builds absolute paths for the selected files, highest position first,
                        // then ends the mode, which clears the selection.
                        final ArrayList<String> shareList = new ArrayList<>();
                        SparseBooleanArray shareSelected = adapter.getCheckedItems();
                        for (int i = (shareSelected.size() - 1); i >= 0; i--) {
                            if (shareSelected.valueAt(i)) {
                                File selectedItem = adapter.getItem(shareSelected.keyAt(i));
                                shareList.add(selectedItem.getAbsolutePath());
                            }
                        }
                        storage.shareFiles(shareList, getActivity());
                        mode.finish();
                        return true;
                    case R.id.forward:
                        // Same path collection as sharing; StatusFiles.shareToWhatsAppMultiple
                        // receives the list.
                        ArrayList<String> forwardList = new ArrayList<>();
                        SparseBooleanArray selected = adapter.getCheckedItems();
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                File selectedItem = adapter.getItem(selected.keyAt(i));
                                forwardList.add(selectedItem.getAbsolutePath());
                            }
                        }
                        storage.shareToWhatsAppMultiple(forwardList, getActivity());
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
                // Stored in the static field so setUserVisibleHint and the delete task can finish
                // the mode later.
                activeActionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, whether after share, forward, Cancel or a finished
                // delete.
                loader.reset();
                adapter.clearSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False because the menu is not changed after it is created.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                // The title is the grid's checked count; the adapter keeps its own selection,
                // toggled here for each change.
                mode.setTitle(gridView.getCheckedItemCount() + "");
                adapter.toggleSelection(position);
            }
        });

        // Loader id 0; this call runs onCreateLoader, which needs the context assigned above.
        loader = getLoaderManager().initLoader(0, null, loaderCallbacks);
        // Starts the first read of the folder.
        refreshFiles();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with the update action reloads the list and sends the grid back to
                // the top.
                reloadFiles();
            }
        };
        // getContext() can be null when the fragment is not attached. In that case no receiver is
        // registered, and broadcasts do not reload this grid.
        if (getContext() != null) {
            // Registered per view creation; onDestroyView unregisters it, so each recreated view
            // adds one receiver.
            getContext().registerReceiver(receiver, new IntentFilter("com.zenrolio.statussaver.update"));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView only when the context was there.
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Because activeActionMode is static, this finishes whichever fragment last created a
        // mode, not only this one.
        if (!visible && activeActionMode != null) {
            activeActionMode.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder is read again each time the fragment resumes, so changes made elsewhere show
        // up.
        refreshFiles();
    }

    public void refreshFiles() {
        // Does nothing until onCreateView has created the loader. The spinner it turns on is cleared in the
        // load callback.
        if (loader != null) {
            refreshLayout.setRefreshing(true);
            loader.forceLoad();
        }
    }

    /**
     * Same as refreshFiles, and it also sets the adapter again, which scrolls the grid back to its
     * first item.
     */
    public void reloadFiles() {
        refreshFiles();
        gridView.setAdapter(adapter);
    }
}
