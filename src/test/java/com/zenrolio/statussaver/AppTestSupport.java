/*
 * Gives the Robolectric tests one base class with the application, a StatusFiles whose folders
 * they fill, and helpers that act as a user does. Files are written with chosen ages so that the
 * app's newest-first order can be checked. settle runs the main looper while background tasks
 * finish, and awaitInBackground waits without running it, so a test can look at the state before
 * the main thread applies results. The helpers assert as they go, so a failing step stops the test
 * right there.
 */
package com.zenrolio.statussaver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.zenrolio.statussaver.storage.StatusFiles;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps that the tests share: files in Robolectric's external storage, the main looper, dialogs,
 * selection modes and the intents that the app starts.
 */
public abstract class AppTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh StatusFiles for each test; the tests write into its folder fields, which are the
     * folders the app lists.
     */
    protected final StatusFiles storage = new StatusFiles();

    /** Writes a file into dir, last modified ageSeconds ago. */
    protected static File put(File dir, String name, int ageSeconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes());
        // Example: ageSeconds 10 sets the time to now minus 10000 ms; the 1000L keeps the product
        // in long arithmetic.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return file;
    }

    /** Runs the main looper and its clock for 3 s, giving the background tasks time to finish. */
    protected static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms of looper time make the 3 s, and the 10 ms real sleep in each
        // round lets background threads run between them.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits, without running the main looper, until the background work meets the condition. */
    protected static void awaitInBackground(BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls of 10 ms, about 3 s, before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Reads the dialog shown last, checks its title and clicks one of its buttons, as a user does. */
    protected static void answerDialog(String title, int button) throws InterruptedException {
        // Settles first so that posted work, including showing the dialog, has run before the
        // latest dialog is read.
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs the messages that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the grid items at these positions, which opens the grid's selection mode. */
    protected static ActionMode select(GridView grid, int... positions) {
        for (int position : positions) grid.setItemChecked(position, true);
        // The grid keeps its selection mode in a private field, read here by reflection so tests
        // can click its actions.
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    /** Clicks an action of the selection mode. */
    protected static void act(ActionMode mode, int actionId) {
        assertTrue(mode.getMenu().performIdentifierAction(actionId, 0));
    }

    /** Clicks the button of the grid item at position, and waits through its press animation. */
    protected static void clickItemButton(GridView grid, int position, int buttonId) throws InterruptedException {
        View button = grid.getChildAt(position).findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        settle();
    }

    /** The next screen that the activity started, past the system's permission requests. */
    protected static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The intent that the app sent through a chooser last. */
    protected Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Fails unless the app wrapped its intent in a chooser; the wrapped intent is carried in
        // the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
