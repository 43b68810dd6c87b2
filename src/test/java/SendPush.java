/*
 * Runs one push through the app under Robolectric and prints everything that follows. The system
 * property "push" supplies the JSON and "via" picks the entry point: "pushe" selects
 * MyPushListener, and any other value selects JsonService. Each started activity intent is printed
 * in the order the app made it. Explicit ones are launched as screens, and their visible texts and
 * images are printed. With -Dclick=true, the screen's action view is then pressed and the
 * resulting starts and finishing state are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevia.mahboobtarinha.notification.Dialog;
import com.solvevia.mahboobtarinha.notification.JsonService;
import com.solvevia.mahboobtarinha.notification.MyPushListener;
import com.solvevia.mahboobtarinha.notification.ScreensTest;
import com.solvevia.mahboobtarinha.notification.imgshow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric plays Android, the host. It creates the app from the manifest, builds the receiving
 * service, hands it the push as its SDK would, and prints what follows. Not a test; run it as
 * mvn -q test -Dtest=SendPush -Dvia=firejson|pushe -Dpush='{...}' [-Dclick=true]
 */
@RunWith(RobolectricTestRunner.class)
public class SendPush {

    @Test
    public void send() throws Exception {
        // Sends android.util.Log output to stdout, so the app's own log lines appear among the
        // printout.
        ShadowLog.stream = System.out;
        // Makes AsyncTasks run inline on the calling thread, so an image download has finished
        // before the screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
        // An absent property gives "{}", an empty push.
        JSONObject push = new JSONObject(System.getProperty("push", "{}"));
        if ("pushe".equals(System.getProperty("via"))) {
            Robolectric.setupService(MyPushListener.class).onMessageReceived(push, new JSONObject());
        } else {
            Robolectric.setupService(JsonService.class).onJsonReceived(push);
        }
        // Allows time for starts that come after a delay, such as the link that popup3 and popup4
        // open after their tag in PushTest.
        Thread.sleep(3000);
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Prepending reverses the pop order: if the app starts A then B, the pops yield B, A
            // and the list becomes [A, B].
            starts.add(0, intent); // the newest start comes first
        }
        for (Intent intent : starts) {
            print("starts", intent);
            // Only intents naming a component (the app's own screens) are launched; implicit VIEW
            // intents are just printed.
            if (intent.getComponent() != null) {
                show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            }
        }
    }

    private void show(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, with the push's intent as
        // its launch intent.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen " + screen.getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content));
        // Boolean.getBoolean is true only when the system property "click" equals "true", ignoring
        // case.
        if (!Boolean.getBoolean("click")) {
            return;
        }
        // Dialog is pressed on its download button; every other screen is pressed on im_imgshow.
        View action = activity.findViewById(screen == Dialog.class
                ? com.solvevia.mahboobtarinha.R.id.btn_dialog_download : com.solvevia.mahboobtarinha.R.id.im_imgshow);
        if (ScreensTest.clickExits(action)) {
            System.out.println("the app calls System.exit(0)");
        }
        // Drains every start the click made, newest first.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            print("the click starts", next);
        }
        System.out.println("screen finishing: " + activity.isFinishing());
    }

    private static void print(String what, Intent intent) {
        System.out.println(what + ": action=" + intent.getAction() + " data=" + intent.getData()
                + " package=" + intent.getPackage() + " component=" + intent.getComponent()
                + " extras=" + intent.getExtras());
    }

    /**
     * Walks the view tree depth first. Visible TextViews, buttons included, print their text.
     * Hidden ones print nothing, and ImageViews report whether a bitmap is present and its size.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            // Anything other than a BitmapDrawable, or a BitmapDrawable without a bitmap, counts
            // as no image.
            Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
            System.out.println("  ImageView: " + (bitmap == null ? "no image" : "image loaded, " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
