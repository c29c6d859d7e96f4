/*
 * Shows the video files found in a status folder as a multi-select grid and lets the user save,
 * forward or share them. onCreateView wires up the grid, pull-to-refresh and selection listeners,
 * then starts an AsyncTaskLoader whose background work lists videos through StatusFiles.
 * onLoadFinished refills the list the FileAdapter was built with, so that list object is cleared
 * and reused, never replaced. reloadFiles forces the loader, and it runs on creation, on resume
 * and on pull-to-refresh. Actions in the contextual action mode read the selection from the
 * adapter and pass file paths to StatusFiles.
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

public class StatusFragment extends androidx.fragment.app.Fragment {
    /**
     * Created in onCreateView and used by the loader, the download and the share actions.
     */
    StatusFiles fileStore;
    private FileAdapter adapter;
    /**
     * List of all videos contained within the .Statuses folder.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Set from getActivity in onCreateView before the loader is created, so the loader's
     * constructor gets a non-null context.
     */
    Context context;

    View rootView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    ActionMode actionMode;
    GridView gridView;

    int scrollPosition;
    /**
     * Static, so every instance of this fragment shares one loader reference. It is assigned by
     * initLoader and read by reloadFiles and onDestroyActionMode.
     */
    private static androidx.loader.content.Loader loader;
    androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>> loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>>() {

                @SuppressLint("StaticFieldLeak")
                @Override
                public androidx.loader.content.Loader<List<File>> onCreateLoader(int i, Bundle bundle) {
                    // Each load lists videos on a background thread. The result is delivered to
                    // onLoadFinished on the main thread.
                    return new androidx.loader.content.AsyncTaskLoader<List<File>>(context) {

                        @Override
                        public List<File> loadInBackground() {
                            // Uses the older status folder when it exists and otherwise the scoped
                            // one. If neither exists, listFiles returns null and listVideos yields
                            // an empty list.
                            if (fileStore.statusDir.exists()) {
                                return fileStore.listVideos(fileStore.statusDir);
                            } else {
                                return fileStore.listVideos(fileStore.scopedStatusDir);
                            }
                        }
                    };
                }


        @Override
        public void onLoaderReset(androidx.loader.content.Loader<List<File>> loader) {

        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<List<File>> loader, List<File> videos) {
            // Refills the same list object that was passed to the adapter's constructor, then
            // notifies the adapter so the grid redraws from it.
            files.clear();
            for (File f : videos) {
                files.add(f);
            }


            // An empty result, for example when no folder holds any video, shows the notice text
            // instead of leaving a blank grid.
            if (files.size() <= 0)
                    emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);


            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment, container, false);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        fileStore = new StatusFiles();
        gridView =rootView.findViewById(R.id.gridview_f);
        swipeRefresh = rootView.findViewById(R.id.sw);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // The adapter starts on the empty list and fills only once the first load finishes.
        adapter = new FileAdapter(getActivity(), R.layout.photo_item, files,getActivity(),0);
        context = getActivity();
        gridView.setAdapter(adapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh works only while the first item is at the top; otherwise a
                // downward drag scrolls the grid.
                swipeRefresh.setEnabled(firstVisibleItem == 0);

                scrollPosition = view.getFirstVisiblePosition();

            }
        });



        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forces a new background load; onLoadFinished later refills the list and redraws
                // the grid.
                reloadFiles();
                gridView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        });


        emptyView = rootView.findViewById(R.id.txtNotify);



        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list and the tapped index, so the viewer can page through every
                // video.
                ImageViewerActivity.start(getActivity(), files, position);
            }
        });

        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The action bar title shows the number of checked cells, for example "3".
                mode.setTitle("" + gridView.getCheckedItemCount());
                // The adapter keeps its own selection, separate from the grid's. Download, forward
                // and share read only the adapter's selection.
                adapter.toggleSelection(position);

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.menu_download, menu);
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // The menu is never changed after creation, so this reports no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.download:
                        // Asks for confirmation before saving. Nothing is copied if the user picks
                        // No.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                        builder.setTitle("Confirm");
                        builder.setMessage("Do you want to Download selected files");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getContext(), "Selected files has been downloaded.", Toast.LENGTH_SHORT).show();
                                SparseBooleanArray checked = adapter.getCheckedItems();
                                // Walks the selection from the highest key down and copies each
                                // checked file into the save folder under its own name. copyFile
                                // returns at once, so the toast shows before the copies end.
                                for (int i = checked.size() - 1; i >= 0; i--) {
                                    if (checked.valueAt(i)) {
                                        File file = adapter.getItem(checked.keyAt(i));
                                        fileStore.copyFile(context, file.getPath(), file.getName(), fileStore.wdStatusDir.getPath());

                                    }
                                }
                                mode.finish();
                                // The Handler is bound to the main thread, because this click runs
                                // there. It calls sendUpdateBroadcast after 500 ms, when most
                                // copies have usually begun.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        adapter.sendUpdateBroadcast();
                                    }
                                }, 500);

                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(getContext(), "Download Canceled", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();

                        return true;
                    case R.id.select_all:
                        // Marks every grid position as checked so the title count covers all
                        // items, then sets the adapter's own selection to all items.
                        for (int i = 0; i < files.size(); i++) {
                            gridView.setItemChecked(i, true);
                        }
                        adapter.selectAll();
                        adapter.notifyDataSetChanged();
                        return true;

                    case R.id.forward:
                        // Collects the absolute paths of the selected files in descending key
                        // order. They are sent as a single multiple-item share to the package that
                        // shareToWhatsAppMultiple targets.
                        ArrayList<String> forwardList = new ArrayList<>();
                        SparseBooleanArray forwardSelected = adapter.getCheckedItems();
                        for (int i = forwardSelected.size() - 1; i >= 0; i--) {
                            if (forwardSelected.valueAt(i)) {
                                forwardList.add(adapter.getItem(forwardSelected.keyAt(i)).getAbsolutePath());

                            }
                        }
                        fileStore.shareToWhatsAppMultiple(forwardList, getActivity());
                        mode.finish();
                        return true;



                    case R.id.sharefiles:
                        // Same collection as for forward, but shareFiles sets no package, so the
                        // chooser lists every app that accepts the files.
                        ArrayList<String> shareList = new ArrayList<>();
                        SparseBooleanArray shareSelected = adapter.getCheckedItems();
                        for (int i = shareSelected.size() - 1; i >= 0; i--) {
                            if (shareSelected.valueAt(i)) {
                                shareList.add(adapter.getItem(shareSelected.keyAt(i)).getAbsolutePath());

                            }
                        }
                        fileStore.shareFiles(shareList, getActivity());
                        mode.finish();
                        return true;
                }

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, whether after an action or when dismissed. It
                // resets the shared loader and clears the adapter's selection so no stale marks
                // remain.
                loader.reset();
                adapter.clearSelection();
            }
        });

        // Loader id 0 with no arguments. The returned loader is kept so reloadFiles can force it
        // later.
        loader = getLoaderManager().initLoader(0, null, loaderCallbacks);

        reloadFiles();
        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {

            if (null != actionMode)
                actionMode.finish();

        }
    }

    public void reloadFiles() {

        // Does nothing until onCreateView has stored the loader. Otherwise it shows the spinner
        // and restarts loading in the background.
        if (loader != null) {
            swipeRefresh.setRefreshing(true);
            loader.forceLoad();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so files added while the screen was away appear.
        reloadFiles();

    }



}
