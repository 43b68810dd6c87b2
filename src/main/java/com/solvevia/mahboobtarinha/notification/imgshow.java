/*
 * Shows an image downloaded from the "strimglink" extra and, when it is tapped, opens "strlink" in
 * a way chosen by "strtype", then finishes. onCreate reads the three extras, fills the shared img
 * field and starts a DownloadImage task. That task decodes the image off the UI thread and sets it
 * on img back on the UI thread. The click handler branches on the type: "link" sends a plain VIEW,
 * "bazar" and "instagram" build package-targeted URIs, and "popup" prefers the
 * org.telegram.messenger package when it is installed. The base context is wrapped by
 * CalligraphyContextWrapper.
 */
package com.solvevia.mahboobtarinha.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solvevia.mahboobtarinha.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class imgshow extends Activity {

    /**
     * Written once in onCreate and read by DownloadImage.onPostExecute, so it must be assigned
     * before the task is executed.
     */
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgshow);

        Bundle extras = getIntent().getExtras();
        final String strimglink = extras.getString("strimglink");
        final String strlink = extras.getString("strlink");
        final String strtype = extras.getString("strtype");

        img = findViewById(R.id.im_imgshow);
        // The download runs in the background, so the screen and its click listener are live
        // before the image arrives.
        new DownloadImage().execute(strimglink);

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Matching is exact and case-sensitive. A type matching no branch starts
                    // nothing, but the screen still finishes.
                    if (strtype.equals("link")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strlink)));
                    }
                    else if (strtype.equals("bazar")){
                        bazar(strlink);
                    }
                    else if (strtype.equals("instagram")){
                        instagram(strlink);
                    }
                    else if (strtype.equals("popup")){
                        // The same link is opened either way; only the target package changes.
                        if (appInstalledOrNot("org.telegram.messenger")){
                            telegram(strlink);
                        }else{
                            popup(strlink);
                        }
                    }
                    // Reached after every branch that returns normally. bazar, instagram and
                    // telegram catch their own ActivityNotFoundException, so they still finish. If
                    // the "link" or popup start throws, control jumps to the catch and the screen
                    // stays open.
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        });
    }


    /**
     * A non-static inner class, so it can reach img and the activity's resources.
     */
    public class DownloadImage extends AsyncTask<String,Integer,Drawable> {

        @Override
        protected Drawable doInBackground(String... args) {
            // Only the first argument is used.
            return downloadImage(args[0]);
        }

        @Override
        protected void onPostExecute(Drawable imgdrawable) {
            // Runs on the UI thread. A null drawable from a failed download leaves the view
            // without an image.
            img.setImageDrawable(imgdrawable);
        }

        // get image to downloadedimage
        private Drawable downloadImage(String _url) {
            // Stays null if any step in the try throws, such as a malformed URL, an I/O error or a
            // null URL.
            Drawable myBitmapDrawable = null;
            try {
                InputStream is = new URL(_url).openStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // decodeStream returns null for bytes it cannot decode; the BitmapDrawable built
                // below then holds no bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                myBitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return myBitmapDrawable;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Done here, before any layout is inflated, so the wrapped context applies to every view
        // of this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // app installed or no
    private boolean appInstalledOrNot(String packageName) {
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // not installed.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void telegram(String link){
        Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        telegram.setPackage("org.telegram.messenger");
        // Needed here because the start can leave this activity, which finishes right after.
        telegram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(telegram);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void popup(String link) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK. An
        // ActivityNotFoundException is not caught here; it reaches the click handler's catch.
        getApplication().startActivity(i);
    }

    private void bazar(String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + packageName));
        intent.setPackage("com.farsitel.bazaar");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    private void instagram(String name) {
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + name));
        instagram.setPackage("com.instagram.android");
        instagram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(instagram);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
