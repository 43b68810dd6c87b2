/*
 * Turns Pushe push messages into actions, using the custom JSON's integer "key" and string "type".
 * They choose between opening a URL, a Bazaar or Instagram page, opening links in the Telegram app
 * or any viewer, and starting the Dialog or imgshow activity with extras. Cases 1 and 2 return
 * once a type matches; otherwise control falls into the next case, which re-reads its own fields.
 * Each launching helper adds FLAG_ACTIVITY_NEW_TASK, which starting activities from a service
 * requires. Parsed values are kept in fields that each message's case overwrites.
 */
package com.solvevia.mahboobtarinha.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    String type;
    String link;
    String tag;
    String imglink;
    String icon;
    String titr;
    String text;
    String btnname;
    String apkname;

    @Override
    public void onMessageReceived(JSONObject customContent, JSONObject notification) {

        // A payload with no keys carries nothing to dispatch, so the method returns before
        // logging.
        if (customContent.length() == 0)
            return;

        Log.i("Pushe", "Custom json Message: " + customContent.toString());

        try {
            // A missing or non-integer "key" throws JSONException and the message is only logged;
            // keys outside 1 to 4 do nothing.
            int key = customContent.getInt("key");
            switch (key) {

                // open link
                case 1:
                    link = customContent.getString("link");
                    type = customContent.getString("type");

                    // Worked example: key 1 with type "googleplay" matches nothing here or in case
                    // 2, so it reaches case 3; without an "icon" field getString throws and the
                    // message is logged and dropped.
                    if (type.equals("link")) {
                        openuri(link);
                        return;
                    }

                    else if (type.equals("bazar")){
                        bazar(link);
                        return;
                    }
                    else if (type.equals("instagram")){
                        instagram(link);
                        return;
                    }
                    // other types fall through to the popup handling

                // popup
                case 2:

                    // Same values on fall-through; needed when key is 2.
                    link = customContent.getString("link");
                    type = customContent.getString("type");

                    if (type.equals("link")) {
                        popup(link);
                        return;
                    }

                    else if (type.equals("popup1")){
                        // popup1 targets the Telegram app directly; popup2 checks it is installed
                        // and otherwise uses any viewer.
                        telegram(link);
                        return;
                    }

                    else if (type.equals("popup2")){
                        if (appInstalledOrNot("org.telegram.messenger")){
                            telegram(link);
                        }else{
                            popup(link);
                        }
                        return;
                    }
                    else if (type.equals("popup3")){
                        // A missing "tag" throws before anything opens; otherwise the tag link
                        // opens now and the main link 2500 ms later.
                        tag = customContent.getString("tag");
                        telegram(tag);
                        final String strlink = link;
                        // Each message gets its own Timer, whose thread runs the task once; cancel
                        // inside the task lets that thread end.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                telegram(strlink);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 2500);
                        return;
                    }
                    else if (type.equals("popup4")){
                        tag = customContent.getString("tag");
                        // Checked once, so both the tag link and the delayed main link use the
                        // same target.
                        if (appInstalledOrNot("org.telegram.messenger")){
                            telegram(tag);
                            final String strlink = link;
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    telegram(strlink);
                                    timer.cancel();
                                }
                            };
                            timer.schedule(task, 2500);
                        }else{
                            popup(tag);
                            final String strlink = link;
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    popup(strlink);
                                    timer.cancel();
                                }
                            };
                            timer.schedule(task, 2500);
                        }
                        return;
                    }
                    // other types fall through to the dialog

                //    dialog
                case 3:

                    // All six fields are required; any missing one throws, so Dialog never starts
                    // with partial extras.
                    icon = customContent.getString("icon");
                    titr = customContent.getString("titr");
                    text = customContent.getString("text");
                    link = customContent.getString("link");
                    btnname = customContent.getString("btnname");
                    type = customContent.getString("type");

                    dialog(link,text,btnname,icon,titr,type);

                    break;

                // show big image
                case 4:
                    // Passed to the imgshow activity as strimglink, strlink and strtype.
                    imglink = customContent.getString("imglink");
                    link = customContent.getString("link");
                    type = customContent.getString("type");

                    imgshow(imglink,link,type);

                    break;

            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the message is logged and dropped.
            Log.e("", "Exception in parsing json", e);
        }
    }

    // app installed or no
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // NameNotFoundException from getPackageInfo is the only way this returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed ;
    }

    // intent url
    private void openuri(String link) {
        // "" + link turns null into the text "null" before it is parsed.
        String url = ""+link;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        try {
            // The application context needs the NEW_TASK flag set above; a link no app can view is
            // logged by the catch.
            getApplication().startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

//    popup
    private void popup(String link) {

        // Same as openuri: any viewer app, started from the application context.
        String url = ""+link;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        try {
            getApplication().startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    // open dialog
    private void dialog(String link , String text, String btnname,String icon,String titr,String type) {
        System.out.println("dialog");
        Intent intent = new Intent();
        // Explicit intent to Dialog; the six keys match those its onCreate reads, and NEW_TASK is
        // required from a service.
        intent.setClass(this, Dialog.class);
        intent.putExtra("strlink", link);
        intent.putExtra("strtitr", titr);
        intent.putExtra("stricon", icon);
        intent.putExtra("strtext", text);
        intent.putExtra("strbtnname", btnname);
        intent.putExtra("strtype", type);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // show image
    private void imgshow(String imglink,String link,String type) {
        System.out.println("imgshow");
        Intent intent = new Intent();
        intent.setClass(this, imgshow.class);
        intent.putExtra("strimglink", imglink);
        intent.putExtra("strlink", link);
        intent.putExtra("strtype", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void telegram(String link){
        Uri uri = Uri.parse(link);
        Intent telegram = new Intent(Intent.ACTION_VIEW, uri);
        // Pinned to the Telegram package; if that app cannot open the link, the exception is
        // logged.
        telegram.setPackage("org.telegram.messenger");
        telegram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(telegram);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void bazar(String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The value is treated as a package name, becoming the id of the Bazaar details URI, and
        // only the Bazaar app may open it.
        intent.setData(Uri.parse("bazaar://details?id=" + packageName));
        intent.setPackage("com.farsitel.bazaar");
        try{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    private void instagram(String name) {

        Intent instagram = new Intent(Intent.ACTION_VIEW);

        // The value is treated as a user name appended to the profile URL prefix and opened only
        // in the Instagram app.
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
