/*
 * Shows a splash logo with Glide and hides the spinner once the image loads or fails. After one
 * second it either opens MainActivity or asks for storage read and write permissions. A granted
 * result creates the status folder in the background and moves on. A denied result shows a dialog
 * whose Grant button asks again, so the splash stays until permission is given or the dialog is
 * dismissed.
 */
package com.zenrolio.statussaver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrolio.statussaver.storage.StatusFiles;

public class SplashActivity extends AppCompatActivity {

    /**
     * Passed with each permission request; onRequestPermissionsResult does not check it.
     */
    int permissionRequestCode = 0;
    final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Check the permissions; always true below API 23.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // A null context or permissions array also skips the checks and yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public void createAppFolder(){
        // Runs the existence check and mkdir off the main thread. mkdir creates only the last path
        // segment, so it needs the parent directories to exist.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                if(!new StatusFiles().wdStatusDir.exists()){
                    new StatusFiles().wdStatusDir.mkdir();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the extra dex files are loaded before onCreate runs
        // any code.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dumy_layout);
        final ImageView logoView = this.findViewById(R.id.image_logo);
        final ProgressBar progressBar = this.findViewById(R.id.progress);

        RequestBuilder<Drawable> drawableRequest = Glide.with(this).load(R.drawable.logo);
        drawableRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on and apply its default handling to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        drawableRequest.into(logoView);

        // The Handler is built on the main thread in onCreate, so the delayed runnable already
        // runs there and runOnUiThread executes its body directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!hasPermissions(SplashActivity.this, permissions)){
                            ActivityCompat.requestPermissions(SplashActivity.this, permissions, permissionRequestCode);
                        }else{
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }
                });
            }
        },1000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, which is WRITE_EXTERNAL_STORAGE by the array's order.
        // With write granted and read denied, the app still goes ahead.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // The folder is created asynchronously, so MainActivity may start before the folder
            // exists.
            createAppFolder();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Dismissing the dialog leaves the splash open with no further request.
            dialog.setCancelable(true);
            dialog.setTitle("Permission necessary");
            dialog.setMessage("Storage Permission is Necessary.");
            dialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SplashActivity.this,permissions, permissionRequestCode);
                }
            });
            dialog.create().show();
        }
    }

}
