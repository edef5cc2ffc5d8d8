/*
 * Drives SettingActivity, backup and restore, and the permission requests under Robolectric, then
 * checks each outcome in the app's tables, the Keystore, toasts, alerts and scheduled alarms. Each
 * test builds its own activities. Several pieces of state are shared between screens and the
 * overlay service: the static StateShowingMessage and myLocalData, and the database that
 * AppTestBase reaches through sql and dbValue. Saved settings are read back through stting as one
 * slash-joined string, so a single assertion covers several columns at once.
 */
package com.zaldanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/** Settings (SettingActivity), backup and restore and the permission prompts. */
public class SettingsTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its fields already hold the
     * values loaded from the stting row. Calling it again builds a new activity that reads the
     * saved state afresh.
     */
    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The tips card with this title. */
    private static View card(RecyclerView list, String title) {
        // Searches the rows in order by their title text. It throws instead of returning null, so
        // a missing tip fails with its title in the message.
        for (int i = 0; i < Ui.count(list); i++)
            if (Ui.text(Ui.row(list, i), R.id.RowAdviceTitle).equals(title)) return Ui.row(list, i);
        throw new AssertionError("no tip " + title);
    }

    /**
     * Every comma becomes an SQL string join. For example, "show_time,alarm" becomes select
     * show_time || '/' || alarm from stting where id = 1, which yields "1500/1" after the second
     * save in the reminder test.
     */
    private String stting(String columns) {
        return dbValue("select " + columns.replace(",", " || '/' || ") + " from stting where id = 1");
    }

    @Test
    public void drawerOpensSettingsAndSavingReloadsTheRunningOverlayWithThem() {
        // A message with show '1' gives the overlay something to display once it runs.
        sql("INSERT INTO mess (matn, zirid, show, id_dasteh) VALUES ('I am calm', '70', '1', '11')");
        goOffline();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_main)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Ui.started returns the intent that MainActivity launched, and SettingActivity is then
        // built from it as the drawer would build it.
        Intent open = Ui.started(home, SettingActivity.class);
        // An active licence and state 1 let the service start showing. startCommand delivers the
        // start, so the overlay is already running when the settings are saved.
        myLocalData.setIsActive(1);
        StateShowingMessage.setState(1);
        ForegroundServiceShow running = Robolectric.buildService(ForegroundServiceShow.class).create().startCommand(0, 1).get();

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // These are the defaults of a fresh database: text size 18 and the third location entry.
        assertEquals("18", Ui.text(s.getWindow().getDecorView(), R.id.SettingTXTFontSize));
        assertEquals(2, ((Spinner) s.findViewById(R.id.SettingSPLocation)).getSelectedItemPosition());
        Ui.type(s, R.id.SettingTXTFontSize, "30");
        ((Spinner) s.findViewById(R.id.SettingSPFont)).setSelection(1);
        ((Spinner) s.findViewById(R.id.SettingSPLocation)).setSelection(1);
        Ui.type(s, R.id.SettingTXTTime, "3000");
        ((SeekBar) s.findViewById(R.id.SettingSBSpeed)).setProgress(75);
        s.findViewById(R.id.SettingCHShowType).performClick();
        s.findViewById(R.id.SettingCHLoop).performClick();
        s.findViewById(R.id.SettingBTNSave).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // The expected string follows the column order. Font position 1 is saved as 2, location
        // position 1 as 12, seek progress 75 as speed 1.5, and the loop flag as 1. show_time keeps
        // its default 2000 because that field was not edited.
        assertEquals("30/2/12/3000/2000/1.5/1", stting("fontsize,fontname,location,time,show_time,speed,loop_f"));
        assertEquals(1, Keystore.getInstance(context).getInt("showType"));
        // A newly built activity shows the box ticked, so the flag is read back on load and not
        // only held by the old view.
        assertTrue(((CheckBox) settings().findViewById(R.id.SettingCHShowType)).isChecked());

        // The running overlay stops after its current round and comes back with the new settings.
        Application app = running.getApplication();
        // The running service must stop itself within these 5 s of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(shadowOf(running).isStoppedBySelf());
        // Clearing the started-service list makes getNextStartedService return the restart rather
        // than the start recorded earlier.
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        Intent restart = shadowOf(app).getNextStartedService();
        // A new service instance run with the restart intent shows its toast using the saved
        // settings.
        Robolectric.buildService(ForegroundServiceShow.class, restart).create().startCommand(0, 1);
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.mytoast_text);
        // The expected pixel size is 30 sp converted with the test display metrics. The 0.01
        // tolerance absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, s.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
    }

    @Test
    public void savingRefusesNonNumbersAndSetsOrCancelsTheDailyReminder() {
        SettingActivity s = settings();
        // A non-number in any one field blocks the whole save. The alert names the fields, and
        // show_time keeps its 2000.
        Ui.type(s, R.id.SettingTXTShowTime, "soon");
        s.findViewById(R.id.SettingBTNSave).performClick();
        assertEquals("Warning... | Please enter a number for the text size and both times.", Ui.lastAlert());
        assertEquals("2000", stting("show_time"));

        Ui.type(s, R.id.SettingTXTShowTime, "1500");
        s.findViewById(R.id.SettingCHAlarm).performClick();
        s.findViewById(R.id.SettingBTNSave).performClick();
        assertEquals("1500/1", stting("show_time,alarm"));
        // This test never set the overlay state, and the reload flag stays 0.
        assertEquals(0, StateShowingMessage.getReloadService());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the alarm due first. That alarm must target AlertReceiver
        // and repeat once a day.
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlertReceiver.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        // Unticking the box and saving again writes 0 and cancels the reminder, so no alarm is
        // left scheduled.
        s.findViewById(R.id.SettingCHAlarm).performClick();
        s.findViewById(R.id.SettingBTNSave).performClick();
        assertEquals("0", stting("alarm"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void restoreBringsBackTheBackedUpDatabase() {
        // As under scoped storage, the shared storage root is not writable; the backup folder is the app's own.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-shared-storage"));
        SettingActivity s = settings();
        Ui.type(s, R.id.SettingTXTFontSize, "40");
        s.findViewById(R.id.SettingBTNSave).performClick();
        // A restore before any backup changes nothing: the toast reports no backup and the saved
        // 40 stays.
        s.findViewById(R.id.SettingBTNRestore).performClick();
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
        assertEquals("40", stting("fontsize"));

        s.findViewById(R.id.SettingBTNBackup).performClick();
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        // The backup is expected in the app-specific external folder named after the data
        // directory path, under zaldanor/bc/mydb1.sqlite. An equal length to the live database
        // file in dataDir shows that the whole file was copied.
        File backup = new File(context.getExternalFilesDir(Environment.getDataDirectory().toString()), "zaldanor/bc/mydb1.sqlite");
        assertEquals(new File(context.getApplicationInfo().dataDir, "mydb1.sqlite").length(), backup.length());
        // Changing the size and emptying mess after the backup gives the restore something to
        // undo.
        Ui.type(s, R.id.SettingTXTFontSize, "25");
        s.findViewById(R.id.SettingBTNSave).performClick();
        sql("DELETE FROM mess");
        assertEquals("25", stting("fontsize"));

        // With the overlay marked as running, the restore also sets the reload flag, which is
        // checked at the end.
        StateShowingMessage.setState(1);
        s.findViewById(R.id.SettingBTNRestore).performClick();
        assertEquals("Restore done", ShadowToast.getTextOfLatestToast());
        assertEquals("40", stting("fontsize"));
        // The open screen refreshes its field from the restored database as well.
        assertEquals("40", Ui.text(s.getWindow().getDecorView(), R.id.SettingTXTFontSize));
        assertEquals(1, StateShowingMessage.getReloadService());
    }

    @Test
    public void permissionPromptsAskForTheListedPermissionsAndTheTipRetiresOnceAllAreGranted() throws Exception {
        goOffline();
        String[] mainList = {"android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE",
                "android.permission.CHANGE_WIFI_STATE", "android.permission.FOREGROUND_SERVICE", "android.permission.VIBRATE",
                "android.permission.GET_TASKS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"};
        // The tip asks for no storage permission from API 29 on (the tests run on 35), where the app keeps its files in its own folders.
        String[] tipList = {"android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE",
                "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.FOREGROUND_SERVICE", "android.permission.VIBRATE", "android.permission.GET_TASKS",
                "android.permission.WAKE_LOCK"};
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request can arrive after setup returns, so waitFor polls until one is recorded.
        assertTrue(waitFor(() -> shadowOf(home).getLastRequestedPermission() != null));
        // MainActivity asks for the eleven entries of mainList in this order, and that request
        // leaves the permission tip unread.
        assertArrayEquals(mainList, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals("0", dbValue("select show from advice where action = 'permision'"));

        Advice_Activity tips = Robolectric.buildActivity(Advice_Activity.class).setup().get();
        RecyclerView list = tips.findViewById(R.id.AdviceActivityRecyclerview1);
        // With two permissions granted first, the tip asks only for the rest. That is tipList
        // minus INTERNET and VIBRATE, eight entries under request code 100, and the tip stays
        // unread.
        shadowOf((Application) context).grantPermissions("android.permission.INTERNET", "android.permission.VIBRATE");
        Ui.click(card(list, "Permissions needed"), R.id.RowAdviceBTN);
        ShadowActivity.PermissionsRequest asked = shadowOf(tips).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(Arrays.stream(tipList).filter(p -> !p.endsWith(".INTERNET") && !p.endsWith(".VIBRATE"))
                .toArray(String[]::new), asked.requestedPermissions);
        assertEquals("0", dbValue("select show from advice where action = 'permision'"));

        shadowOf((Application) context).grantPermissions(tipList);
        Ui.click(card(list, "Permissions needed"), R.id.RowAdviceBTN);
        // Once everything is granted, no new request is made, so the last request is still the
        // same object. The tip is then retired with show 1.
        assertSame(asked, shadowOf(tips).getLastRequestedPermission());
        assertEquals("1", dbValue("select show from advice where action = 'permision'"));
    }
}
