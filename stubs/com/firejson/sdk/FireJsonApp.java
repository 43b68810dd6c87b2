// Stand-in for the FireJson push SDK's Application, which no registry serves: init() would register the
// device with FireJson's push server, which can't be had here, so it does nothing.
package com.firejson.sdk;

import android.app.Application;

public class FireJsonApp extends Application {

    public void init() {
    }
}
