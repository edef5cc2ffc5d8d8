/*
 * Runs as a plain program that opens the app's main screen under Robolectric and prints what it
 * shows. main hands the single test to JUnit and turns the result into the exit code. The test
 * starts StubServer on port 8787 only when nothing answers there, sets a fixed device id and
 * builds MainActivity. It then lets queued work run for about four seconds and prints the visible
 * text depth first.
 */
package com.zaldanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.nio.file.Paths;

import stubserver.StubServer;

/** Starts the app for a person: the server stand-in (unless it runs already), then MainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A successful connect means a server already listens there, and starting a second one
        // would fail to bind. Try-with-resources closes the probe socket at once.
        try (Socket ignored = new Socket("127.0.0.1", 8787)) {
            System.out.println("Server stand-in already runs on 127.0.0.1:8787");
        } catch (java.io.IOException notRunning) {
            StubServer.start(8787, Paths.get("stubs/server/data"));
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The same ANDROID_ID that SupportTest expects as the userId the app sends.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        AppTestBase.onTop(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of idling the main looper and sleeping 100 ms give background replies about
        // four seconds to post their results before printing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("=== The main screen shows ===");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree. Any TextView, buttons and fields
        // included, prints only non-empty text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
