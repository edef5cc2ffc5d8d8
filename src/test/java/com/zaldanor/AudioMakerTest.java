/*
 * Robolectric tests that drive the makeSubliminal screen on real audio. Each test makes sine tones
 * with the host's ffmpeg, picks them through the screen's file chooser, applies effects or a music
 * mix, and saves. Results are checked with ffprobe and volumedetect, the app database, and the
 * requests the server received. realMedia makes MediaPlayer report true file lengths, so on-screen
 * durations match the files. ffmpeg and ffprobe must be on the PATH of the machine running the
 * tests.
 */
package com.zaldanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The audio maker (the library's +) on voices and music made here with ffmpeg, run through the ffmpeg stand-in. */
public class AudioMakerTest extends AppTestBase {

    /**
     * JUnit 4 runs AppTestBase's startApp before this, so context is already the fresh
     * application.
     */
    @Before
    public void realMedia() {
        // MediaPlayer knows the real length of every file the app keeps, and nothing of a missing one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The tree is searched at each prepare, so files written after setup, such as ffmpeg
            // outputs, are found too.
            File f = find(context.getExternalFilesDir(null), ds);
            // The length is in whole milliseconds from ffprobe: a 2.0 s tone gives MediaInfo(2000,
            // 0), where the zero preparation delay lets prepare finish at once.
            return f == null ? null : new ShadowMediaPlayer.MediaInfo((int) (seconds(f) * 1000), 0);
        });
        // Granted up front, so the maker's storage and microphone permission checks pass without a
        // prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static File find(File dir, DataSource ds) {
        for (File f : dir.listFiles()) {
            // The search is depth-first, so a hit inside a subdirectory is returned before later
            // siblings are looked at.
            File hit = f.isDirectory() ? find(f, ds) : DataSource.toDataSource(f.getPath()).equals(ds) ? f : null;
            if (hit != null) return hit;
        }
        return null;
    }

    private static String run(String... cmd) {
        try {
            // Runs a host command with stderr merged into stdout and returns all output trimmed.
            // readAllBytes blocks until the process closes its output, so this waits for the
            // command to end. The exit code is not read, so a failed command shows up only as its
            // error text.
            return new String(new ProcessBuilder(cmd).redirectErrorStream(true).start().getInputStream().readAllBytes()).trim();
        } catch (Exception e) {
            // Checked failures, such as ffmpeg not being on the PATH, become unchecked, so the
            // helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * csv=p=0 prints only the value, for example "2.000000" for format=duration or "22050" for
     * stream=sample_rate, without a section name or key.
     */
    private static String probe(File f, String entry) {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", f.getPath());
    }

    private static double seconds(File f) { return Double.parseDouble(probe(f, "format=duration")); }

    private static double loudestDb(File f) {
        // volumedetect writes its statistics to the merged output. The regex keeps only the number
        // after max_volume, so "max_volume: -3.0 dB" gives -3.0; (?s) lets .* span the surrounding
        // lines.
        return Double.parseDouble(run("ffmpeg", "-nostdin", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-")
                .replaceAll("(?s).*max_volume: (-?[0-9.]+) dB.*", "$1"));
    }

    private File sine(String name, int hz, int secs) {
        File f = new File(context.getCacheDir(), name);
        // -y overwrites an earlier file of the same name. The lavfi sine source is encoded to the
        // format the extension names, so secs 2 gives a 2 s mp3.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + secs, f.getPath());
        return f;
    }

    /**
     * root_name is joined by plain concatenation, so it must carry its own trailing separator.
     */
    private static File voice(makeSubliminal a) { return new File(a.root_name + a.fname_record); }

    /** The maker, its terms accepted earlier, with the voice picked with the File button. */
    private makeSubliminal maker(File voice) {
        // Storing the acceptance before the activity is built keeps the terms sheet from opening,
        // as the first test shows.
        Keystore.getInstance(context).put("SubliminalCondition", "Yes");
        makeSubliminal a = Robolectric.buildActivity(makeSubliminal.class).setup().get();
        pick(a, R.id.ms_btnList, voice);
        return a;
    }

    /** Taps the button that opens the file picker, which answers with the file. */
    private static void pick(Activity a, int button, File f) {
        (a.findViewById(button) != null ? a.findViewById(button) : inDialog(button)).performClick();
        // Whichever view was tapped, the maker must have launched a chooser.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The latest showing dialog holding the view (check_local's trial notice may sit on top). */
    private static Dialog dialogWith(int id) {
        // Searching newest first and skipping dismissed dialogs means a sheet reopened later wins
        // over an older copy still in the list.
        var shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /**
     * Throws NullPointerException when no showing dialog holds the id, which fails the test at the
     * call.
     */
    private static View inDialog(int id) { return dialogWith(id).findViewById(id); }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /** Waits until every "Processing ..." dialog is closed (the ffmpeg callbacks ran). */
    private void ffmpegDone() throws Exception {
        // Only ProgressDialogs count, so alerts left showing do not hold the wait.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
    }

    /** Opens a processing sheet, sets its bar, applies, and sees ffmpeg's output become the working voice. */
    private void process(makeSubliminal a, int button, int bar, int progress, int apply, String prefix) throws Exception {
        // Captured before the tap because applying an effect replaces fname_record.
        String before = a.fname_record;
        a.findViewById(button).performClick();
        ((SeekBar) inDialog(bar)).setProgress(progress);
        inDialog(apply).performClick();
        ffmpegDone();
        // The new take must be the old name with the effect's prefix, for example "S1_" + before,
        // and the previous file must be gone.
        assertEquals(prefix + before, a.fname_record);
        assertFalse(new File(a.root_name + before).exists());
    }

    /** A finger drags the range bar's start thumb to 35 % (drawing the bar places its thumbs). */
    private static void dragStart(RangeSeekBar<?> bar) throws Exception {
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // padding is private in the library, so it is read by reflection; it insets the 0 % and
        // 100 % positions from the edges.
        Field padding = RangeSeekBar.class.getDeclaredField("padding");
        padding.setAccessible(true);
        // Example: width 1000 and padding 20 give x = 20 + 0.35 × 960 = 356, and y is the vertical
        // middle.
        float pad = padding.getFloat(bar), y = bar.getHeight() / 2f, x = pad + 0.35f * (bar.getWidth() - 2 * pad);
        // The down event at the left inset grabs the start thumb, which sits at 0 % before the
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Save: opens the sheet (once), adds and picks subgroup `sub` with "+" when given, types the title, saves. */
    private void save(makeSubliminal a, String sub, String title) throws Exception {
        // The sheet is opened only when no showing dialog holds its save button, so a second call,
        // as after a refused save, reuses it.
        if (dialogWith(R.id.saveSub_btnSave1) == null) {
            a.findViewById(R.id.msp_btnFinalSeva1).performClick();
            // When music is set, opening the sheet mixes it first, as the tests below show; the
            // wait covers that job.
            ffmpegDone();
        }
        Dialog s = dialogWith(R.id.saveSub_btnSave1);
        if (sub != null) {
            s.findViewById(R.id.saveSub_btnAddSubgroups).performClick();
            ((EditText) inDialog(R.id.DialogAddSubGroupTXTName)).setText(sub);
            inDialog(R.id.DialogAddSubGroupBTNInsert).performClick();
            Spinner sp = s.findViewById(R.id.saveSub_spinerSubgroup);
            // The new subgroup is expected last in the spinner. Idling lets the selection listener
            // run before the title is typed.
            sp.setSelection(sp.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) s.findViewById(R.id.saveSub_txtNameSub)).setText(title);
        s.findViewById(R.id.saveSub_btnSave1).performClick();
        // Lets work that the save posted to the main looper run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one file in the app's audio folder. */
    private File saved() {
        File[] f = new File(context.getExternalFilesDir(Environment.getDataDirectory().toString()), "zaldanor/audio/.file").listFiles();
        // null is returned when the folder is missing or holds anything but exactly one file, so
        // assertions on saved() also prove nothing else was written there.
        return f == null || f.length != 1 ? null : f[0];
    }

    @Test
    public void termsSheetShowsUntilAcceptedThenATakeIsRecordedAndPreviewed() throws Exception {
        Robolectric.buildActivity(makeSubliminal.class).setup();
        // Closing the sheet must leave the acceptance unset, so the next build shows it again;
        // only after accepting does the third build open without it.
        inDialog(R.id.msp_btnRool_btnClose).performClick();
        assertNull(Keystore.getInstance(context).get("SubliminalCondition"));
        Robolectric.buildActivity(makeSubliminal.class).setup();
        inDialog(R.id.msp_btnRool_acpt1).performClick();
        assertEquals("Yes", Keystore.getInstance(context).get("SubliminalCondition"));
        ActivityController<makeSubliminal> c = Robolectric.buildActivity(makeSubliminal.class).setup();
        makeSubliminal a = c.get();
        assertNull(dialogWith(R.id.msp_btnRool_acpt1));

        a.findViewById(R.id.ms_btnStart).performClick();
        // Idling the looper for 3 s runs the recording timer's posted ticks, which gives 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(a.findViewById(R.id.ms_txtTimerRecord)));
        // The shadow recorder writes no audio, so the take file is filled by hand before recording
        // stops.
        Files.copy(sine("mic.mp3", 440, 3).toPath(), voice(a).toPath()); // what the microphone captured
        a.findViewById(R.id.ms_btnStart).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sm_LinearProsessVoice).getVisibility());
        // Stopping reads the length through MediaPlayer, which realMedia answers from ffprobe, so
        // 3 s shows as 00:03.
        assertEquals("00:03", text(a.findViewById(R.id.ms_txtDurationFile)));
        assertArrayEquals(Files.readAllBytes(voice(a).toPath()), Files.readAllBytes(new File(a.root_name, "copyFile.mp3").toPath()));
        a.findViewById(R.id.ms_btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the preview starts
        // The seek bar's max is the preview's length in milliseconds, 3000 within 100.
        assertEquals(3000, ((SeekBar) a.findViewById(R.id.sm_seekBar)).getMax(), 100);
        // Recording stays disabled while the preview plays, and the second Play tap, which stops
        // the preview, enables it again.
        assertFalse(a.findViewById(R.id.ms_btnStart).isEnabled());
        a.findViewById(R.id.ms_btnPlay).performClick();
        assertTrue(a.findViewById(R.id.ms_btnStart).isEnabled());

        a.findViewById(R.id.ms_btnStart).performClick(); // a second take, and the screen left while it runs
        // mRecorder is private; it is read before teardown so its state can still be checked
        // afterwards.
        Field recorder = makeSubliminal.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        MediaRecorder mic = (MediaRecorder) recorder.get(a);
        c.pause().stop().destroy();
        // Idling 2 s lets any delayed stop run; leaving the screen mid-take must release the
        // recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
    }

    @Test
    public void importedVoiceIsRepeatedSpedPitchedVolumedResampledAndReset() throws Exception {
        makeSubliminal a = maker(sine("voice.mp3", 440, 2));
        String first = a.fname_record;
        // Duration progress 3 repeats the 2 s voice three times, giving 6 s.
        process(a, R.id.msp_btnSetDuration1, R.id.spd_seekbarDuration, 3, R.id.spd_btnApplayDuration, "S1_");
        assertEquals(6.0, seconds(voice(a)), 0.15);
        process(a, R.id.msp_btnSetSpeed1, R.id.spd_seekbarSpeed, 75, R.id.spd_btnApplaySpeed, "S3_"); // x1.5
        // 6 s played 1.5 times faster lasts 6 / 1.5 = 4 s.
        assertEquals(4.0, seconds(voice(a)), 0.15);
        process(a, R.id.msp_btnSetPitch1, R.id.spd_seekbarPitch, 40, R.id.spd_btnApplayPitch, "S4_"); // x0.8
        // Pitch ×0.8 also stretches the length: 4 / 0.8 = 5 s.
        assertEquals(5.0, seconds(voice(a)), 0.15);
        double loud = loudestDb(voice(a));
        process(a, R.id.msp_btnSetVolume1, R.id.spd_seekbarVolume, 20, R.id.spd_btnApplayVolume, "S5_"); // x0.2 = -14 dB
        // 20 × log10(0.2) ≈ -14 dB, so the peak must drop by about 14 dB, within 1.
        assertEquals(loud - 14, loudestDb(voice(a)), 1);
        process(a, R.id.msp_btnSetSampleRate1, R.id.spd_seekbarSimpleRate, 2205, R.id.spd_btnApplaySimpleRate, "S6_");
        // Progress 2205 becomes a 22050 Hz sample rate.
        assertEquals("22050", probe(voice(a), "stream=sample_rate"));
        // fname_play follows every step, so it carries the whole prefix chain with the newest
        // prefix first.
        assertEquals("S6_S5_S4_S3_S1_" + first, a.fname_play);

        // Reset brings back the unprocessed take, deletes the processed ones and points playback
        // back at it.
        a.findViewById(R.id.msp_btnRestFile1).performClick();
        assertEquals(2, new File(a.root_name).list().length); // copyFile.mp3 and the restored take
        assertEquals(2.0, seconds(voice(a)), 0.15);
        assertEquals(a.fname_record, a.fname_play);
    }

    @Test
    public void musicIsTrimmedLoopedMixedAndSavedFromTheLibraryUnderMyMessages() throws Exception {
        VoiceMessages lib = Robolectric.buildActivity(VoiceMessages.class).setup().get();
        lib.findViewById(R.id.VoiceMessageAddButton).performClick();
        Intent start = Ui.started(lib, makeSubliminal.class);
        makeSubliminal a = Robolectric.buildActivity(makeSubliminal.class, start).setup().get();
        inDialog(R.id.msp_btnRool_acpt1).performClick();
        assertTrue(waitFor(() -> server.received("getDataAc").size() == 2)); // both screens' licence checks refused,
        settle(500);
        myLocalData.setIsActive(1); // so the job begins behind the check
        // A 6 s voice is picked so the 4 s music has to be looped to fit.
        pick(a, R.id.ms_btnList, sine("voice.mp3", 440, 6));

        a.findViewById(R.id.msp_btnSetMixer1).performClick();
        Dialog mixer = dialogWith(R.id.spd_btnApplaySetMusic);
        pick(a, R.id.spd_btnSelectFileMixer, sine("music.mp3", 880, 4));
        // Captured now, since applying the mix renames the music with prefixes.
        String music = a.fname_music; // MV<time>.mp3
        shadowOf(Looper.getMainLooper()).idle();
        dragStart(mixer.findViewById(R.id.spd_seekBarSelectorMixer));
        // 35 % of the 4 s music is 1.4 s, shown in whole seconds as 00:01.
        assertEquals("Start : 00:01", text(mixer.findViewById(R.id.spd_txtStartSelectorMixer)));
        inDialog(R.id.spd_btnApplaySetMusic).performClick();
        ffmpegDone();
        // The 4 s of music cut to seconds 1-4, looped twice to the voice's 6 s, and mixed under the voice.
        assertEquals("MLS2_" + music, a.fname_music);
        assertEquals(6.0, seconds(new File(a.root_name + a.fname_music)), 0.2);
        // After the mix, playback points at the mixed result rather than the voice take.
        assertEquals("PlayingTemp.mp3", a.fname_play);
        assertEquals(6.0, seconds(new File(a.root_name + "PlayingTemp.mp3")), 0.2);

        save(a, "Mornings", "Calm morning");
        // Only the name's shape, four letters and ten digits, is checked, because the digits
        // differ from run to run.
        assertTrue(saved().getName().matches("SASV\\d{10}\\.mp3"));
        // The saved file must be a byte copy of the mixed preview.
        assertArrayEquals(Files.readAllBytes(new File(a.root_name, "PlayingTemp.mp3").toPath()), Files.readAllBytes(saved().toPath()));
        // Both the message row and its new subgroup must carry id_g 11.
        assertEquals(saved().getName(), dbValue("select url from audiomessages where name = 'Calm morning' and id_g = 11 and id_s = "
                + "(select id from audiosubgroups where id_g = 11 and name = 'Mornings')"));
        // Online, saving also sends the saved file's name to the server as url.
        assertTrue(waitFor(() -> server.received("inserlogsubliminal").size() == 1));
        assertEquals(saved().getName(), server.received("inserlogsubliminal").get(0).get("url"));

        // The maker's result intent is handed to the library as the answer to its start request,
        // and the new title must then head the library's list.
        a.findViewById(R.id.NaviBTNBackto).performClick();
        shadowOf(lib).receiveResult(start, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("Calm morning", Ui.text(Ui.row(lib.recyclerViewSearch, 0), R.id.RowVoiceMessagesName));
    }

    @Test
    public void saveRefusesAnEmptyTitleWaitsForASubgroupStoresTheVoiceOfflineAndRefusesItsTitleAgain() throws Exception {
        // Offline from the start, so no licence check or save log reaches the server.
        goOffline();
        makeSubliminal a = maker(sine("voice.mp3", 440, 2));
        myLocalData.setIsActive(1); // behind the licence check (the screen's own check just refused)
        a.findViewById(R.id.msp_btnSetMixer1).performClick(); // music picked, then removed with the mixer's cancel
        pick(a, R.id.spd_btnSelectFileMixer, sine("music.mp3", 880, 2));
        // Cancelling the mixer clears the picked music, so the save sheet opens without mixing.
        inDialog(R.id.spd_btnCancelSetMixMusic).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A title of one space is refused like an empty one.
        save(a, null, " ");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // no music: no mix, so no failed one
        // Both problems are listed together, title first.
        assertEquals("Please enter a subliminal title\nPlease select a subliminal subgroup", text(a.findViewById(R.id.mysnackbar_messages)));
        // A valid title without a subgroup still writes nothing.
        save(a, null, "Fresh");
        assertNull(saved());
        save(a, "Evenings", "Fresh");
        assertTrue(saved().getName().matches("SAEV\\d{10}\\.mp3"));
        // The voice is saved unmixed, so the file keeps its 2 s length.
        assertEquals(2.0, seconds(saved()), 0.15);
        assertEquals(saved().getName(), dbValue("select url from audiomessages where name = 'Fresh'"));
        // A successful save closes the sheet.
        assertNull(dialogWith(R.id.saveSub_btnSave1));
        settle(200);
        // Even after waiting, no save log was sent while offline.
        assertEquals(0, server.received("inserlogsubliminal").size());

        // A new take saved under the same title is refused inside the sheet, which stays open with
        // the message.
        pick(a, R.id.ms_btnList, sine("voice.mp3", 440, 2));
        save(a, null, "Fresh");
        assertEquals("There is a subliminal with this title. Please enter another title", text(inDialog(R.id.saveSub_txtChackname)));
    }

    @Test
    public void failedFfmpegKeepsTheVoiceAndAnInactiveSaveGoesToPurchase() throws Exception {
        makeSubliminal a = maker(sine("voice.mp3", 440, 2));
        String voice = a.fname_record;
        a.findViewById(R.id.msp_btnSetSampleRate1).performClick();
        ((SeekBar) inDialog(R.id.spd_seekbarSimpleRate)).setProgress(0); // 0 Hz
        inDialog(R.id.spd_btnApplaySimpleRate).performClick();
        ffmpegDone();
        // ffmpeg's failure is shown in an alert, and the working take keeps its name and file.
        assertTrue(Ui.lastAlert().startsWith("No changes applied... | Async command execution failed"));
        assertEquals(voice, a.fname_record);
        assertTrue(voice(a).exists());

        // With the licence flag still 0 from startApp, saving opens the purchase screen instead of
        // the save sheet.
        a.findViewById(R.id.msp_btnFinalSeva1).performClick();
        Ui.started(a, paymentActivation.class);
        assertNull(dialogWith(R.id.saveSub_btnSave1));
    }
}
