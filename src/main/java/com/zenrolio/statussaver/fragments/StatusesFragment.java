/*
 * Shows the images that StatusFiles.listImages finds in storage.statusDir, or in
 * storage.scopedStatusDir when statusDir does not exist, and lets the user download, share or
 * forward a multi-selection. A loader reads the folder on a worker thread and refills the files
 * list that the adapter and the viewer share. The download action copies each selected file into
 * storage.wdStatusDir, ends the action mode, and half a second later asks the adapter to send its
 * update broadcast. Unlike SavedFilesFragment, the action mode here is kept per instance, and no
 * receiver is registered.
 */
package com.zenrolio.statussaver.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrolio.statussaver.ImageViewerActivity;
import com.zenrolio.statussaver.R;
import com.zenrolio.statussaver.gallery.FileAdapter;
import com.zenrolio.statussaver.storage.StatusFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatusesFragment extends androidx.fragment.app.Fragment {

    /**
     * Its callbacks run only after initLoader in onCreateView, once context, storage, the views
     * and the adapter are set.
     */
    androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>> loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>>() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public androidx.loader.content.Loader<List<File>> onCreateLoader(int id, Bundle args) {
            return new androidx.loader.content.AsyncTaskLoader<List<File>>(context) {
                @Override
                public List<File> loadInBackground() {
                    // The folder is chosen on each load, so if statusDir appears or disappears
                    // between loads, the next load switches folders.
                    if (storage.statusDir.exists()) {
                        return storage.listImages(storage.statusDir);
                    } else {
                        return storage.listImages(storage.scopedStatusDir);
                    }
                }
            };
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<List<File>> loader, List<File> data) {
            // Filled in place because the adapter was created with this same list object.
            files.clear();
            for (File f : data)
                files.add(f);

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
    private StatusFiles storage;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<File> files = new ArrayList<>();
    private FileAdapter adapter;
    private View rootView;
    private Context context;
    private int lastFirstVisible;
    /**
     * Per instance here, so setUserVisibleHint only finishes this fragment's own mode.
     */
    private ActionMode activeActionMode;
    private TextView emptyText;
    private androidx.loader.content.Loader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment, container, false);
        // Replaces the process-wide VM policy with one that detects nothing, turning off
        // StrictMode VM checks for the whole app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        storage = new StatusFiles();

        gridView = rootView.findViewById(R.id.gridview_f);
        refreshLayout = rootView.findViewById(R.id.sw);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

        // Shares the files list that onLoadFinished refills and the click handler passes to the
        // viewer.
        adapter = new FileAdapter(getActivity(), R.layout.photo_item, files, getActivity(), 0);
        // Must be set before initLoader below, because onCreateLoader builds the loader with it.
        context = getContext();

        gridView.setAdapter(adapter);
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
                // The load is only started here and the spinner is switched off at once; setting
                // the adapter again scrolls the grid back to the top.
                refreshFiles();
                gridView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            }
        });

        emptyText = rootView.findViewById(R.id.txtNotify);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the viewer on the whole list at the tapped index; while the action mode is
                // open, taps change check states instead.
                ImageViewerActivity.start(getActivity(), files, position);
            }
        });
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.download:
                        // Yes copies the selection and ends the mode; No only shows a toast and
                        // leaves the mode and selection in place.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        builder.setTitle("Confirm");
                        builder.setMessage("Do you want to Download selected files");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The toast is shown before the copy loop runs.
                                Toast.makeText(getContext(),"Selected files has been downloaded.",Toast.LENGTH_SHORT).show();
                                // Read from the adapter's selection, highest position first; each
                                // file is copied under its own name into wdStatusDir.
                                SparseBooleanArray selected = adapter.getCheckedItems();
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        File selectedItem = adapter.getItem(selected.keyAt(i));
                                        storage.copyFile(context, selectedItem.getPath(), selectedItem.getName(), storage.wdStatusDir.getPath());
                                    }
                                }

                                // Ending the mode resets the loader and clears the selection, so
                                // this must come after the loop has read the selection.
                                mode.finish();

                                // The broadcast is sent half a second after the copies are
                                // started, not at once.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.sendUpdateBroadcast();
                                    }
                                }, 500);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getContext(),"Download Canceled",Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();

                        // True keeps the mode open while the dialog is shown.
                        return true;
                    case R.id.select_all:
                        // Grid checks drive the title count through onItemCheckedStateChanged;
                        // selectAll then marks the adapter's own selection, which the actions
                        // read.
                        for (int i = 0; i < files.size(); i++) {
                            gridView.setItemChecked(i, true);
                        }

                        adapter.selectAll();
                        return true;
                    case R.id.sharefiles:
                        // Collects absolute paths of the selected files, then ends the mode so the
                        // selection is cleared.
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
                        ArrayList<String> forwardList = new ArrayList<>();
                        // Same path collection as share; the list goes to
                        // StatusFiles.shareToWhatsAppMultiple.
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
                mode.getMenuInflater().inflate(R.menu.menu_download, menu);
                // Kept so setUserVisibleHint can end the mode when the page is hidden.
                activeActionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, whichever path ended it.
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
                // The title shows the grid's checked count; the adapter's selection is toggled
                // separately for the changed position.
                mode.setTitle(gridView.getCheckedItemCount() + "");
                adapter.toggleSelection(position);
            }
        });

        // Loader id 0; this runs onCreateLoader using the context set above.
        loader = getLoaderManager().initLoader(0, null, loaderCallbacks);
        refreshFiles();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A page going out of view ends its open selection mode.
        if (!visible && activeActionMode != null) {
            activeActionMode.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder is read again each time the fragment resumes.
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
}
