/*
 * Shows the saved status files in a grid, filled by an AsyncTaskLoader that lists statusStorage's
 * wdStatusDir off the main thread. Reloads go through the static reloadFiles, which is called from
 * onCreate, onResume, pull-to-refresh, the update broadcast and after a delete. Each result
 * refills the shared files list in place, then updates the empty notice, the title and the
 * spinner. A long press opens an action mode that shares, forwards, deletes or selects all,
 * reading the choices from the adapter's checked items. Tapping an item or the show-all button
 * opens ImageViewerActivity over the same list.
 */
package com.zenrolio.statussaver;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrolio.statussaver.ads.AdManager;
import com.zenrolio.statussaver.gallery.FileAdapter;
import com.zenrolio.statussaver.storage.StatusFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Several fields are static so the static reloadFiles() can reach them. They always point at the
 * most recently created instance, because onCreate overwrites them, and are cleared when that
 * instance is destroyed.
 */
public class SavedStatusActivity extends AppCompatActivity {

    GridView gridView;
    TextView noticeText;
    FileAdapter adapter;
    BroadcastReceiver updateReceiver;
    static SwipeRefreshLayout refreshLayout;
    RelativeLayout adContainer;
    int scrollPosition;
    /**
     * Set from initLoader in onCreate together with refreshLayout, and cleared together with it in
     * onDestroy, so while it is non-null refreshLayout is also set.
     */
    private static Loader statusLoader;
    static android.app.Activity hostActivity;
    ActionMode actionMode;
    StatusFiles statusStorage;
    /**
     * The adapter is given this same list object in onCreate, so loads refill it in place rather
     * than replacing it.
     */
    private ArrayList<File> files = new ArrayList<>();
    AdManager adManager;

    /**
     * Shows the spinner and forces a new background load. It does nothing while no instance holds
     * the loader, for example after the latest instance has been destroyed.
     */
    public static void reloadFiles() {
        if (statusLoader != null) {
            refreshLayout.setRefreshing(true);
            statusLoader.forceLoad();
        }
    }

    /**
     * Empty hook that receives the adapter count after each finished load.
     */
    public static void onFileCountChanged(int fileCount) {

    }

    /**
     * Called for each update broadcast; it starts a reload and reattaches the adapter so the grid
     * redraws.
     */
    public void refreshGrid() {
        reloadFiles();
        gridView.setAdapter(adapter);
    }

    LoaderManager.LoaderCallbacks<List<File>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<File>>() {
        @Override
        public Loader<List<File>> onCreateLoader(int id, Bundle args) {
            // The loader's context is the static hostActivity, so onCreate must set that field
            // before initLoader asks for a loader.
            @SuppressLint("StaticFieldLeak") Loader<List<File>> mediaLoader = new AsyncTaskLoader<List<File>>(hostActivity) {
                @Override
                public List<File> loadInBackground() {
                    // Runs on the loader's worker thread; its list is handed to onLoadFinished on
                    // the main thread.
                    return statusStorage.listStatuses(statusStorage.wdStatusDir);
                }
            };
            return mediaLoader;
        }

        @Override
        public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
            files.clear();
            for(File file : data) {
                files.add(file);
            }
            // A size is never negative, so this branch is taken only for an empty folder, which
            // shows the notice text.
            if(files.size() <= 0){
                noticeText.setVisibility(View.VISIBLE);
            }else{
                noticeText.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Three loaded files give the title "Saved (3)".
            hostActivity.setTitle("Saved (" + adapter.getCount() + ")");
            onFileCountChanged(adapter.getCount());
        }

        @Override
        public void onLoaderReset(Loader<List<File>> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_status);
        // A fresh builder with nothing enabled replaces the process's VM policy, so no VM-policy
        // detections stay active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        statusStorage = new StatusFiles();
        adContainer = findViewById(R.id.adviewContainer);
        adManager = new AdManager(this, this.getWindowManager(), adContainer);
        adManager.loadBanner();
        gridView = this.findViewById(R.id.gridview_f);
        refreshLayout = this.findViewById(R.id.sw);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        adapter = new FileAdapter(this, R.layout.photo_item, files, this, 1);
        hostActivity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This title is shown before the first load finishes; onLoadFinished rewrites it with the
        // loaded count.
        this.setTitle("Saved (" + adapter.getCount() + ")");
        findViewById(R.id.btnShowAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerActivity.start(hostActivity, files, 0);
            }
        });

        gridView.setAdapter(adapter);
        // With the modal mode, a long press starts an ActionMode and sends check changes to the
        // MultiChoiceModeListener set below.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh only while the grid is scrolled to the top
                refreshLayout.setEnabled(firstVisibleItem == 0);
                scrollPosition = view.getFirstVisiblePosition();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFiles();
                gridView.setAdapter(adapter);
                // Hides the spinner that reloadFiles just showed. Loading goes on in the
                // background, and onLoadFinished sets refreshing to false again.
                refreshLayout.setRefreshing(false);
            }
        });
        noticeText = this.findViewById(R.id.txtNotify);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageViewerActivity.start(hostActivity, files, position);
            }
        });

        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete, menu);
                // Kept so the current selection mode can be reached outside this callback.
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.sharefiles:
                        ArrayList<String> shareList = new ArrayList<>();
                        SparseBooleanArray shareSelected = adapter.getCheckedItems();
                        // Checked items are walked from the highest key down. keyAt gives the
                        // adapter position and valueAt tells whether it is still checked, so
                        // entries {2:true, 5:false} share only position 2.
                        for (int i = shareSelected.size() - 1; i >= 0; i--) {
                            if (shareSelected.valueAt(i)) {
                                File singleFile = adapter.getItem(shareSelected.keyAt(i));
                                shareList.add(singleFile.getAbsolutePath());
                            }
                        }
                        statusStorage.shareFiles(shareList, hostActivity);
                        mode.finish();
                        return true;

                    case R.id.forward:
                        ArrayList<String> forwardList = new ArrayList<>();
                        SparseBooleanArray forwardSelected = adapter.getCheckedItems();
                        for (int i = forwardSelected.size() - 1; i >= 0; i--) {
                            if (forwardSelected.valueAt(i)) {
                                File singleFile = adapter.getItem(forwardSelected.keyAt(i));
                                forwardList.add(singleFile.getAbsolutePath());
                            }
                        }
                        // The list is built exactly as in the share case; only the target of the
                        // send differs.
                        statusStorage.shareToWhatsAppMultiple(forwardList, hostActivity);
                        mode.finish();
                        return true;
                    case R.id.delete:
                        // The dialog runs asynchronously, so the selection is read only when Yes
                        // is pressed, not here.
                        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                        builder.setTitle("Confirm");
                        builder.setMessage("Do you want to delete selected files");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(hostActivity, "Selected files has been deleted.",
                                        Toast.LENGTH_SHORT).show();
                                SparseBooleanArray selected = adapter
                                        .getCheckedItems();
                                // Positions go from highest to lowest, so each removal happens
                                // above the positions still to visit, and those positions keep
                                // pointing at the items the user picked.
                                for (int i = selected.size() - 1; i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        File selectedItem = adapter.getItem(selected.keyAt(i));
                                        adapter.remove(selectedItem);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // finish triggers onDestroyActionMode, which resets the loader and
                                // clears the selection, before reloadFiles forces a fresh listing.
                                mode.finish();
                                reloadFiles();
                                gridView.setAdapter(adapter);
                            }

                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(hostActivity, "Delete Canceled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();


                        // Returns at once to consume the click, while the dialog stays open for
                        // the user's choice.
                        return true;

                    case R.id.select_all:
                        // Checking each position fires onItemCheckedStateChanged once per newly
                        // checked item. The adapter's own selection is then set in full by
                        // selectAll.
                        for (int i = 0; i < files.size(); i++) {
                            gridView.setItemChecked(i, true);
                        }
                        adapter.selectAll();

                        adapter.notifyDataSetChanged();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, whether through finish in an action or through the
                // user closing it, so selection state never outlives the mode.
                statusLoader.reset();
                adapter.clearSelection();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title is the grid's checked count, for example "2" after two items are
                // picked.
                mode.setTitle(""+gridView.getCheckedItemCount());
                adapter.toggleSelection(position);
            }
        });

        // Loader id 0 is created on first call and reused after that. The following reloadFiles
        // starts the first load at once.
        statusLoader = getLoaderManager().initLoader(0, null, loaderCallbacks);
        reloadFiles();
        // The receiver is registered here and unregistered in onDestroy, so each instance listens
        // only while it exists.
        IntentFilter intentFilter = new IntentFilter("com.zenrolio.statussaver.update");
        this.updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGrid();
            }
        };
        registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.set_refresh) {
            PackageManager packageManager = getPackageManager();

            // Gives null when no launchable package by that name is installed; the click is then
            // consumed with no action.
            Intent intent = packageManager.getLaunchIntentForPackage("com.whatsapp");

            if (intent == null) {
                return true;

            }
            startActivity(intent);
            return true;

        }

        // Consumed with no action, so it never reaches the superclass.
        if (item.getItemId() == R.id.set_slideshow) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files changed while the screen was hidden.
        reloadFiles();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        // Lets the destroyed screen go, unless a newer one has taken the fields over.
        if (hostActivity == this) {
            hostActivity = null;
            refreshLayout = null;
            statusLoader = null;
        }
        super.onDestroy();
    }
}
