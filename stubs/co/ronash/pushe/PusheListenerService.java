// Stand-in for the Pushe push SDK's listener service, which no registry serves: the SDK hands each push from
// its server to onMessageReceived(); here a push is handed to it by whoever calls it (SendPush, the tests).
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject customContent, JSONObject notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
