/*
 * Shows a pushed message as a full-screen dialog: a title, scrollable text, an icon fetched from a
 * URL and one action button, all built from six string extras. onCreate reads these from the
 * launching intent. When the activity is recreated, it reads them from the saved state, which
 * onSaveInstanceState fills with a copy of those extras. The icon downloads on an AsyncTask whose
 * result is applied on the UI thread. The action button launches a target chosen by the type
 * extra, then normally finishes the activity and ends the process; the back key does nothing.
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
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevia.mahboobtarinha.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Dialog extends Activity {

    TextView _top;
    TextView _title;
    TextView _description;
    Button _btn;
    Bitmap mIcon_val;
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        String strlink = null;
        String strtext = null;
        String strbtnname = null;
        String strtitr =null;
        String stricon = null;
        String strtype = null;
        // A null saved state means a first start, so values come from the intent; otherwise the
        // activity is being recreated and reads what onSaveInstanceState stored under the same
        // keys.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                strlink= null;
                strtext= null;
                strbtnname= null;
                strtitr =null;
                stricon= null;
                strtype= null;
            } else {
                strlink= extras.getString("strlink");
                strtext= extras.getString("strtext");
                strbtnname= extras.getString("strbtnname");
                strtitr= extras.getString("strtitr");
                stricon= extras.getString("stricon");
                strtype= extras.getString("strtype");
            }
        } else {
            // Those entries were copied from the intent's String extras, so each cast yields a
            // String or null.
            strlink= (String) savedInstanceState.getSerializable("strlink");
            strtext= (String) savedInstanceState.getSerializable("strtext");
            strbtnname= (String) savedInstanceState.getSerializable("strbtnname");
            strtitr= (String) savedInstanceState.getSerializable("strtitr");
            stricon= (String) savedInstanceState.getSerializable("stricon");
            strtype= (String) savedInstanceState.getSerializable("strtype");
        }

        _top = findViewById(R.id.tv_dialog_top);
        _title = findViewById(R.id.tv_dialog_title);
        _description = findViewById(R.id.tv_dialog_description);
        img = findViewById(R.id.im_dialog_logo);
        _btn = findViewById(R.id.btn_dialog_download);

        Button dialogbtnclose = findViewById(R.id.btn_dialog_close);
        // Closing only finishes this activity and starts nothing.
        dialogbtnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _title.setText(strtitr);

        _description.setText(strtext);
        _description.setMovementMethod(new ScrollingMovementMethod());

        _btn.setText(strbtnname);

        // The download runs off the UI thread, so the icon appears only once the task's
        // onPostExecute sets it.
        new DownloadImage().execute(stricon);
        img.setImageBitmap(mIcon_val);

        // The Handler created here posts to the main thread; 3 * 1000 ms enables the image view
        // three seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                img.setEnabled(true);
            }
        }, 3 * 1000);

        new Thread(new Runnable() {
            @Override public void run() {
                while (!isDestroyed()) {
                try {
                    Thread.sleep(20);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }}
            }
        }).start();



        // Final copies so the anonymous click listener below can capture them.
        final String strlinkdialog = strlink;
        final String strtypedialog = strtype;
        // Worked example: type "popup" with Telegram installed opens the link in that app; without
        // it, any viewer opens it. Types other than the four handled here do nothing and leave the
        // dialog open.
        _btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // dialog link
                    if (strtypedialog.equals("link")){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strlinkdialog));
                        startActivity(i);
                        finish();
                        // For "link", and for "popup" without Telegram, a failed start throws to
                        // the catch below, skipping finish and exit so the dialog stays; the
                        // bazar, instagram and telegram helpers catch their own failures, so the
                        // dialog closes even when nothing opened.
                        System.exit(0);
                    }
// dialog bazar
                    else if (strtypedialog.equals("bazar")){
                        bazar(strlinkdialog);
                        finish();
                        System.exit(0);
                    }
// dialog instagram
                    else if (strtypedialog.equals("instagram")){
                        instagram(strlinkdialog);
                        finish();
                        System.exit(0);
                    }
// dialog popup
                    else if (strtypedialog.equals("popup")){
                        if (appInstalledOrNot("org.telegram.messenger")){
                            telegram(strlinkdialog);
                            finish();
                            System.exit(0);
                        }else{
                            popup(strlinkdialog);
                            finish();
                            System.exit(0);
                        }
                    }
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        });
    }


    /**
     * doInBackground downloads on a worker thread; onPostExecute then runs on the UI thread, the
     * only thread where the image view may be changed.
     */
    public class DownloadImage extends AsyncTask<String,Integer,Drawable> {

        @Override
        protected Drawable doInBackground(String... args) {
            return downloadImage(args[0]);

        }

        @Override
        protected void onPostExecute(Drawable imgdrawable) {
            // A failed download delivers null, which clears the image view.
            img.setImageDrawable(imgdrawable);
        }


        // get image to downloadedimage
        private Drawable downloadImage(String _url) {
            // Any exception, such as a malformed or null URL or a network error, is logged and
            // leaves the result null.
            URL url;
            Drawable myBitmapDrawable = null;
            try {
                url = new URL(_url);
                InputStream is = url.openStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                myBitmapDrawable = new BitmapDrawable(bitmap);


            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return  myBitmapDrawable;
        }
    }



    private void setImage(Drawable drawable){
        img.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the launching extras keeps the keys onCreate reads available when the activity
        // is recreated, for example after a rotation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    /**
     * The empty override keeps the back key from dismissing the dialog, so leaving depends on the
     * two buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    /**
     * Wrapping the base context lets Calligraphy apply its font handling to views inflated here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));        }

    // app installed or no
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // the only path that returns false.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed ;
    }
    /**
     * Pinning the intent to the Telegram package means only that app may open the link; if it
     * cannot, the exception is logged and nothing opens.
     */
    private void telegram(String link){
        Uri uri = Uri.parse(link);
        Intent telegram = new Intent(Intent.ACTION_VIEW, uri);
        telegram.setPackage("org.telegram.messenger");
        telegram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(telegram);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the link in any app that handles ACTION_VIEW for it; concatenating with "" turns a
     * null link into the text "null".
     */
    private void popup(String link) {
        String url = ""+link;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        // The application context requires FLAG_ACTIVITY_NEW_TASK, set above; with no catch here,
        // a missing handler throws back to the click listener's catch.
        getApplication().startActivity(i);

    }
    /**
     * Treats the value as a package name, appended to the details URI as its id, and opens that
     * page only in the Bazaar store app.
     */
    private void bazar(String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("bazaar://details?id=" + packageName));
        intent.setPackage("com.farsitel.bazaar");
        try{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Treats the value as a user name, appended to the profile URL prefix, and opens it only in
     * the Instagram app.
     */
    private void instagram(String name) {

        Intent instagram = new Intent(Intent.ACTION_VIEW);

        instagram.setData(Uri.parse("https://instagram.com/_u/" + name));
        instagram.setPackage("com.instagram.android");

        try {
            instagram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(instagram);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
