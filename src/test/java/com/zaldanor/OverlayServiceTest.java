/*
 * Robolectric tests that drive the overlay service ForegroundServiceShow, started either from
 * MainActivity's Start/Stop button or built directly, and read the toasts it shows by moving the
 * main looper's clock forward. Helpers insert selected rows into mess, build MainActivity offline
 * with the local licence active, and turn a recorded start intent into a service that has been
 * created and started. The checks cover the userinfo.bigend flag, the foreground notification,
 * toast styling taken from the stting row, texts and images shown together or in turn,
 * self-stopping, error reporting and reload. Shared state in StateShowingMessage, Keystore and
 * myLocalData is always set before the service is built.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The overlay: Start/Stop on the main screen and ForegroundServiceShow's toasts. */
public class OverlayServiceTest extends AppTestBase {

    /**
     * Each text becomes a mess row with show '1', which is how these tests mark a message as
     * selected; zirid and id_dasteh get the same values in every row.
     */
    private void select(String... texts) {
        for (String t : texts) sql("INSERT INTO mess (matn, zirid, show, id_dasteh) VALUES (?, '70', '1', '11')", t);
    }

    /**
     * Runs every main-looper task due within the next millis of fake time; the service's message
     * timing moves only when this is called, so without it no next toast appears.
     */
    private void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches the custom layout of the most recently shown toast, so at least one toast must have
     * been shown before this is called.
     */
    private static View toastView(int id) {
        return ShadowToast.getLatestToast().getView().findViewById(id);
    }

    /**
     * An image-only toast hides its text view, and in that case this returns "".
     */
    private static String toastText() {
        TextView t = (TextView) toastView(R.id.mytoast_text);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Offline, so only the local trial decides; the test lets itself in as the rules ask. */
    private MainActivity main() {
        goOffline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The licence flag is set after the activity is built, so that the later Start press finds
        // it active.
        myLocalData.setIsActive(1);
        return a;
    }

    private ServiceController<ForegroundServiceShow> pressStart(MainActivity a) {
        // The click only requests the service; Robolectric records the intent without running it,
        // so the test builds the service from that same intent and calls create and then
        // startCommand with flags 0 and startId 1.
        a.findViewById(R.id.MainactivityBTNStartEnd).performClick();
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(ForegroundServiceShow.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ForegroundServiceShow.class, started).create().startCommand(0, 1);
    }

    private ServiceController<ForegroundServiceShow> running() {
        myLocalData.setIsActive(1);
        // Both flags are set before create, because the service reads this state as soon as it is
        // built.
        StateShowingMessage.setState(1);
        return Robolectric.buildService(ForegroundServiceShow.class).create().startCommand(0, 1);
    }

    @Test
    public void startShowsTheSelectedMessagesWithTheSettingsAndStopEndsIt() {
        dbValue("select 1");
        select("I am calm", "I am strong");
        // An unselected row (show '0') that must never appear among the toasts.
        sql("INSERT INTO mess (matn, zirid, show, id_dasteh) VALUES ('Not picked', '70', '0', '11')");
        // Worked values: color_txt -65536 is opaque red 0xFFFF0000; opacityText 51 gives an alpha
        // of 51/255 = 0.2; color_bc -16777216 is opaque black; time 3000 is the gap between
        // messages that the advance calls below measure; location 12 leads to Gravity.TOP.
        sql("UPDATE stting SET location = 12, time = 3000, show_time = 2500, fontsize = 24, color_txt = -65536,"
                + " opacityText = 51, setback = 1, color_bc = -16777216, opacityBackground = 100 WHERE id = 1");
        MainActivity a = main();
        ServiceController<ForegroundServiceShow> sc = pressStart(a);
        TextView button = a.findViewById(R.id.MainactivityBTNStartEnd);
        assertEquals("Stop", button.getText().toString());
        assertEquals("Subliminal app", shadowOf(sc.get()).getLastForegroundNotification().extras.getString("android.title"));
        // bigend reads "1" while the service runs and returns to "0" after Stop.
        assertEquals("1", dbValue("select bigend from userinfo"));

        assertEquals("I am calm", toastText());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        TextView text = (TextView) toastView(R.id.mytoast_text);
        // fontsize is in sp, so the expected pixel size is converted with the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, a.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        assertEquals(-65536, text.getCurrentTextColor());
        assertEquals(0.2f, text.getAlpha(), 0.01);
        // ColorDrawable scales its colour's own alpha (255 * 100 >> 8), so opacity 100 draws as 99.
        assertEquals(0x63000000, ((ColorDrawable) text.getBackground()).getColor());
        // Timing trace: the first toast appears at start, only one has been shown after 2999 ms,
        // the next 1 ms reaches 3000 and shows the second text, and another 3000 ms wraps back to
        // the first.
        advance(2999);
        assertEquals(1, ShadowToast.shownToastCount());
        advance(1);
        assertEquals("I am strong", toastText());
        advance(3000);
        assertEquals("I am calm", toastText());

        // Stop records a stop request and sets the button back to Start; after another 3000 ms the
        // toast count is still 3, so nothing was shown after Stop.
        button.performClick();
        assertEquals("Start", button.getText().toString());
        assertEquals(ForegroundServiceShow.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        advance(3000);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("0", dbValue("select bigend from userinfo"));
    }

    @Test
    public void showTypeShowsTextsAndImagesTogetherOrInTurn() throws Exception {
        // A three-byte file is enough here, because only the toast's image view and its visibility
        // are checked, never the picture.
        File img = new File(context.getFilesDir(), "zaldanor/.img/calm.png");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        sql("INSERT INTO image (name, show, flag) VALUES ('calm.png@Calm', '1', '1')");
        select("I am calm", "I am strong");
        // In the default show type, one toast holds both the first text and the image, and the
        // image background has alpha 200.
        ServiceController<ForegroundServiceShow> together = running();
        assertEquals("I am calm", toastText());
        assertEquals(View.VISIBLE, toastView(R.id.mytoast_image).getVisibility());
        assertEquals(200, toastView(R.id.mytoast_image).getBackground().getAlpha());
        together.destroy();

        // With showType 1, texts and the image take turns; sampling every 5000 ms gives calm,
        // strong, image, and then wraps to calm.
        Keystore.getInstance(context).putInt("showType", 1);
        running();
        String[] seen = new String[4];
        for (int i = 0; i < 4; i++) {
            if (i > 0) advance(5000);
            seen[i] = toastView(R.id.mytoast_image).getVisibility() == View.VISIBLE ? "image" : toastText();
        }
        assertEquals(String.join(",", "I am calm", "I am strong", "image", "I am calm"), String.join(",", seen));
    }

    @Test
    public void withNothingSelectedOrNoLicenceTheServiceStops() {
        // With no row selected, the service toasts "No message selected...", stops itself and
        // leaves the button on Start.
        MainActivity a = main();
        ServiceController<ForegroundServiceShow> sc = pressStart(a);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No message selected..."));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals("Start", ((TextView) a.findViewById(R.id.MainactivityBTNStartEnd)).getText().toString());
        assertEquals("0", dbValue("select bigend from userinfo"));

        select("I am calm");
        ShadowToast.reset();
        // With a selected message but an inactive licence, create alone makes the service stop
        // itself; startCommand is never called and no toast is shown.
        myLocalData.setIsActive(0);
        StateShowingMessage.setState(1);
        ServiceController<ForegroundServiceShow> fresh = Robolectric.buildService(ForegroundServiceShow.class).create();
        assertTrue(shadowOf(fresh.get()).isStoppedBySelf());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("0", dbValue("select bigend from userinfo"));
    }

    @Test
    public void anErrorInTheServiceIsToastedAndReported() throws Exception {
        select("I am calm");
        // A time value that is not a number makes the service fail; the failure is shown in a
        // toast headed by title_execution1 and sent to the server with an error string ending "
        // _S1003".
        sql("UPDATE stting SET time = 'often' WHERE id = 1");
        running();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.title_execution1)));
        // The report reaches the server asynchronously, so it is polled rather than read at once.
        assertTrue(waitFor(() -> !server.received("sendError").isEmpty()));
        assertTrue(server.received("sendError").get(0).get("error").endsWith(" _S1003"));
    }

    @Test
    public void aChangedSelectionReloadsTheRunningService() {
        select("I am calm");
        ServiceController<ForegroundServiceShow> sc = running();
        Application app = sc.get().getApplication();
        sql("UPDATE mess SET show = '0'");
        select("I am free");
        // The reload flag makes the running service stop itself within 5000 ms while bigend stays
        // "1"; the recorded starts are cleared so that the next one found within the following
        // 7000 ms is the restart, which shows the new selection and clears the flag.
        StateShowingMessage.setReloadService(1);
        advance(5000);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals("1", dbValue("select bigend from userinfo"));
        shadowOf(app).clearStartedServices();
        advance(7000);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundServiceShow.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(ForegroundServiceShow.class, restart).create().startCommand(0, 1);
        assertEquals("I am free", toastText());
        assertFalse(StateShowingMessage.getReloadService() == 1);
    }
}
