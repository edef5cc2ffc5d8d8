package com.zaldanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Each test gets a fresh app (new data folder), a fresh server stand-in on urlCTDB's port and reset process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context context;

    @Before
    public void startApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start(8787, Paths.get("stubs/server/data"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        myLocalData.setIsActive(0);
        StateShowingMessage.setState(0);
        StateShowingMessage.setReloadService(0);
        StateShowingMessage.setFilter_voice(0);
        MainActivity.txtStartEnd = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper and waits (at most 10 s) until the condition holds; false if it never did. */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets queued network answers and posted work run for about the given time. */
    protected void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Names the screen on top of the running task, as a device's task list would; Robolectric keeps none. */
    static void onTop(Context context, Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, cls);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Restarts the server stand-in on a copy of its data (top-level files) with one file's text replaced. */
    protected void serverWith(String file, String text) throws java.io.IOException {
        Path data = Files.createTempDirectory("stubdata");
        try (var files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) if (Files.isRegularFile(p)) Files.copy(p, data.resolve(p.getFileName()));
        }
        Files.writeString(data.resolve(file), text);
        server.stop();
        server = StubServer.start(8787, data);
    }

    /** Runs one statement on the app's database, with its values as parameters. */
    protected void sql(String sql, Object... args) {
        DataBaseHelper db = new DataBaseHelper(context);
        db.chackdatacopydatabase();
        db.opendatabase();
        db.database.execSQL(sql, args);
        db.close();
    }

    /** One value of the app's database (the first column of the first row), or null. */
    protected String dbValue(String sql) {
        DataBaseHelper db = new DataBaseHelper(context);
        db.chackdatacopydatabase();
        db.opendatabase();
        try (android.database.Cursor c = db.queraydata(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
