// Stand-in for the FireJson push SDK's receiving service, which no registry serves: the SDK hands each push
// from its server to onJsonReceived(); here a push is handed to it by whoever calls it (SendPush, the tests).
package com.firejson.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public class FireJsonService extends Service {

    public void onJsonReceived(JSONObject data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
