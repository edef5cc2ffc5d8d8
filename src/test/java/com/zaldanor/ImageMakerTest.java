/*
 * Robolectric tests, run with native graphics so real pixels exist, for makePicture's image maker.
 * They cover choosing a background (a ready-made one from the server list, a picked colour, or a
 * gallery picture served by the Gallery provider), adding and styling a caption through the tool
 * rows, and saving. After each edit the rendered bitmap in makeIMGTemp must differ from the one
 * before. A saved file is found by its MS name pattern and compared pixel by pixel with its
 * background by captionOver. Dialog buttons and image loads post work to the main looper, which
 * the helpers idle.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Image maker: backgrounds, caption and its tools, saving. Native graphics: real pixels to check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMakerTest extends AppTestBase {

    /** A gallery app's provider handing out one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; a test must set it before the
         * provider answers a query or openFile.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever columns are asked for, it returns one row holding only the file path.
         * MatrixCursor throws IllegalArgumentException if the projection does not have exactly one
         * column.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static final String SAVED = "The image was saved correctly | The image was saved correctly, you can see it in the image messages section";

    /**
     * Rereads the latest AlertDialog on every call, so after a tool opens a new dialog the same
     * call returns that one.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** OK in the colour picker (its button message goes through the main looper). */
    static void pickColour() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tool(makePicture m, int position) {
        // Positions as the tests use them: 0 gallery, 1 add text, 2 font and size, 3 text colour,
        // 4 alignment, 5 transparency.
        Ui.row(m.findViewById(R.id.recyclerView_bgmakerStting), position).findViewById(R.id.rowbgms_name).performClick();
    }

    /** The rendered picture (what saving writes); checked to differ from the one before. */
    static Bitmap changed(makePicture m, Bitmap before) {
        // The cast fails if makeIMGTemp holds anything other than a BitmapDrawable, so calling
        // this before any render fails the test.
        Bitmap now = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.makeIMGTemp)).getDrawable()).getBitmap();
        assertFalse(now.sameAs(before));
        return now;
    }

    static Bitmap decode(File f) throws java.io.IOException { // BitmapFactory.decodeFile can't close files on this JVM
        byte[] bytes = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Checks that a saved picture is the background with a caption: some pixels, not most, clearly differ. */
    static void captionOver(String background, File saved) throws java.io.IOException {
        Bitmap a = decode(new File("stubs/server/data/backgrounds", background)), b = decode(saved);
        assertEquals(a.getWidth() * a.getHeight(), b.getWidth() * b.getHeight());
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // A pixel counts when its channel differences sum past 100. For example
                // (200,100,100) against (255,255,255) gives 55+155+155=365 and counts, while JPEG
                // noise of a few units per channel does not.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 100) n++;
            }
        }
        // Only the pixel counts are compared, so a caption may sit anywhere. For a 200 by 200
        // picture the upper limit is 10000 pixels.
        assertTrue("caption pixels: " + n, n > 30 && n < b.getWidth() * b.getHeight() / 4);
    }

    File[] saved() {
        // Matches MS plus ten digits, the MMddHHmmss form also built in the last test. listFiles
        // gives null when the folder is missing, which makes saved()[0] throw.
        return new File(context.getFilesDir(), "zaldanor/.img").listFiles((d, n) -> n.matches("MS\\d{10}\\.jpg"));
    }

    static void touch(View v, int action, float x, float y) {
        // Down and event times are 0, and x and y are in the view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Like waitFor, but lets the clock run too (Picasso batches its answers with a delay). */
    boolean waitRunning(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each moving the main looper clock 100 ms and sleeping 50 ms for
        // background threads: about 10 s of looper time and at least 5 s of real time before
        // giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void makerFromLibraryReadyBackgroundCaptionToolsSave() throws Exception {
        // A message containing "calm" for the caption dialog's search to find.
        sql("INSERT INTO mess (matn, zirid, id_dasteh) VALUES ('Be calm', '70', '11')");
        ImagesMessages lib = ImagesTest.openLibrary((Application) context, true);
        // The library starts with three pictures; the two saves below raise it to five.
        assertTrue(waitFor(() -> ImagesTest.count(lib) == 3));
        lib.findViewById(R.id.ImageMessageAddButton).performClick();
        Intent toMaker = Ui.started(lib, makePicture.class);
        makePicture m = Robolectric.buildActivity(makePicture.class, toMaker).setup().get();

        RecyclerView bgs = m.findViewById(R.id.recyclerView_backgroundmaker);
        assertTrue(waitFor(() -> Ui.count(bgs) == 3));
        View pink = Ui.row(bgs, 0);
        assertEquals("Pink", Ui.text(pink, R.id.rowBackgroundMaker_name));
        ImageView thumb = pink.findViewById(R.id.rowBackgroundMaker_img);
        // The background name is tapped only after its thumbnail has loaded; tapping too early
        // gives the downloading alert shown at the end of this test.
        assertTrue(waitRunning(() -> thumb.getDrawable() != null));
        pink.findViewById(R.id.rowBackgroundMaker_name).performClick();
        ImageView main = m.findViewById(R.id.makeIMGImageview);
        Bitmap background = ((BitmapDrawable) main.getDrawable()).getBitmap();
        assertEquals(200, background.getWidth());
        m.findViewById(R.id.makeIMGColorSaveImage).performClick(); // the ready-made background alone can be saved
        assertEquals(SAVED, Ui.lastAlert());
        assertTrue(saved()[0].delete()); // the next save may fall in the same second

        tool(m, 1); // Add text, with the search in the messages
        AlertDialog add = dialog();
        EditText typed = add.findViewById(R.id.DialogAddTextMakertxtMatn);
        add.findViewById(R.id.DialogAddTextMakerbtnInsert).performClick(); // empty: told, not reported
        assertEquals("No text entered... | Click the delete icon if you want to delete the text", Ui.lastAlert());
        typed.setText("calm");
        // Tapping a search result replaces the typed word with the whole message text.
        Ui.row(add.findViewById(R.id.DialogAddTextMakerRecyclerView), 0).findViewById(R.id.RowTextMessagesName).performClick();
        assertEquals("Be calm", typed.getText().toString());
        add.findViewById(R.id.DialogAddTextMakerbtnInsert).performClick();
        TextView caption = m.findViewById(R.id.makeIMGTextTitle);
        assertEquals("Be calm", caption.getText().toString());
        // Each changed call returns the new render, which becomes the base for the next tool's
        // comparison.
        Bitmap last = changed(m, background);

        tool(m, 2); // font and size
        dialog().findViewById(R.id.DialogIMGmakerSetting_rb2).performClick();
        ((SeekBar) dialog().findViewById(R.id.DialogIMGmakerSetting_seektxtSize)).setProgress(28);
        dialog().findViewById(R.id.DialogIMGmakerSettingApplay).performClick();
        last = changed(m, last);
        tool(m, 2);
        // Reopening the tool shows the chosen font still checked, so the settings persist between
        // dialogs.
        assertTrue(((RadioButton) dialog().findViewById(R.id.DialogIMGmakerSetting_rb2)).isChecked());
        dialog().findViewById(R.id.DialogIMGmakerSettingClose).performClick();
        tool(m, 3); // text colour
        pickColour();
        assertNotEquals(Color.WHITE, caption.getCurrentTextColor());
        last = changed(m, last);
        tool(m, 4); // alignment
        dialog().findViewById(R.id.DialogIMGmakerSetting_pRight).performClick();
        last = changed(m, last);
        // On the 200 pixel wide picture this is the strip from x=150 to the right edge.
        assertFalse(Bitmap.createBitmap(last, 150, 0, 50, last.getHeight())
                .sameAs(Bitmap.createBitmap(background, 150, 0, 50, last.getHeight()))); // drawn up to the right edge
        dialog().findViewById(R.id.DialogIMGmakerSettingClose).performClick();
        tool(m, 5); // transparency of the background and of the text
        ((SeekBar) dialog().findViewById(R.id.DialogIMGmakerSetting_OPacityImages)).setProgress(128);
        // Background opacity takes effect as the seek bar moves, before Apply is pressed.
        assertEquals(128, main.getImageAlpha());
        ((SeekBar) dialog().findViewById(R.id.DialogIMGmakerSetting_OpacityText)).setProgress(255);
        dialog().findViewById(R.id.DialogIMGmakerSettingApplay).performClick();
        changed(m, last);

        float x = caption.getX(), y = caption.getY();
        // A drag from (50,50) to (110,90) must move the caption by exactly (60,40).
        touch(caption, MotionEvent.ACTION_DOWN, 50, 50);
        touch(caption, MotionEvent.ACTION_MOVE, 110, 90);
        touch(caption, MotionEvent.ACTION_UP, 110, 90);
        assertEquals(x + 60, caption.getX(), 0.5f);
        assertEquals(y + 40, caption.getY(), 0.5f);
        caption.performClick();
        caption.performClick(); // double tap opens the caption dialog again
        assertEquals("Be calm", ((EditText) dialog().findViewById(R.id.DialogAddTextMakertxtMatn)).getText().toString());
        dialog().findViewById(R.id.DialogAddTextMakerbtnClose).performClick();

        m.findViewById(R.id.makeIMGColorSaveImage).performClick();
        assertEquals(SAVED, Ui.lastAlert());
        File pic = saved()[0];
        // The saved file gets an image row with flag '1' and show '1' under its file name.
        assertEquals("1", dbValue("select show from image where flag = '1' and name = '" + pic.getName() + "'"));
        captionOver("bg1.jpg", pic);

        // Going back returns key "yes". Handing that result to the library reloads it with both
        // saved pictures.
        m.findViewById(R.id.NaviBTNBackto).performClick();
        Intent result = shadowOf(m).getResultIntent();
        assertEquals("yes", result.getStringExtra("key"));
        shadowOf(lib).receiveResult(toMaker, Activity.RESULT_OK, result);
        assertEquals(5, ImagesTest.count(lib)); // both saved pictures
        assertEquals("1", dbValue("select show from advice where action = 'img_m'"));
        assertEquals(0, server.received("sendError").size());

        // A ready-made background that never arrives is not a background to save.
        serverWith("backgrounds.tsv", "id\tname\turl\n1\tLost\tlost.jpg\n");
        makePicture fresh = Robolectric.buildActivity(makePicture.class,
                new Intent(context, makePicture.class).putExtra("text", "")).setup().get();
        RecyclerView lost = fresh.findViewById(R.id.recyclerView_backgroundmaker);
        assertTrue(waitFor(() -> Ui.count(lost) == 1));
        Ui.click(Ui.row(lost, 0), R.id.rowBackgroundMaker_img); // the picture itself, tapped before it arrives
        assertEquals("The image is being downloaded... | Please wait while the image is downloading then select it", Ui.lastAlert());
        fresh.findViewById(R.id.makeIMGColorSaveImage).performClick();
        assertEquals("Warning... | No image or text was selected to create the subliminal image. Please try again", Ui.lastAlert());
    }

    @Test
    public void longCaptionKeepsItsOneBreakOverRedraws() throws Exception {
        // Offline, so the maker starts with no ready-made backgrounds and only the caption is
        // drawn.
        goOffline();
        makePicture m = Robolectric.buildActivity(makePicture.class,
                new Intent(context, makePicture.class).putExtra("text", "")).setup().get();
        tool(m, 1);
        ((EditText) dialog().findViewById(R.id.DialogAddTextMakertxtMatn)).setText("Every day in every way I am getting better and better");
        dialog().findViewById(R.id.DialogAddTextMakerbtnInsert).performClick();
        TextView caption = m.findViewById(R.id.makeIMGTextTitle);
        // The break falls before " better and better", and the leading space is kept after the
        // newline.
        String broken = "Every day in every way I am getting\n better and better";
        assertEquals(broken, caption.getText().toString());
        tool(m, 4); // alignment: each tap draws again
        dialog().findViewById(R.id.DialogIMGmakerSetting_pRight).performClick();
        dialog().findViewById(R.id.DialogIMGmakerSetting_pCenter).performClick();
        // Two redraws later there is still exactly one break, not one added per redraw.
        assertEquals(broken, caption.getText().toString());
    }

    @Test
    public void makerFromMessageOfflineGalleryColourAndRefusals() throws Exception {
        goOffline();
        // Offline with empty text, the maker warns about backgrounds without sending
        // getbackgroundmaker.
        makePicture bare = Robolectric.buildActivity(makePicture.class,
                new Intent(context, makePicture.class).putExtra("text", "")).setup().get();
        assertTrue(Ui.lastAlert().startsWith("No internet connection... | To get the list of ready-made backgrounds"));
        assertEquals(0, server.received("getbackgroundmaker").size());
        bare.findViewById(R.id.makeIMGColorPicer).performClick();
        pickColour();
        // The picked colour is rendered into makeIMGTemp, yet saving still refuses and no image
        // row is written.
        assertTrue(((ImageView) bare.findViewById(R.id.makeIMGTemp)).getDrawable() instanceof BitmapDrawable); // colour captured
        bare.findViewById(R.id.makeIMGColorSaveImage).performClick(); // a colour alone is not enough
        assertEquals("Warning... | No image or text was selected to create the subliminal image. Please try again", Ui.lastAlert());
        assertEquals("0", dbValue("select count(*) from image"));

        // A message's "Make images" passes its text; the background comes from the gallery.
        makePicture m = Robolectric.buildActivity(makePicture.class,
                new Intent(context, makePicture.class).putExtra("text", "Be calm")).setup().get();
        m.findViewById(R.id.makeIMGColorSaveImage).performClick(); // the passed text alone can be saved
        assertEquals(SAVED, Ui.lastAlert());
        assertTrue(saved()[0].delete()); // the next save may fall in the same second
        // The gallery tool starts an ACTION_PICK on external images; its intent is kept to answer
        // with receiveResult.
        tool(m, 0);
        Intent pick = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Files.copy throws if teal.jpg already exists, so this relies on a fresh cache folder per
        // test.
        Gallery.picture = new File(context.getCacheDir(), "teal.jpg");
        Files.copy(Paths.get("stubs/server/data/backgrounds/bg2.jpg"), Gallery.picture.toPath());
        // Registered under the gallery.test authority that the picked content URI names.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Intent picked = new Intent().setData(Uri.parse("content://gallery.test/images/5"));
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, picked);
        m.findViewById(R.id.NaviBTNSearch).performClick(); // the toolbar's save icon
        assertEquals(SAVED, Ui.lastAlert());
        captionOver("bg2.jpg", saved()[0]);

        // A name already taken: the file is replaced, but no row is added.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, picked);
        // Names for the current second and the next two are taken in advance, so the save's
        // time-based name is already in use even if the clock ticks during the save.
        for (int s = 0; s < 3; s++) {
            String t = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + s * 1000L));
            new File(saved()[0].getParentFile(), "MS" + t + ".jpg").createNewFile();
        }
        m.findViewById(R.id.makeIMGColorSaveImage).performClick();
        assertEquals("Error ... | Image could not be saved properly", Ui.lastAlert());
        // Two rows remain, from the text-only save and the gallery save; deleting the first file
        // left its row in place.
        assertEquals("2", dbValue("select count(*) from image"));
    }
}
