/*
 * Robolectric tests for the audio player PlayAudios and for the library screen VoiceMessages that
 * opens it, using files copied from stubs/server/data/audio and requests recorded by the server
 * field. A custom MediaPlayer shadow keeps the playback parameters set on it, so speed and pitch
 * can be read back. Before each test, every file name a test plays is registered with
 * ShadowMediaPlayer as 10 000 ms long; a name that is not registered cannot be prepared. Helpers
 * seed catalogue rows, copy files into the audio folder, build the player for an id_voice, advance
 * the main looper and pick out the player's start intent from what a screen started.
 */
package com.zaldanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TreeMap;

/** Download and play an audio message: VoiceMessages' rows, the stand-in's files and PlayAudios. */
@Config(shadows = PlayerTest.PlayerWithParams.class)
public class PlayerTest extends AppTestBase {
    /** Robolectric's media player, with the playback parameters its shadow leaves to the missing native code. */
    @Implements(MediaPlayer.class)
    public static class PlayerWithParams extends ShadowMediaPlayer {
        /**
         * Starts with fresh parameters, so getPlaybackParams returns an object even before
         * anything has been set.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) { params = p; }
    }

    static final String MINE = "SAEV0101120000.mp3";
    File dir;

    /** The player knows every file of the audio folder that a test may use, as 10 s long. */
    @Before
    public void knowTheFiles() {
        // This folder must be the one PlayAudios reads from, or the media info registered below
        // would not match the files it opens.
        dir = new File(context.getExternalFilesDir(Environment.getDataDirectory().toString()), "zaldanor/audio/.file");
        // MediaInfo(10000, 0) gives a 10 000 ms track with no preparation delay, so prepare
        // completes at once.
        for (String f : new String[]{"SAEsleep1.mp3", "SAEcalm1.mp3", "SASstudy1.mp3", MINE})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(new File(dir, f))),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** The stand-in's catalogue as the library stores it, with the named files already on the device. */
    void seed(String... onDevice) throws Exception {
        // Rows 101 and 102 are in id_g 1 and row 103 is in id_g 2; next and previous step through
        // these ids and skip rows whose files are absent.
        sql("INSERT INTO audiomessages (id, id_g, id_s, name, url, comment) VALUES (101, 1, 21, 'Deep sleep', 'SAEsleep1.mp3', "
                + "'c1'), (102, 1, 22, 'Calm mind', 'SAEcalm1.mp3', 'c2'), (103, 2, 23, 'Easy learning', 'SASstudy1.mp3', 'c3')");
        for (String f : onDevice) put(f, f);
    }

    /** A file of the stand-in put in the app's audio folder under the given name. */
    void put(String served, String as) throws Exception {
        dir.mkdirs();
        // Files.copy fails if the target already exists, so each name can be put only once per
        // test.
        Files.copy(Paths.get("stubs/server/data/audio", served), new File(dir, as).toPath());
    }

    /** PlayAudios started as the library's rows start it. */
    static ActivityController<PlayAudios> player(int id) {
        return Robolectric.buildActivity(PlayAudios.class, new Intent().putExtra("id_voice", id)).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String playing(PlayAudios p) {
        // Gives for example "Deep sleep playing", combining the shown name with the player's
        // state.
        return p.txtName.getText() + (p.MymediaPlayer.isPlaying() ? " playing" : " stopped");
    }

    /** Taps a view of the player and tells what it plays then. */
    static String tap(PlayAudios p, int id) {
        p.findViewById(id).performClick();
        // Zero-length idling runs the tasks the click posted, so the state read afterwards
        // reflects the tap.
        idle(0);
        return playing(p);
    }

    /** The player the screen started, passing over the permission requests the screens made (null when none). */
    static Intent playerStarted(Activity a) {
        // Drains the recorded starts in order, skipping intents without a component or with
        // another class, such as permission requests; entries read here are consumed.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (PlayAudios.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        return null;
    }

    /** The library's "All messages (without grouping)" list, behind the licence check. */
    VoiceMessages allMessages() throws Exception {
        VoiceMessages v = VoicesTest.openSynced(this);
        // The licence is set after the library opens and before the filter changes, so the list
        // and its play buttons pass the licence check.
        myLocalData.setIsActive(1);
        ((Spinner) v.findViewById(R.id.spinnerFilterVoice)).setSelection(2);
        idle(0);
        return v;
    }

    @Test
    public void aMessageNotOnTheDeviceIsDownloadedFromTheStandInAndPlayed() throws Exception {
        // Row 0 of the ungrouped list is Deep sleep, whose file is not on the device, so tapping
        // play first downloads it by name.
        VoiceMessages v = allMessages();
        Ui.click(Ui.row(v.recyclerViewSearch, 0), R.id.RowVoiceMessagesPlay);
        Intent[] i = new Intent[1];
        // The download runs off the main thread, so the player intent is polled for.
        assertTrue(waitFor(() -> (i[0] = playerStarted(v)) != null));
        assertEquals("SAEsleep1.mp3", server.received("downloadAudios").get(0).get("name"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/SAEsleep1.mp3")), Files.readAllBytes(new File(dir, "SAEsleep1.mp3").toPath()));
        PlayAudios p = Robolectric.buildActivity(PlayAudios.class, i[0]).setup().get();
        assertEquals("Deep sleep playing", playing(p));
        // "00:00:10" comes from the 10 000 ms registered for this file.
        assertEquals("00:00:10", p.txtDuration.getText().toString());
        // A view count is reported through updateviewVoicce once playback starts.
        assertTrue(waitFor(() -> server.received("updateviewVoicce").size() == 1));
        assertEquals("SAEsleep1.mp3", server.received("updateviewVoicce").get(0).get("name"));
    }

    @Test
    public void stopAndLeavingKeepThePositionPlayResumesThereAndTheCircularBarSeeks() throws Exception {
        seed("SAEsleep1.mp3");
        ActivityController<PlayAudios> c = player(101);
        PlayAudios p = c.get();
        // The player starts playing on setup; after 2000 ms the play button pauses it and stores
        // the position, 2000, in the duration column.
        idle(2000);
        assertEquals("Deep sleep stopped", tap(p, R.id.PlayAudiosBTNPlay1));
        assertEquals("2000", dbValue("select duration from audiomessages where id = 101"));
        // Pressing play again resumes from the stored 2000 ms.
        assertEquals("Deep sleep playing", tap(p, R.id.PlayAudiosBTNPlay1));
        assertEquals(2000, p.MymediaPlayer.getCurrentPosition());
        View bar = p.circularSeekBar;
        long t = SystemClock.uptimeMillis();
        // A touch at the bar's right edge, halfway down, seeks to 2500 ms, which is a quarter of
        // the 10 000 ms track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f, 0));
        idle(0);
        assertEquals(2500, p.MymediaPlayer.getCurrentPosition());
        idle(1000);
        // After another 1000 ms, leaving stores 3500, and a new player for the same row starts
        // within 50 ms of that position.
        c.pause().stop().destroy();
        assertEquals("3500", dbValue("select duration from audiomessages where id = 101"));
        assertEquals(3500, player(101).get().MymediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void aFileThePlayerCannotReadNeitherCrashesPlayAndLoopNorLeaving() throws Exception {
        sql("INSERT INTO audiomessages (id, id_g, id_s, name, url) VALUES (140, 1, 21, 'Odd', 'SAEodd1.mp3')");
        // The player cannot prepare this file, and the test passes only if two play presses, a
        // loop press and the full teardown raise no exception.
        put("SAEsleep1.mp3", "SAEodd1.mp3"); // a name the player knows no media for
        ActivityController<PlayAudios> c = player(140);
        PlayAudios p = c.get();
        for (int id : new int[]{R.id.PlayAudiosBTNPlay1, R.id.PlayAudiosBTNPlay1, R.id.PlayAudiosBTNLoop})
            p.findViewById(id).performClick();
        c.pause().stop().destroy();
    }

    @Test
    public void nextAndPreviousSkipMissingFilesWrapAndTheLoopsAndBookmarkSteerThem() throws Exception {
        seed("SAEsleep1.mp3", "SASstudy1.mp3");
        PlayAudios p = player(101).get();
        int next = R.id.PlayAudiosBTNNext, previous = R.id.PlayAudiosBTNPrevious;
        MediaPlayer sleep = p.MymediaPlayer;
        // Only 101 and 103 have files, so next from 101 skips 102, and the player it leaves
        // reaches the END state.
        assertEquals("Easy learning playing", tap(p, next)); // Calm mind's file is not on the device
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sleep).getState()); // the track left is released
        // Next from 103, the last row, wraps around to 101.
        assertEquals("Deep sleep playing", tap(p, next));
        assertEquals("Deep sleep playing", tap(p, previous));
        tap(p, next);
        assertEquals("Deep sleep playing", tap(p, previous));
        // The first loop press sets the player looping, and it is still looping 12 s later, past
        // the 10 s track length.
        tap(p, R.id.PlayAudiosBTNLoop);
        idle(12000);
        assertTrue(p.MymediaPlayer.isLooping());
        // A second loop press keeps the same track, and once it ends playback moves on to Easy
        // learning.
        assertEquals("Deep sleep playing", tap(p, R.id.PlayAudiosBTNLoop));
        idle(12000);
        assertEquals("Easy learning playing", playing(p));
        // The bookmark button sets selected to 1 for the row that is playing.
        tap(p, R.id.PlayAudiosBTNSelected);
        assertEquals("1", dbValue("select selected from audiomessages where id = 103"));
        tap(p, next);
        // After the menu button is pressed, next keeps returning to Easy learning, the only
        // bookmarked row; pressing the bookmark again sets selected back to 0.
        tap(p, R.id.PlayAudiosBTNMenu);
        assertEquals("Easy learning playing", tap(p, next));
        assertEquals("Easy learning playing", tap(p, next));
        tap(p, R.id.PlayAudiosBTNSelected);
        assertEquals("0", dbValue("select selected from audiomessages where id = 103"));
    }

    @Test
    public void missingFilesEndPreviousAndNextInsteadOfLoopingAndARowWithoutItsFileIsDeleted() throws Exception {
        seed("SAEcalm1.mp3");
        PlayAudios p = player(102).get();
        // With only Calm mind's file present, previous finds no other file and keeps playing the
        // same track.
        assertEquals("Calm mind playing", tap(p, R.id.PlayAudiosBTNPrevious)); // Deep sleep's file is not on the device
        tap(p, R.id.NaviBTNSearch);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.click(sheet, R.id.deleteAudio_btnDeletes);
        Ui.click(sheet, R.id.deleteAudio_closeDialog);
        // Once the only file is deleted, next stops the player and shows a not-found alert.
        assertEquals("Calm mind stopped", tap(p, R.id.PlayAudiosBTNNext)); // no listed file is left
        assertEquals("The file was not found | Audio file not found please try again", Ui.lastAlert());
        // Row 103 has no file on the device, and deleting it through its player sets flag to 0.
        delete(player(103).get());
        assertEquals("0", dbValue("select flag from audiomessages where id = 103"));
    }

    @Test
    public void volumeSpeedAndPitchActOnThePlayerOnlyWhilePlaying() throws Exception {
        // Stored values appear as slider progress of value × 50: speed 1.5 shows as 75 and pitch
        // 0.5 as 25.
        sql("UPDATE stting SET speed = 1.5, pitch = 0.5 WHERE id = 1");
        seed("SAEsleep1.mp3");
        PlayAudios p = player(101).get();
        assertEquals(75, p.seekBarSpeed.getProgress());
        assertEquals(25, p.seekBarPitch.getProgress());
        // The volume slider sets the STREAM_MUSIC volume to its progress value.
        p.seekBarVolume.setProgress(3);
        assertEquals(3, ((AudioManager) context.getSystemService(Application.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // These run while the player is playing from setup: progress 100 gives speed 2.0, and
        // progress 2 gives pitch 0.1, not 2/50.
        p.seekBarSpeed.setProgress(100);
        p.seekBarPitch.setProgress(2);
        assertEquals(2f, p.MymediaPlayer.getPlaybackParams().getSpeed(), 0);
        assertEquals(0.1f, p.MymediaPlayer.getPlaybackParams().getPitch(), 0);
        // Once playback is paused, a speed change only shows the alert asking for playback first.
        tap(p, R.id.PlayAudiosBTNPlay1);
        p.seekBarSpeed.setProgress(60);
        assertEquals(" | First, play the audio file", Ui.lastAlert());
    }

    /** Deletes the playing message through the toolbar's delete icon and the top sheet, and goes back. */
    static void delete(PlayAudios p) {
        // The toolbar icon with id NaviBTNSearch opens the delete sheet as a dialog; deleting
        // pauses playback, and the return button finishes the player.
        tap(p, R.id.NaviBTNSearch);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.click(sheet, R.id.deleteAudio_btnDeletes);
        assertFalse(p.MymediaPlayer.isPlaying());
        Ui.click(sheet, R.id.deleteAudio_btnReturn);
        assertTrue(p.isFinishing());
    }

    @Test
    public void deleteHidesADownloadedMessageRemovesAUserMadeOneForGoodAndTheLibraryReloads() throws Exception {
        VoiceMessages v = allMessages();
        put("SAEsleep1.mp3", "SAEsleep1.mp3");
        Ui.click(Ui.row(v.recyclerViewSearch, 0), R.id.RowVoiceMessagesPlay);
        Intent i = playerStarted(v);
        PlayAudios p = Robolectric.buildActivity(PlayAudios.class, i).setup().get();
        delete(p);
        // A downloaded row is hidden (flag 0) and its file removed, showEmpty is set to 1, and the
        // server is not contacted.
        assertEquals("0", dbValue("select flag from audiomessages where id = 101"));
        assertFalse(new File(dir, "SAEsleep1.mp3").exists());
        assertEquals(1, Keystore.getInstance(context).getInt("showEmpty"));
        assertEquals(0, server.received("downloadAudios").size() + server.received("updateShowSubliminal").size());
        // Handing the player's result to the library makes it reload; row 0 of the group expanded
        // at position 2 then lists no names.
        shadowOf(v).receiveResult(i, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals(View.VISIBLE, v.findViewById(R.id.VoiceMessageLinearMain).getVisibility());
        View sleep = Ui.row(VoicesTest.expand(v, 2), 0);
        Ui.click(sleep, R.id.RowSubGroupAudioNameSubGroup);
        assertEquals("", VoicesTest.names(VoicesTest.nested(sleep, R.id.RowSubGroupAudioRecyclerViewMessage)));

        // A row with id_g 11 and id_s 0, a user-made one, is deleted from the table for good, and
        // updateShowSubliminal is sent.
        sql("INSERT INTO audiomessages (id, id_g, id_s, name, url) VALUES (120, 11, 0, 'Mine', '" + MINE + "')");
        put("SAEcalm1.mp3", MINE);
        p = player(120).get();
        assertEquals("Mine playing", playing(p));
        delete(p);
        assertNull(dbValue("select id from audiomessages where id = 120"));
        assertFalse(new File(dir, MINE).exists());
        assertTrue(waitFor(() -> server.received("updateShowSubliminal").size() == 1));
        // The TreeMap sorts the request's keys, so the expected string does not depend on the
        // map's order.
        assertEquals("{url=" + MINE + ", userid=robolectric-device}", new TreeMap<>(server.received("updateShowSubliminal").get(0)).toString());
    }

    @Test
    public void noDownloadWithoutStorageNorOfAUserRecordingAndAFileTheStandInLacksIsNotFound() throws Exception {
        VoiceMessages v = allMessages();
        sql("INSERT INTO audiomessages (id, id_g, id_s, name, url) VALUES (120, 11, 0, 'Mine', '" + MINE
                + "'), (130, 1, 21, 'Gone', 'SAEgone.mp3')");
        ((Spinner) v.findViewById(R.id.spinnerFilterVoice)).setSelection(8);
        // Filter 8 lists rows newest first; Mine, at row 1, has no file, and the alert says so
        // without any download being requested.
        idle(0); // newest first: Gone, Mine, Easy learning, Calm mind, Deep sleep
        Ui.click(Ui.row(v.recyclerViewSearch, 1), R.id.RowVoiceMessagesPlay);
        assertEquals("The file was not found... | Audio file not found This file may have been deleted from your phone", Ui.lastAlert());
        // The server has no SAEgone.mp3, so the request is made but no file is written, and a
        // not-found alert follows.
        Ui.click(Ui.row(v.recyclerViewSearch, 0), R.id.RowVoiceMessagesPlay);
        assertTrue(waitFor(() -> Ui.lastAlert().startsWith("The file was not found |")));
        assertEquals("SAEgone.mp3", server.received("downloadAudios").get(0).get("name"));
        assertFalse(new File(dir, "SAEgone.mp3").exists());
        int asked = server.received("downloadAudios").size();
        // With storage permission denied, playing Deep sleep (row 4) only shows a memory warning;
        // after 300 ms no new download has been requested and no player has been started.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click(Ui.row(v.recyclerViewSearch, 4), R.id.RowVoiceMessagesPlay);
        assertTrue(Ui.lastAlert().startsWith("Memory access warning... |"));
        settle(300);
        assertEquals(asked, server.received("downloadAudios").size());
        assertNull(playerStarted(v));
    }
}
