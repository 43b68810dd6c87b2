/*
 * Robolectric tests that feed JSON pushes in through both entry points and check which activities
 * the app starts. One entry point is JsonService.onJsonReceived and the other is
 * MyPushListener.onMessageReceived. The "key" field picks the behaviour: 1 and 2 open "link"
 * according to "type", 3 opens Dialog and 4 opens imgshow. push() and installTelegram() are static
 * so ScreensTest can reuse them. Each test gets a fresh application, so installed packages and
 * activity checking do not carry over between tests.
 */
package com.solvevia.mahboobtarinha.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application Robolectric builds from the manifest; started activities are recorded on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the push to JsonService as FireJson would, or to MyPushListener as Pushe would. */
    static void push(boolean pushe, String json) throws Exception {
        if (pushe) {
            // The Pushe path always gets an empty notification object; only the custom content
            // carries the push.
            Robolectric.setupService(MyPushListener.class).onMessageReceived(new JSONObject(json), new JSONObject());
        } else {
            Robolectric.setupService(JsonService.class).onJsonReceived(new JSONObject(json));
        }
    }

    /**
     * Registers a bare PackageInfo, so a package manager lookup by that name succeeds from then on
     * within the test.
     */
    static void installTelegram() {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData() + " " + intent.getPackage();
    }

    @Test
    public void appIsMyFont() {
        // The manifest's application class must be MyFont.
        assertTrue(app instanceof MyFont);
    }

    @Test
    public void keyOneOpensTheLinkByType() throws Exception {
        // Each expectation is checked for both entry points in turn.
        for (boolean pushe : new boolean[] {false, true}) {
            push(pushe, "{\"key\":1,\"type\":\"link\",\"link\":\"https://example.com\"}");
            assertEquals("https://example.com null", started());
            push(pushe, "{\"key\":1,\"type\":\"bazar\",\"link\":\"com.example.app\"}");
            assertEquals("bazaar://details?id=com.example.app com.farsitel.bazaar", started());
            push(pushe, "{\"key\":1,\"type\":\"instagram\",\"link\":\"name\"}");
            assertEquals("https://instagram.com/_u/name com.instagram.android", started());
            // a type key 1 does not know goes on to the popup handling
            push(pushe, "{\"key\":1,\"type\":\"popup1\",\"link\":\"tg://resolve?domain=x\"}");
            // The package is set here even though installTelegram() was never called in this test.
            assertEquals("tg://resolve?domain=x org.telegram.messenger", started());
        }
        // a link that no app opens is dropped, and the service goes on
        shadowOf(app).checkActivities(true);
        for (boolean pushe : new boolean[] {false, true}) {
            push(pushe, "{\"key\":1,\"type\":\"link\",\"link\":\"none:x\"}");
            // Neither push may throw out of the service, for either key or entry point.
            push(pushe, "{\"key\":2,\"type\":\"link\",\"link\":\"none:x\"}");
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void googlePlayOpensTheStoreElseTheWebPage() throws Exception {
        push(false, "{\"key\":1,\"type\":\"googleplay\",\"link\":\"com.example.app\"}");
        // Activity checking is off, so the market URI is recorded as started.
        assertEquals("market://details?id=com.example.app null", started());

        String web = "https://play.google.com/store/apps/details?id=com.example.app";
        shadowOf(app).checkActivities(true);
        // Only the web URL resolves now, so the market start fails and the web page must be
        // started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        push(false, "{\"key\":1,\"type\":\"googleplay\",\"link\":\"com.example.app\"}");
        assertEquals(web + " null", started());
    }

    @Test
    public void keyTwoPopsUpByType() throws Exception {
        for (boolean pushe : new boolean[] {false, true}) {
            push(pushe, "{\"key\":2,\"type\":\"link\",\"link\":\"https://t.me/x\"}");
            // Before installation, both link and popup2 start with no package.
            assertEquals("https://t.me/x null", started());
            push(pushe, "{\"key\":2,\"type\":\"popup2\",\"link\":\"https://t.me/x\"}");
            assertEquals("https://t.me/x null", started());
        }
        installTelegram();
        for (boolean pushe : new boolean[] {false, true}) {
            push(pushe, "{\"key\":2,\"type\":\"popup2\",\"link\":\"https://t.me/x\"}");
            // Once the package is installed, popup2 targets it.
            assertEquals("https://t.me/x org.telegram.messenger", started());
        }
    }

    @Test
    public void popupThreeAndFourOpenTheTagThenTheLink() throws Exception {
        // Three pushes: popup3 before installation, popup4 before installation, and popup4 after
        // it. popup3 targets the package even when it is not installed, while popup4 only does so
        // once it is.
        push(false, "{\"key\":2,\"type\":\"popup3\",\"tag\":\"https://t.me/tag3\",\"link\":\"https://t.me/link3\"}");
        push(true, "{\"key\":2,\"type\":\"popup4\",\"tag\":\"https://t.me/tag4\",\"link\":\"https://t.me/link4\"}");
        installTelegram();
        push(false, "{\"key\":2,\"type\":\"popup4\",\"tag\":\"https://t.me/tag5\",\"link\":\"https://t.me/link5\"}");
        // the newest start comes first
        assertEquals("https://t.me/tag5 org.telegram.messenger", started());
        assertEquals("https://t.me/tag4 null", started());
        assertEquals("https://t.me/tag3 org.telegram.messenger", started());
        // Only the three tag starts exist before the wait.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The link starts arrive during the wait. They are compared as a set because their order
        // is not asserted.
        Thread.sleep(3000);
        assertEquals(new HashSet<>(Arrays.asList("https://t.me/link3 org.telegram.messenger",
                "https://t.me/link4 null", "https://t.me/link5 org.telegram.messenger")),
                new HashSet<>(Arrays.asList(started(), started(), started())));
    }

    @Test
    public void keysThreeAndFourOpenTheirScreens() throws Exception {
        for (boolean pushe : new boolean[] {false, true}) {
            // Each JSON field reaches Dialog as an extra prefixed with "str", so "titr" becomes
            // "strtitr".
            push(pushe, "{\"key\":3,\"titr\":\"T\",\"text\":\"X\",\"btnname\":\"B\",\"icon\":\"file:i\",\"link\":\"L\",\"type\":\"link\"}");
            Intent dialog = shadowOf(app).getNextStartedActivity();
            assertEquals(Dialog.class.getName(), dialog.getComponent().getClassName());
            assertEquals("T X B file:i L link", String.join(" ", dialog.getStringExtra("strtitr"),
                    dialog.getStringExtra("strtext"), dialog.getStringExtra("strbtnname"),
                    dialog.getStringExtra("stricon"), dialog.getStringExtra("strlink"), dialog.getStringExtra("strtype")));

            push(pushe, "{\"key\":4,\"imglink\":\"file:i\",\"link\":\"L\",\"type\":\"link\"}");
            Intent image = shadowOf(app).getNextStartedActivity();
            assertEquals(imgshow.class.getName(), image.getComponent().getClassName());
            assertEquals("file:i L link", String.join(" ", image.getStringExtra("strimglink"),
                    image.getStringExtra("strlink"), image.getStringExtra("strtype")));
        }
    }

    @Test
    public void aPushWithAFieldMissingStartsNothing() throws Exception {
        for (boolean pushe : new boolean[] {false, true}) {
            // Cleared for each entry point, so the check sees only this push's log lines.
            ShadowLog.clear();
            // A key 3 push missing every field but "titr" must start nothing and log the parsing
            // failure.
            push(pushe, "{\"key\":3,\"titr\":\"T\"}");
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Exception in parsing json".equals(log.msg)));
        }
        ShadowLog.clear();
        // An empty Pushe push must produce no log line at all.
        push(true, "{}");
        assertTrue(ShadowLog.getLogs().isEmpty());
    }
}
