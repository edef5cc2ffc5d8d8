/*
 * Drives the image library screen under Robolectric against a local HTTP server, and checks three
 * things together: the list the screen builds, the image table in the database, and the files
 * under the app's zaldanor/.img folder. The static helpers open the library through the main
 * screen, read the list size, fetch a bound row, and confirm a delete dialog. The tests combine
 * those helpers with the base class's waitFor, dbValue, sql, settle and server records. Downloads
 * and catalogue fetches run off the main thread, so every check on their results polls through
 * waitFor.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/** Image library: sync with the stand-in, download, select, zoom/share/save, delete, filter. */
public class ImagesTest extends AppTestBase {

    /** Opens the image library the way a user does: the main screen's Images button. */
    static ImagesMessages openLibrary(Application app, boolean grant) {
        // Permissions are granted only on request, so a test can open the library without them and
        // see the permission alert.
        if (grant) shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Mainactivity_btnimage).performClick();
        // The library is built from what Ui.started gives for the main screen and ImagesMessages,
        // so it starts the way the button launched it rather than from an empty intent.
        return Robolectric.buildActivity(ImagesMessages.class, Ui.started(main, ImagesMessages.class)).setup().get();
    }

    static int count(ImagesMessages a) {
        RecyclerView rv = a.findViewById(R.id.ImageMessageRecyclerView);
        // Returns -1 until the adapter is a DataAdapter_images, so waitFor(count == n) keeps
        // polling while the list is still unloaded instead of matching an earlier adapter's count.
        return rv.getAdapter() instanceof DataAdapter_images ? rv.getAdapter().getItemCount() : -1;
    }

    static View row(ImagesMessages a, int position) {
        return Ui.row(a.findViewById(R.id.ImageMessageRecyclerView), position);
    }

    /** Taps a row's delete icon and confirms. */
    static void delete(View row) {
        row.findViewById(R.id.RowImagesDelete).performClick();
        // The confirm button is looked up in the most recent AlertDialog, so no other alert may
        // open between tapping the icon and confirming.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.DialogDeleteImagesBTNAplay).performClick();
    }

    /** The row's tick box after the list binds it again. */
    static CheckBox reboundTick(ImagesMessages a, int position) {
        ((RecyclerView) a.findViewById(R.id.ImageMessageRecyclerView)).getAdapter().notifyDataSetChanged();
        // The row is fetched only after notifyDataSetChanged, so the box reflects the state the
        // adapter binds from storage, not what the old view last showed.
        return row(a, position).findViewById(R.id.RowImagesSelect);
    }

    File imgDir() {
        // Downloaded images are kept here, inside the app's files directory; tests check that
        // files appear and vanish in this folder.
        return new File(context.getFilesDir(), "zaldanor/.img");
    }

    @Test
    public void libraryDownloadSelectZoomShareSaveDelete() throws Exception {
        ImagesMessages a = openLibrary((Application) context, true);
        assertTrue(waitFor(() -> count(a) == 3));
        // The three catalogue entries are stored as present (flag '1') but not yet shown (show
        // '0').
        assertEquals("3", dbValue("select count(*) from image where show = '0' and flag = '1'"));
        View sun = row(a, 2); // newest first: tree, sea, sun
        TextView download = sun.findViewById(R.id.RowImagesbtnDownload);
        assertEquals("Sunrise", download.getText().toString());
        download.performClick();
        TextView treeDownload = row(a, 0).findViewById(R.id.RowImagesbtnDownload);
        // The tree download starts while the sun download is still running, so the checks below
        // prove each row tracks only its own transfer.
        treeDownload.performClick(); // a second download before the first ends: each row follows its own
        // Names are stored as file@title, and show turns '1' only once the sun file has finished
        // downloading.
        assertTrue(waitFor(() -> "1".equals(dbValue("select show from image where name = 'sun.jpg@Sunrise'"))));
        assertTrue(waitFor(() -> View.GONE == treeDownload.getVisibility()));
        // After a rebind the finished image is ticked, so the tick comes from the stored show
        // value.
        assertTrue(reboundTick(a, 2).isChecked());
        // The server's downloadImages log holds the file name the app asked for.
        assertEquals("sun.jpg", server.received("downloadImages").get(0).get("name"));
        assertTrue(new File(imgDir(), "sun.jpg").length() > 0);
        // The progress ring ends at exactly 100 when the transfer completes.
        assertEquals(100f, ((CircularSeekBar) sun.findViewById(R.id.RowImagescircularSeekBar)).getProgress(), 0f);
        assertEquals(View.GONE, download.getVisibility());
        CheckBox box = sun.findViewById(R.id.RowImagesSelect);
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking writes show '0' straight away, and the rebind on the next line confirms the
        // list reads it back.
        assertEquals("0", dbValue("select show from image where name = 'sun.jpg@Sunrise'"));
        assertFalse(reboundTick(a, 2).isChecked());

        sun.findViewById(R.id.RowImagesImg).performClick();
        // Tapping the image opens the zoom dialog, taken here as the latest dialog.
        Dialog zoom = ShadowDialog.getLatestDialog();
        // the picture the share writes into Robolectric's media store row is caught here
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Robolectric hands the app the stream registered for this URI; the share is the first
        // media store insert, so it lands on /1.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        zoom.findViewById(R.id.zoomimage_share).performClick();
        // The share starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("DOWNLOAD SUBLIMINAL MOBILE APP \n" + a.getString(R.string.urlHomePageWeb), send.getStringExtra(Intent.EXTRA_TEXT));
        // The caught bytes decode to a bitmap 120 pixels wide, so the image itself was written,
        // not an empty stream.
        assertEquals(120, BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()).getWidth());
        // a gallery that refuses the picture (as without the storage permission): told, no crash
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"),
                new ByteArrayOutputStream() {
                    // The stream fails only when closed, so the app's write seems to succeed until
                    // it finishes.
                    @Override public void close() throws IOException { throw new IOException("refused"); }
                });
        zoom.findViewById(R.id.zoomimage_share).performClick();
        // The failure surfaces as the general execution alert, with title and message joined by "
        // | " as Ui.lastAlert reports them.
        assertEquals(a.getString(R.string.title_execution1) + " | " + a.getString(R.string.Messages_execution1), Ui.lastAlert());
        // saving goes to the gallery (the media store), as Android 10 and up allow
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Saving is the third media store insert, so its bytes go to /3.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3"), gallery);
        zoom.findViewById(R.id.zoomimage_download).performClick();
        // The alert has an empty title, hence the leading " | ".
        assertEquals(" | The image was saved in the gallery", Ui.lastAlert());
        assertEquals(120, BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()).getWidth());

        delete(sun);
        assertFalse(new File(imgDir(), "sun.jpg").exists());
        // Deleting a catalogue image removes the file but keeps the row, with flag '0', so the
        // next sync does not offer it as new.
        assertEquals("0", dbValue("select flag from image where name = 'sun.jpg@Sunrise'"));
        assertEquals(2, count(a));
    }

    @Test
    public void downloadCutOffLeavesNoFileAndNoTick() throws Exception {
        ImagesMessages a = openLibrary((Application) context, true);
        assertTrue(waitFor(() -> count(a) == 3));
        // The connection drops partway: in the stand-in's place, a server that sends the headers and a
        // third of the picture, then resets the connection.
        server.stop();
        byte[] sun = Files.readAllBytes(Paths.get("stubs/server/data/images/sun.jpg"));
        try (ServerSocket cut = new ServerSocket(8787, 10, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try {
                    // For every connection the server advertises the full Content-Length but sends
                    // only a third of the bytes, waits a second, and then closes.
                    while (true) {
                        Socket s = cut.accept();
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: "
                                + sun.length + "\r\n\r\n").getBytes());
                        s.getOutputStream().write(sun, 0, sun.length / 3);
                        Thread.sleep(1000);
                        // A linger time of 0 makes close send a TCP reset instead of a normal end,
                        // so the app sees a broken stream rather than a short one.
                        s.setSoLinger(true, 0);
                        s.close();
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            });
            // A daemon thread cannot keep the JVM alive if the loop is still blocked when the
            // tests end.
            t.setDaemon(true);
            t.start();
            View row = row(a, 2);
            row.findViewById(R.id.RowImagesbtnDownload).performClick();
            // The wait stays inside the try, so the socket is still serving until the app gives up
            // and hides the progress ring.
            assertTrue(waitFor(() -> View.GONE == row.findViewById(R.id.RowImagescircularSeekBar).getVisibility()));
        }
        // A failed download leaves no partial file and no tick.
        assertFalse(new File(imgDir(), "sun.jpg").exists());
        assertEquals("0", dbValue("select show from image where name = 'sun.jpg@Sunrise'"));
    }

    @Test
    public void mergeKeepsHiddenFilterDeleteOwnAndOffline() throws Exception {
        // Sun is already known, hidden, with flag '0'; the merge must keep it hidden and must not
        // add a second row.
        sql("INSERT INTO image (name, show, flag) VALUES ('sun.jpg@Sunrise', '0', '0')");
        // An own image not in the catalogue, shown, with its file copied in below.
        sql("INSERT INTO image (name, show) VALUES ('MS0101120000.jpg', '1')");
        imgDir().mkdirs();
        File mine = new File(imgDir(), "MS0101120000.jpg");
        Files.copy(Paths.get("stubs/server/data/backgrounds/bg1.jpg"), mine.toPath());
        // Sea is already on disk, so the merge marks it shown ('1') while tree, which has no file,
        // stays '0'.
        Files.copy(Paths.get("stubs/server/data/images/sea.jpg"), new File(imgDir(), "sea.jpg").toPath());

        ImagesMessages a = openLibrary((Application) context, false);
        assertEquals(" | Please provide the necessary permissions to the aplication", Ui.lastAlert());
        // Without permissions the alert appears, but the list still loads: tree, sea and the own
        // image.
        assertTrue(waitFor(() -> count(a) == 3)); // tree, sea, own image; sun stays hidden
        // Three catalogue rows plus the own image, with no duplicate for sun.
        assertEquals("4", dbValue("select count(*) from image"));
        assertEquals("1", dbValue("select show from image where name = 'sea.jpg@Sea'"));
        assertEquals("0", dbValue("select show from image where name = 'tree.jpg@Tree'"));

        a.findViewById(R.id.NaviBTNSearch).performClick(); // selected / on-device only
        // The filtered list holds sea and the own image.
        assertEquals(2, count(a));
        delete(row(a, 1));
        assertFalse(mine.exists());
        // Deleting an own image removes its row altogether, unlike the flag-only delete of
        // catalogue images.
        assertNull(dbValue("select id from image where name like 'MS%'"));
        a.findViewById(R.id.NaviBTNSearch).performClick();
        // With the filter toggled back the list shows tree and sea.
        assertEquals(2, count(a));

        // Left before the server answers (the stand-in holds its answer meanwhile): the late answer does nothing.
        synchronized (server) {
            // Holding the server's lock delays its reply, so this second screen is destroyed
            // before its fetch is answered.
            Robolectric.buildActivity(ImagesMessages.class).setup().destroy();
        }
        // The second getListImages request comes from the destroyed screen; the first came from
        // openLibrary.
        assertTrue(waitFor(() -> server.received("getListImages").size() == 2));
        settle(500);
        // After the late reply is processed, no error report reached the server.
        assertEquals(0, server.received("sendError").size());

        // With an empty catalogue, and with the server unreachable, the local list still loads and leaving is fine.
        serverWith("images.tsv", "name\ttite\n");
        ActivityController<ImagesMessages> empty = Robolectric.buildActivity(ImagesMessages.class).setup();
        assertTrue(waitFor(() -> count(empty.get()) == 2));
        empty.destroy();
        server.stop();
        ActivityController<ImagesMessages> unreachable = Robolectric.buildActivity(ImagesMessages.class).setup();
        assertTrue(waitFor(() -> count(unreachable.get()) == 2));
        unreachable.destroy();

        goOffline();
        ImagesMessages offline = Robolectric.buildActivity(ImagesMessages.class).setup().get();
        assertEquals(2, count(offline));
        // Still one request: neither the unreachable screen nor the offline one reached the server
        // after the empty-catalogue screen.
        assertEquals(1, server.received("getListImages").size());
    }
}
