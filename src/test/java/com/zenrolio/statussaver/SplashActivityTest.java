/*
 * Robolectric tests of SplashActivity's storage-permission flow. launch checks that the manifest's
 * launcher entry is SplashActivity and then builds it, and nextStarted reads which screen it
 * started next. Each test sets or answers the storage permission, then checks for a permission
 * request, a dialog, the WDStatus folder, a started MainActivity and whether the splash is
 * finishing.
 */
package com.zenrolio.statussaver;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    /**
     * assertArrayEquals compares element by element, so this order must match the order in which
     * the activity requests the permissions.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private SplashActivity launch() {
        // Resolving the MAIN/LAUNCHER intent inside this package proves that the manifest makes
        // SplashActivity the entry point before the test builds it; setup() then runs the create,
        // start and resume steps.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String nextStarted(SplashActivity splash) {
        Intent next = nextScreen(splash);
        // Gives null when nothing was started, otherwise the class of the started intent's
        // component.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksForStorageAndGrantedMakesWDStatusAndOpensMain() throws Exception {
        SplashActivity splash = launch();
        settle();
        assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertNull(nextStarted(splash));

        // The grant is recorded first so that later permission checks agree with the result that
        // is delivered by hand below with request code 0.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(storage.wdStatusDir.isDirectory());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedBeforeOpensMainAfterOneSecondWithoutAsking() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = launch();
        // Advancing the main looper clock by 900 ms stays under the one-second delay, so no screen
        // may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(100);
        assertNull(nextStarted(splash));

        settle();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        // Null here means the activity never asked for permissions, because they were already
        // granted.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedShowsPermissionDialogWhoseGrantAsksAgain() throws Exception {
        SplashActivity splash = launch();
        settle();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();

        splash.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Pressing the positive button of the "Permission necessary" dialog must lead to a fresh
        // permission request.
        answerDialog("Permission necessary", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // assertNotSame proves that a second request object exists, rather than the first one
        // being read again.
        assertNotSame(first, again);
        assertArrayEquals(STORAGE, again.requestedPermissions);
        assertNull(nextStarted(splash));
        assertFalse(storage.wdStatusDir.exists());
    }
}
