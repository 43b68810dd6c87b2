/*
 * Robolectric tests that launch Dialog and imgshow from the intents FireJson-style pushes start.
 * They check what each screen shows, then press its action view to see what it starts and whether
 * it finishes. setUp writes a 6x4 PNG to a temp file and passes its file: URI as both the icon and
 * the image link, so a width of 6 proves the screen decoded that image. clickExits is public and
 * static so SendPush can reuse it to tell whether a press ends the process.
 */
package com.solvevia.mahboobtarinha.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevia.mahboobtarinha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private String icon;

    /** Presses the view; true when the app then calls System.exit, which a SecurityManager stops here. */
    public static boolean clickExits(View view) {
        // Kept so the finally block can put the previous manager back whatever the click does.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exception unwinds out of performClick before the process can exit, which the
                // catch turns into true.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view.performClick();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline, so the image download has completed by the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = File.createTempFile("icon", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 6 wide and 4 high; the width is what the tests read back. PNG ignores the quality
            // argument of 100.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        icon = file.toURI().toString();
    }

    /** The screen that a FireJson push opens, launched from the intent the push starts. */
    private ActivityController<? extends Activity> open(String push) throws Exception {
        // The FireJson path; the intent popped is the one this push just started.
        PushTest.push(false, push);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    private ActivityController<? extends Activity> dialog(String type) throws Exception {
        return open("{\"key\":3,\"titr\":\"Title\",\"text\":\"Text\",\"btnname\":\"Get\",\"icon\":\"" + icon
                + "\",\"link\":\"com.example.app\",\"type\":\"" + type + "\"}");
    }

    /** The title, the text and the button label that the Dialog shows. */
    private static String shown(Activity dialog) {
        return text(dialog, R.id.tv_dialog_title) + " " + text(dialog, R.id.tv_dialog_description) + " "
                + text(dialog, R.id.btn_dialog_download);
    }

    private Activity image(String type) throws Exception {
        return open("{\"key\":4,\"imglink\":\"" + icon + "\",\"link\":\"com.example.app\",\"type\":\"" + type + "\"}").get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageWidth(Activity activity, int id) {
        // Throws ClassCastException or NullPointerException if the view holds no BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData() + " " + intent.getPackage();
    }

    @Test
    public void dialogShowsThePushAndItsButtonOpensTheLink() throws Exception {
        Activity dialog = dialog("link").get();
        assertEquals("Title Text Get", shown(dialog));
        // 6 is the width of the PNG written in setUp.
        assertEquals(6, imageWidth(dialog, R.id.im_dialog_logo));
        // The download button ends the process; the start it made is still recorded.
        assertTrue(clickExits(dialog.findViewById(R.id.btn_dialog_download)));
        // With type "link", "com.example.app" is parsed as the URI unchanged, and no package is
        // set.
        assertEquals("android.intent.action.VIEW com.example.app null", started(dialog));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogClosesByItsButtonAndNotByBack() throws Exception {
        // Snapshot taken before launch, so only threads created afterwards are inspected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = dialog("link");
        Activity dialog = controller.get();
        // A full back press, down then up, must leave the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertTrue(dialog.isFinishing());
        // once destroyed, the screen leaves no thread of its own running
        controller.pause().stop().destroy();
        Thread.sleep(200);
        assertFalse(Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey()))
                .flatMap(e -> Arrays.stream(e.getValue()))
                .anyMatch(frame -> frame.getClassName().startsWith(Dialog.class.getName() + "$")));
    }

    @Test
    public void imageScreenShowsTheImageAndATapOpensTheLink() throws Exception {
        Activity screen = image("link");
        assertEquals(6, imageWidth(screen, R.id.im_imgshow));
        screen.findViewById(R.id.im_imgshow).performClick();
        assertEquals("android.intent.action.VIEW com.example.app null", started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theActionOpensByType() throws Exception {
        // The second column is "action data package". "popup telegram" installs the package first
        // and then runs type "popup"; it comes last because the installation persists for later
        // cases.
        String[][] cases = {
                {"bazar", "android.intent.action.VIEW bazaar://details?id=com.example.app com.farsitel.bazaar"},
                {"instagram", "android.intent.action.VIEW https://instagram.com/_u/com.example.app com.instagram.android"},
                {"popup", "android.intent.action.VIEW com.example.app null"},
                {"popup telegram", "android.intent.action.VIEW com.example.app org.telegram.messenger"}};
        for (String[] c : cases) {
            if (c[0].endsWith("telegram")) {
                PushTest.installTelegram();
            }
            // Takes the first word, so "popup telegram" runs as "popup".
            String type = c[0].split(" ")[0];
            Activity dialog = dialog(type).get();
            // Dialog's button exits the process for every type; the type is the failure message.
            assertTrue(type, clickExits(dialog.findViewById(R.id.btn_dialog_download)));
            assertEquals(c[1], started(dialog));
            assertTrue(dialog.isFinishing());

            Activity screen = image(type);
            // The image screen never exits; it only finishes.
            assertFalse(clickExits(screen.findViewById(R.id.im_imgshow)));
            assertEquals(c[1], started(screen));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void recreatedDialogKeepsThePush() throws Exception {
        // recreate() destroys and rebuilds the dialog with the same intent, so the push must be
        // shown again from its extras.
        Activity dialog = dialog("bazar").recreate().get();
        assertEquals("Title Text Get", shown(dialog));
        assertTrue(clickExits(dialog.findViewById(R.id.btn_dialog_download)));
        assertEquals("android.intent.action.VIEW bazaar://details?id=com.example.app com.farsitel.bazaar", started(dialog));
    }
}
