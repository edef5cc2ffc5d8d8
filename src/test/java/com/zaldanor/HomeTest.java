/*
 * Robolectric tests that drive MainActivity and the screens it opens, checking its state against
 * the app's database and the requests recorded by the StubServer held in server. Each test first
 * seeds rows with sql or form posts with post, then builds the activity. Inherited helpers such as
 * waitFor and settle let background loading finish. The test then checks the card list in
 * data_mainjob, the last alert from Ui.lastAlert, the intents the shadow recorded and what the
 * server received. goOffline switches a test to the no-network paths, and one test restarts server
 * on the same port with altered data.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Start and home screen, first-run registration, restoring old subliminals, reminders,
 *  the update check and error reports. */
public class HomeTest extends AppTestBase {

    /**
     * Reads data_mainjob live and returns each row's action key in list order, so results can be
     * compared with List.of or searched with indexOf; call it again after any change to the list.
     */
    static List<String> cards(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (row_mainjob r : a.data_mainjob) out.add(r.getAction());
        return out;
    }

    /** A form post to the stand-in, as an earlier install of the app made it. */
    static void post(String endpoint, String form) throws Exception {
        // The request goes to the StubServer port 8787 with the endpoint name followed by ".php/",
        // the same path shape the app uses. setDoOutput makes the connection a POST carrying the
        // form body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8787/api_app/" + endpoint + ".php/").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the input stream completes the exchange and throws on an HTTP error status,
        // so a rejected seed post fails the test before the activity starts; the response body
        // itself is not needed.
        c.getInputStream().close();
    }

    /**
     * Consumes the next recorded started intent, so successive calls see successive launches. If
     * the click started nothing, getNextStartedActivity gives null and the call fails with a
     * NullPointerException.
     */
    private String opens(MainActivity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private View card(MainActivity a, String action) {
        // Relies on the adapter showing rows in data_mainjob order; indexOf returns -1 when no
        // card has the action, so callers must know the card exists.
        return Ui.row(a.findViewById(R.id.MainactivityRecyclerview1), cards(a).indexOf(action)).findViewById(R.id.RowMainjobDescription);
    }

    @Test
    public void homeShowsItsCardsAndEachOpensItsScreenUntilItsScreenAnswers() throws Exception {
        // Two rows have flag '0' and one has '1'; the badge later reads "2", the count of the flag
        // '0' rows.
        sql("INSERT INTO notification (title, text, flag) VALUES ('a', 'b', '0'), ('c', 'd', '0'), ('e', 'f', '1')");
        // Records an earlier install and one question for robolectric-device, the user id the
        // first-run test shows the app stores.
        post("saveUserInfo", "userId=robolectric-device&state=install");
        post("inserQuestion", "userId=robolectric-device&soal=How+long+is+the+trial%3F&dateTime=1&fcmToken=0");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cards arrive asynchronously. Waiting for five and then settling 300 ms lets the last
        // loads land before order is checked.
        assertTrue(waitFor(() -> cards(a).size() == 5));
        settle(300);
        // The five cards are advice, notification, two message cards (trial expired and unread
        // messages) and one active card.
        assertEquals(List.of("advice", "notification"), cards(a).subList(0, 2));
        String texts = a.data_mainjob.stream().map(r -> r.getAction() + ":" + r.getDescription()).collect(Collectors.joining("\n"));
        assertTrue(texts, texts.contains("message:The test period for using the application has expired"));
        assertTrue(texts, texts.contains("message:1 You have unread messages") && texts.contains("active:" + context.getString(R.string.pay_message)));
        TextView badge = a.findViewById(R.id.NaviTXTIndexNotification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(follwUp.class.getName(), opens(a, card(a, "message")));
        // This card is started for a result, so MainActivity can react when the payment screen
        // returns with request code 1000.
        card(a, "active").performClick();
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(paymentActivation.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(1000, pay.requestCode);
        // the tips and notifications screens answer with their key when the user goes back
        List<Class<? extends Activity>> screens = List.of(Advice_Activity.class, NotificationActivity.class);
        // For each screen, the real intent is used to build it, the back key produces its result,
        // and receiveResult hands that result to MainActivity, which must then drop the matching
        // card.
        for (int k = 0; k < 2; k++) {
            String key = List.of("advice", "notification").get(k);
            card(a, key).performClick();
            Intent i = Ui.started(a, screens.get(k));
            Activity screen = Robolectric.buildActivity(screens.get(k), i).setup().get();
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(a).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertFalse(cards(a).contains(key));
        }
        // Five cards minus the two answered ones.
        assertEquals(3, cards(a).size());
    }

    @Test
    public void aSeventhCardOpensItsScreenToo() {
        // Offline startup still raises an alert. It is captured so the end of the test can show
        // the click added none.
        goOffline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String alert = Ui.lastAlert();
        // Pads the list to seven message rows however many startup created, so a seventh row
        // exists to click.
        while (a.data_mainjob.size() < 7) {
            row_mainjob r = new row_mainjob();
            r.setAction("message");
            r.setDescription("You have unread messages.");
            a.data_mainjob.add(r);
        }
        RecyclerView list = a.findViewById(R.id.MainactivityRecyclerview1);
        // Rows were added to the backing list directly, so the adapter must be told. Scrolling
        // binds a view at position 6 before Ui.row looks for it.
        list.getAdapter().notifyDataSetChanged();
        list.scrollToPosition(6);
        Ui.row(list, 6).findViewById(R.id.RowMainjobDescription).performClick();
        Ui.started(a, follwUp.class);
        assertEquals(alert, Ui.lastAlert());
    }

    @Test
    public void homeButtonsAndDrawerItemsOpenTheirScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MessagesActivity.class.getName(), opens(a, a.findViewById(R.id.Mainactivity_btntext)));
        assertEquals(VoiceMessages.class.getName(), opens(a, a.findViewById(R.id.Mainactivity_btnvoice)));
        assertEquals(ImagesMessages.class.getName(), opens(a, a.findViewById(R.id.Mainactivity_btnimage)));

        DrawerLayout drawer = a.findViewById(R.id.MainActivtyDrawerLayout1);
        NavigationView nav = a.findViewById(R.id.navigation_main);
        // items and screens are parallel arrays of nine entries; index i of one must match index i
        // of the other, so change both together.
        int[] items = {R.id.nav_selected, R.id.nav_tips, R.id.nav_notifications, R.id.nav_articles, R.id.nav_faq,
                R.id.nav_follow_up, R.id.nav_purchase, R.id.nav_settings, R.id.nav_help};
        Class<?>[] screens = {MessagesActivity.class, Advice_Activity.class, NotificationActivity.class,
                ConsceinceActivity.class, QuestionActivity.class, follwUp.class, paymentActivation.class,
                SettingActivity.class, help.class};
        for (int i = 0; i < items.length; i++) {
            // Selecting an item closes the drawer, so the menu button reopens it on every pass.
            a.findViewById(R.id.MainActivityBTNMenu).performClick();
            assertTrue(drawer.isDrawerOpen(nav));
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertFalse(drawer.isDrawerOpen(nav));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first item is checked for Flag 1, which sets it apart from the text button
            // that opens the same MessagesActivity.
            if (i == 0) assertEquals(1, started.getIntExtra("Flag", 0));
        }
    }

    @Test
    public void firstRunRegistersAndSchedulesTheDailyReminder() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // sendinfo turns "1" only after the saveUserInfo post succeeds, so this waits for the
        // whole first-run registration.
        assertTrue(waitFor(() -> "1".equals(dbValue("select sendinfo from userinfo"))));
        assertEquals("install", server.received("saveUserInfo").get(0).get("state"));
        assertEquals("3.4.5 C75", server.received("saveUserInfo").get(0).get("version"));
        assertEquals("robolectric-device", dbValue("select userId from userinfo"));
        assertEquals("1", dbValue("select alarm from stting"));
        // Registration also sets the alarm flag and schedules a repeating alarm a day apart, aimed
        // at AlertReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineFirstRunAsksToConnectOnce() throws Exception {
        // Without a network, first run shows a warning whose title and message appear joined by "
        // | ". It registers nothing, schedules no alarm, sets isActive to 1 and shows three cards.
        goOffline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        assertTrue(Ui.lastAlert().startsWith("Warning... | ") && Ui.lastAlert().contains("connect your phone to the Internet once"));
        assertEquals("0", dbValue("select sendinfo from userinfo"));
        assertTrue(server.received("saveUserInfo").isEmpty());
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(1, myLocalData.getIsActive());
        assertEquals(List.of("advice", "active", "notification"), cards(a));
    }

    @Test
    public void earlierSubliminalsOnTheDeviceAreRestoredOnceUnderMyMessages() throws Exception {
        // Two subliminals are logged for this device, but only SASV1.mp3 gets a file below, so
        // only one may be restored.
        post("inserlogsubliminal", "userid=robolectric-device&title=Calm+voice&url=SASV1.mp3&dateTime=1");
        post("inserlogsubliminal", "userid=robolectric-device&title=Gone&url=SASV2.mp3&dateTime=1");
        File dir = new File(context.getExternalFilesDir(Environment.getDataDirectory().toString()), "zaldanor/audio/.file");
        dir.mkdirs();
        // 7000 zero bytes give the file a nonzero size; the test never reads its content.
        Files.write(new File(dir, "SASV1.mp3").toPath(), new byte[7000]);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch restores and sets LoadOldSubliminal to "Yes". The second launch shows
        // the list is fetched only once across both launches.
        assertTrue(waitFor(() -> "Yes".equals(Keystore.getInstance(context).get("LoadOldSubliminal"))));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        assertEquals(1, server.received("getListMySubliminalold").size());
        assertEquals("1", dbValue("select count(*) from audiomessages"));

        // as the user finds it: Voices → "My messages" → its subgroup → the file
        goOffline();
        // Offline from here, so the voice screen is built from the local audiomessages row alone.
        a.findViewById(R.id.Mainactivity_btnvoice).performClick();
        VoiceMessages v = Robolectric.buildActivity(VoiceMessages.class, Ui.started(a, VoiceMessages.class)).setup().get();
        myLocalData.setIsActive(1);
        assertEquals("My messages", Ui.text(Ui.row(v.recyclerViewVoice, 0), R.id.RowGroupAudiosTextGroupName));
        // Tapping the group name expands its subgroup list, and tapping the subgroup name expands
        // its file list; each list is looked up only after its tap.
        Ui.click(Ui.row(v.recyclerViewVoice, 0), R.id.RowGroupAudiosTextGroupName);
        RecyclerView subs = Ui.row(v.recyclerViewVoice, 0).findViewById(R.id.RowGroupAudiosRecyclerViewSubGroup);
        Ui.click(Ui.row(subs, 0), R.id.RowSubGroupAudioNameSubGroup);
        RecyclerView files = Ui.row(subs, 0).findViewById(R.id.RowSubGroupAudioRecyclerViewMessage);
        assertEquals(1, Ui.count(files));
        assertEquals("Calm voice", Ui.text(Ui.row(files, 0), R.id.RowVoiceMessagesName));
    }

    @Test
    public void bootAndDailyAlarmPostTheReminders() throws Exception {
        // The boot broadcast posts notification 1. onTimeSet schedules the daily alarm, and
        // sending its PendingIntent plus idling the main looper delivers the broadcast that posts
        // notification 2.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        new infoMyDB(context).onTimeSet();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification boot = shadowOf(nm).getNotification(1);
        assertEquals("Please open the app and start it to display emphatic messages and phrases",
                boot.extras.getString(Notification.EXTRA_TEXT));
        Notification daily = shadowOf(nm).getNotification(2);
        assertTrue(daily.extras.getString(Notification.EXTRA_TEXT).startsWith("Open the subconscious mind change app"));
        assertEquals(MainActivity.class.getName(), shadowOf(daily.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheDownload() throws Exception {
        // The data folder is mirrored with symbolic links so only version.txt can differ from the
        // shared files.
        Path data = Files.createTempDirectory("stub-data");
        try (var files = Files.list(Path.of("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.createSymbolicLink(data.resolve(f.getFileName()), f.toAbsolutePath());
        }
        // The link is deleted before writing; writing through it would follow the link and
        // overwrite the shared version.txt for every later test.
        Files.delete(data.resolve("version.txt"));
        Files.writeString(data.resolve("version.txt"), "76\n");
        // Restarts on the same port 8787 so the app reaches the altered data without any change to
        // its settings.
        server.stop();
        server = StubServer.start(8787, data);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> Ui.lastAlert().startsWith("New version... | ")));
        // The app sends 75 and the server answers 76, so the update alert appears. Its OK button
        // opens the home page in a browser intent.
        assertEquals("75", server.received("checkUpdate").get(0).get("version"));
        ShadowDialog.getLatestDialog().findViewById(R.id.showalert_txtOky).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(context.getString(R.string.urlHomePageWeb), view.getDataString());
    }

    @Test
    public void anErrorTheAppMeetsIsShownAndReachesTheServer() throws Exception {
        // With bigend emptied, startup fails. The failure is shown as an execution alert and
        // posted to sendError with the user id and version.
        sql("UPDATE userinfo SET bigend = '', userId = 'su-user' WHERE id = 1");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Ui.lastAlert().startsWith(context.getString(R.string.title_execution1) + " | "));
        assertTrue(waitFor(() -> !server.received("sendError").isEmpty()));
        Map<String, String> report = server.received("sendError").get(0);
        // The report's error text ends in " _1", and the user id and version are checked together
        // as one string.
        assertTrue(report.get("error").endsWith(" _1"));
        assertEquals("su-user 3.4.5 C75", report.get("userId") + " " + report.get("version"));
    }
}
