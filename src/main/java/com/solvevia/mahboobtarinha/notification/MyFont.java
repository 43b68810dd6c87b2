/*
 * Extends FireJsonApp and calls its init once the base onCreate has run.
 */
package com.solvevia.mahboobtarinha.notification;

import com.firejson.sdk.FireJsonApp;

public class MyFont extends FireJsonApp {


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }
}
