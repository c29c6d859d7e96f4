/*
 * Drives the app from its launcher activity to the main screen, granting each permission it asks
 * for, then prints each tab's notice or item count. It can seed the statuses folder first. A loop
 * of up to 100 steps starts whatever the last activity launched, settles, answers each new
 * permission request once and follows nextScreen. The loop stops as soon as the current activity
 * is MainActivity.
 */
package com.zenrolio.statussaver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, from the manifest's launcher, and prints what it shows. Not a
 * test: run it with {@code mvn test -Dtest=Launch [-Dstatuses=DIR]}. With -Dstatuses, the files in
 * DIR are first copied into the statuses folder that the app reads (StatusFiles.statusDir).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        String given = System.getProperty("statuses");
        if (given != null) {
            File statusDir = storage.statusDir;
            statusDir.mkdirs();
            // listFiles returns null when the path is not a folder, so -Dstatuses must name an
            // existing folder; subfolders are skipped and existing files replaced.
            for (File file : new File(given).listFiles()) {
                if (file.isFile()) {
                    Files.copy(file.toPath(), new File(statusDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.out.println("Copied " + given + " into " + statusDir);
        }

        // Resolves this package's launcher entry from the manifest, so the run starts at whichever
        // activity is declared there.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 100 && !(activity instanceof MainActivity); step++) {
            // A null intent means nothing new was started this step; the same activity is settled
            // again, which gives a delayed start a chance.
            if (intent != null) {
                System.out.println("Started " + intent.getComponent().getClassName());
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            settle();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity with the last answered request, so one request is not granted
            // twice while the loop waits for the next screen.
            if (asked != null && asked != answered) {
                System.out.println("Granted " + String.join(", ", asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                answered = asked;
                // Robolectric records the request but does not answer it, so the result is
                // delivered here by hand with every permission granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            intent = nextScreen(activity);
        }

        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            settle();
            View view = ((MainActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
            TextView notice = view.findViewById(R.id.txtNotify);
            // A visible notice, such as for an empty folder, is printed instead of the count.
            System.out.println(pager.getAdapter().getPageTitle(tab) + ": " + (notice.getVisibility() == View.VISIBLE
                    ? notice.getText() : ((GridView) view.findViewById(R.id.gridview_f)).getCount() + " items"));
        }
    }
}
