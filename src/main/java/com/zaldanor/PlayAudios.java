/*
 * Plays audio messages that are stored as files under an app folder and listed in the
 * audiomessages table, one track at a time, with next, previous, loop, favourite and delete
 * controls. init reads the starting row id from the intent, and GetListVoiceMessages opens a
 * filtered cursor that stays in list_vice. NextTrack moves to the row at index and hands its name,
 * file, comment and favourite flag to intClassPlay. intClassPlay builds a new MediaPlayer and
 * resumes at the position saved in the duration column. Stopping, finishing a track and closing
 * the screen write the position back, and a deletion is reported to the caller through the result
 * extra.
 */
package com.zaldanor;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidbolts.topsheet.TopSheetDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class PlayAudios extends AppCompatActivity   {
    /**
     * Created in init and opened and closed around each query. initControlsAudioManager uses it,
     * so init must have run first.
     */
    public DataBaseHelper dbHelper;
    TextView txtName, txtComment;
    TextView txtDuration, txtCurentDuration;
    CircularSeekBar circularSeekBar;
    SeekBar seekBarVolume, seekBarSpeed, seekBarPitch;
    AudioManager audioManager;
    ImageButton btnPlay1, btnSelected, btnLoopFavorite;
    /**
     * Position of the current track within list_vice, counted from the first row. NextTrack clamps
     * it into range before use.
     */
    int index = 0;
    /**
     * Database id of the current row. It starts as the id from the intent, and NextTrack replaces
     * it with each new row. Every duration, favourite and delete update targets it.
     */
    int id_voice = 0;
    /**
     * Saved playback position in milliseconds, read by getDeurationFile. It is 0 when the row has
     * none.
     */
    int der = 0;
    /**
     * 1 when the current row is marked selected, else 0. addToFavorites flips it and writes it
     * back.
     */
    int Favorites = 0;
    boolean loopMediaPlayer = false;

    /**
     * Replaced by a new instance for each track in intClassPlay and set to null in onDestroy,
     * which is why most uses check for null first.
     */
    MediaPlayer MymediaPlayer = new MediaPlayer();
    /**
     * Direction of the last move, 'N' forward or 'P' back. intClassPlay uses it to choose which
     * neighbour to try when a file is missing.
     */
    char type_btn = 'N';
    /**
     * Rows passed over in a row for a missing file. Once every listed row was tried, the walk stops.
     */
    int skipped = 0;
    /**
     * root is the folder holding the audio files, built in onCreate. voice_location is the current
     * row's file name from column 4, and it is appended to root to find the file.
     */
    String root, voice_location = "";

    Uri audioFileUri = null;
    /**
     * Runs the once-a-second position refresh that seekUpdation posts.
     */
    Handler seekHandler = new Handler();
    Drawable image_ply;
    /**
     * 1 limits the list to rows marked selected. 0 uses the filter from StateShowingMessage.
     */
    int loop_all = 0;

    @Override
    protected void onDestroy() {

        // The player is paused if it is playing, then released. The field is nulled so later code
        // sees no player.
        if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
            if (MymediaPlayer != null) {
                MymediaPlayer.pause();
            }
        }
        if (MymediaPlayer != null)
            MymediaPlayer.release();
        MymediaPlayer = null;

        // Saves the current position, in milliseconds as shown on the seek bar, against the
        // current row so the next visit resumes there. It reads only the seek bar and id_voice, so
        // it still works after the player is gone.
        setDeuration(Math.round(circularSeekBar.getProgress()));

        seekHandler = null;
        seekHandler = null;
        image_ply = null;

        // Closes the list cursor that GetListVoiceMessages kept open for NextTrack.
        list_vice.close();
        list_vice = null;
        super.onDestroy();
    }

    Cursor list_vice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audios);

        try {
            // On Android 10 and later the app-specific external folder is used, and on earlier
            // versions a public external folder. In both cases the system data directory's path is
            // passed as the folder type. File names from the url column are appended to root
            // directly, so root must end with a slash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                root = getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
            } else {
                root = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }

            root += "/zaldanor/audio/.file/";

            // init must run first: it creates dbHelper, which initControlsAudioManager reads. It
            // also loads the list and starts the intent's track.
            init();
            initControlsAudioManager();

            ImageButton back = (ImageButton) findViewById(R.id.NaviBTNBackto);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish so the caller receives result_back.
                    set_resulte();
                    finish();
                }
            });
            ImageButton BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(getResources().getDrawable(R.drawable.help1));
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help button opens the demo registered under the key playAudio, anchored
                    // to this button.
                    new showVideoHelper(PlayAudios.this).showDemo("playAudio",BTNMenuSelectd);
                }
            });


            // The toolbar's search slot is reused here as the delete button.
            ImageButton BTNMenuDelete = (ImageButton) findViewById(R.id.NaviBTNSearch);
            BTNMenuDelete.setVisibility(View.VISIBLE);
            BTNMenuDelete.setBackground(getResources().getDrawable(R.drawable.ic_delete_24));
            BTNMenuDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAudio();
                }
            });


        } catch (Exception e) {
            // Each failure path passes the message with its own code, here _1001, so reports show
            // which step failed.
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1001");

        }



    }
    /**
     * Shows a top sheet asking the user to confirm deletion of the current track. The sheet has
     * two panels: the question, shown first, and a return panel shown after deleting. The return
     * panel's button closes the screen with the Delete result.
     */
    private void deleteAudio() {
        try {

            TopSheetDialog  topSheetDialog_delete  = new TopSheetDialog(this);

            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_delete_audio,
                    (LinearLayout) findViewById(R.id.layout_root_delete_audio));
            // Not cancelable, so the sheet closes only through its close and cancel controls, or
            // by leaving from the return panel.
            topSheetDialog_delete.setCancelable(false);

            Button deleteAudio_btnCancel = dialogView.findViewById(R.id.deleteAudio_btnCancel);
            Button deleteAudio_btnDeletes = dialogView.findViewById(R.id.deleteAudio_btnDeletes);
            Button deleteAudio_btnReturn  = dialogView.findViewById(R.id.deleteAudio_btnReturn);
            ImageView deleteAudio_closeDialog  = dialogView.findViewById(R.id.deleteAudio_closeDialog);
            LinearLayout deleteAudio__linearlayoutQuestion  = dialogView.findViewById(R.id.deleteAudio__linearlayoutQuestion);
            LinearLayout deleteAudio__linearlayoutReturn    = dialogView.findViewById(R.id.deleteAudio__linearlayoutReturn);
            deleteAudio__linearlayoutReturn.setVisibility(View.GONE);
            deleteAudio__linearlayoutQuestion.setVisibility(View.VISIBLE);

            deleteAudio_closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topSheetDialog_delete.cancel();
                }
            });
            deleteAudio_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topSheetDialog_delete.cancel();
                }
            });
            deleteAudio_btnDeletes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is stopped before the row and file are removed.
                    if ((MymediaPlayer!=null) && (MymediaPlayer.isPlaying())){
                        MymediaPlayer.stop();
                    }

                    dbHelper.chackdatacopydatabase();
                    dbHelper.opendatabase();
                    // By default the row is only hidden: flag 0 drops it from every list query,
                    // since all of them require flag 1. A file name whose fourth character is V
                    // deletes the row outright instead.
                    String sql = "UPDATE audiomessages set flag = '0' where id ='" + id_voice + "'";
                    if (voice_location.startsWith("V", 3)) {
                        sql = "delete from audiomessages where id ='" + id_voice + "'";
                        Log.e("sql", sql);
                    }


                    dbHelper.exqutdatabase(sql);
                    dbHelper.close();
                    // Marks the deletion so the caller learns of it whether the screen is left by
                    // the return button, the back arrow or the back key.
                    result_back = "Delete";

                    // Stores showEmpty = 1 in Keystore for other screens to read.
                    Keystore.getInstance(PlayAudios.this).putInt("showEmpty", 1);
                    // The file is removed only if present; a missing file is not treated as an
                    // error.
                    File audioFile = new File(root + voice_location);
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }

                    deleteAudio__linearlayoutReturn.setVisibility(View.VISIBLE);
                    deleteAudio__linearlayoutQuestion.setVisibility(View.GONE);

                    // The server is told only when online, and only for the same V names whose
                    // rows were deleted. removeFromServeeer reads voice_location when its request
                    // is sent.
                    if (InternetConnection.checkConnection(PlayAudios.this) )
                        if (voice_location.startsWith("V", 3))
                            removeFromServeeer();

                }
            });
            deleteAudio_btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result_back = "Delete";
                    set_resulte();
                    finish();
                }
            });
            topSheetDialog_delete.setContentView(dialogView);
            topSheetDialog_delete.show();

        } catch (Exception e) {
            Log.e("Error 164", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1002");
        }

    }

    private void initControlsAudioManager() {
        try {
            if (MymediaPlayer == null) {
                MymediaPlayer = new MediaPlayer();
            }
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // Reads the speed and pitch factors from columns 17 and 18 of settings row 1. Each
            // bar's progress is the factor times 50, so a stored 1.0 puts a bar at 50 and 1.5 at
            // 75. Without the row, both stay at 50.
            Cursor cursor = dbHelper.queraydata("select * from stting where id = 1");
            float speed = 50, pich = 50;
            while (cursor.moveToNext()) {
                speed = 50f * (Float.parseFloat(cursor.getString(17)));
                pich = 50f * (Float.parseFloat(cursor.getString(18)));
            }
            dbHelper.close();
            cursor.close();
//first, find ui controls by id
            seekBarVolume = (SeekBar) findViewById(R.id.PlayAudiosBTNSeekBarWolume);
            seekBarSpeed = (SeekBar) findViewById(R.id.PlayAudiosBTNSeekBarSpeed);
            seekBarPitch = (SeekBar) findViewById(R.id.PlayAudiosBTNSeekBarPitch);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // The volume bar spans the music stream's own range and starts at its current level,
            // so its progress maps straight onto setStreamVolume.
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            seekBarSpeed.setProgress((int) speed);
            seekBarPitch.setProgress((int) pich);


            // Hardware volume keys on this screen adjust the music stream, the same stream the
            // player uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            MymediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (audioManager != null) {
                        // Flags 0 changes the level without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    } else {
                        Log.e("audioManager ", " is null");
                    }

                }
            });
            seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Speed changes apply only to a playing track. The factor is progress / 50, so
                    // 75 gives 1.5, and any value under 0.1 is raised to 0.1, so progress 0 to 4
                    // all give 0.1. intClassPlay does not reapply the bars, so each new player
                    // starts with its own default speed.
                    if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
                        float speed = ((float) progress) / 50;
                        if (speed < 0.1)
                            speed = (float) 0.1;

                        // setPlaybackParams needs API 23, so older devices only get the alert.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            MymediaPlayer.setPlaybackParams(MymediaPlayer.getPlaybackParams().setSpeed(speed));
                        } else {
                            showalert("", "This feature can be used in Android 6 and above", "");
                        }
                    } else {
                        showalert("", "First, play the audio file", "");
                    }
                }
            });
            seekBarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
                        // Same mapping as speed: the pitch factor is progress / 50 with a floor of
                        // 0.1, so progress 25 gives 0.5. It applies only while playing and is not
                        // carried to the next track's player.
                        float pitch = ((float) progress) / 50;
                        if (pitch < 0.1)
                            pitch = (float) 0.1;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            MymediaPlayer.setPlaybackParams(MymediaPlayer.getPlaybackParams().setPitch(pitch));
                        } else {
                            showalert("", "This feature can be used in Android 6 and above", "");
                        }
                    } else {
                        showalert("", "First, play the audio file", "");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1003");
        }
    }

    void init() {
        try {

            if (MymediaPlayer == null) {
                MymediaPlayer = new MediaPlayer();
            }

            Bundle extras = getIntent().getExtras();
            // The caller must pass the starting row id as the int extra id_voice. With no extras,
            // the lookup throws and is reported as _1004.
            id_voice = extras.getInt("id_voice");

            txtName = (TextView) findViewById(R.id.PlayAudiostxtName);
            txtComment = (TextView) findViewById(R.id.PlayAudiostxtComment);
            dbHelper = new DataBaseHelper(this);
            txtCurentDuration = (TextView) findViewById(R.id.PlayAudiosCurentDurationtxt);
            txtDuration = (TextView) findViewById(R.id.PlayAudiosDurationtxt);


            btnPlay1 = (ImageButton) findViewById(R.id.PlayAudiosBTNPlay1);
            btnSelected = (ImageButton) findViewById(R.id.PlayAudiosBTNSelected);
            circularSeekBar = (CircularSeekBar) findViewById(R.id.PlayAudioscircularSeekBar);
            btnLoopFavorite = (ImageButton) findViewById(R.id.PlayAudiosBTNMenu);

            btnPlay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When playing, stop saves the position shown on the seek bar so a later press
                    // resumes there. Otherwise NextTrack reloads the same index, since it is
                    // unchanged, and intClassPlay seeks to that saved position.
                    if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
                        MymediaPlayer.stop();
                        setDeuration(Math.round(circularSeekBar.getProgress()));
                        image_ply = getResources().getDrawable(R.drawable.play);
                        btnPlay1.setBackground(image_ply);
                    } else {
                        image_ply = getResources().getDrawable(R.drawable.stop);
                        btnPlay1.setBackground(image_ply);
                        NextTrack();
                    }

                }
            });

            ImageButton btnLoop = (ImageButton) findViewById(R.id.PlayAudiosBTNLoop);
            btnLoop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable image;
                    // Sets looping on the current player. intClassPlay copies loopMediaPlayer onto
                    // each new player, so the choice carries over to later tracks.
                    if (loopMediaPlayer) {
                        image = getResources().getDrawable(R.drawable.loop);
                        btnLoop.setBackground(image);
                        if (MymediaPlayer != null)
                            MymediaPlayer.setLooping(false);
                        loopMediaPlayer = false;

                    } else {
                        image = getResources().getDrawable(R.drawable.exchange);
                        btnLoop.setBackground(image);
                        if (MymediaPlayer != null)
                            MymediaPlayer.setLooping(true);
                        loopMediaPlayer = true;

                    }
                }
            });

            new ShareData(this);

            ImageButton btnNext = (ImageButton) findViewById(R.id.PlayAudiosBTNNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves forward one row. NextTrack wraps an index past the last row back to
                    // the first.
                    index++;
                    type_btn = 'N';
                    NextTrack();
                }
            });

            btnLoopFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggling favourites-only mode rebuilds the list. The rebuild finds the
                    // current row again and restarts it from its saved position. If the current
                    // row is not in the new list, nothing new starts.
                    if (loop_all == 0) {
                        loop_all = 1;
                        Drawable image = getResources().getDrawable(R.drawable.loop24);
                        btnLoopFavorite.setBackground(image);
                    } else {
                        Drawable image = getResources().getDrawable(R.drawable.bookmark_loop);
                        btnLoopFavorite.setBackground(image);
                        loop_all = 0;
                    }
                    GetListVoiceMessages();
                }
            });
            ImageButton btnPrevious = (ImageButton) findViewById(R.id.PlayAudiosBTNPrevious);
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NextTrack clamps an index below 0 to 0, so Previous on the first row replays
                    // it rather than wrapping to the last.
                    index--;
                    type_btn = 'P';
                    NextTrack();
                }
            });


            // Loads the list and starts the row whose id came in the intent.
            GetListVoiceMessages();


            btnSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToFavorites(0);
                }
            });



        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1004");

        }
    }

    /**
     * Flips Favorites between 0 and 1, shows the matching bookmark icon, and stores the value in
     * the selected column of the current row.
     */
    void addToFavorites(int flag) {
        try {
            if (Favorites == 1) {
                Favorites = 0;
                Drawable image = getResources().getDrawable(R.drawable.bookmark_24);
                btnSelected.setBackground(image);
            } else {
                Favorites = 1;
                Drawable image = getResources().getDrawable(R.drawable.bookmark_242);
                btnSelected.setBackground(image);
            }

            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String query = "UPDATE `audiomessages` SET `selected`='" + Favorites + "' WHERE id = '" + id_voice + "'";
            dbHelper.exqutdatabase(query);
            dbHelper.close();
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1005");
        }
    }

    /**
     * Builds the list query, keeps its cursor in list_vice, and starts the row whose id equals
     * id_voice.
     */
    void GetListVoiceMessages() {
        try {
            String query;
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            query = "select * from audiomessages where flag ='1'";
            // Filter 8 orders by newest id first. Filters 2 and 3 keep file names starting SAE or
            // SAS, 4 keeps group 11, and 5 keeps selected rows. Any other value keeps every row
            // with flag 1 in table order.
            switch (StateShowingMessage.getFilter_voice()) {
                case 8:
                    query = "select * from audiomessages where flag = '1' order by id desc ";
                    break;
                case 2:
                    query = "select * from audiomessages where flag = '1' and url LIKE 'SAE%'";
                    break;
                case 3:
                    query = "select * from audiomessages where flag = '1' and url LIKE 'SAS%'";
                    break;
                case 4:
                    query = "select * from audiomessages where flag = '1' and id_g='11'";
                    break;
                case 5:
                    query = "select * from audiomessages where flag = '1' and selected ='1'";
                    break;
            }

            // Favourites-only mode overrides whichever filter was chosen above.
            if (loop_all == 1)
                query = "select * from audiomessages where flag ='1' and selected = '1'";
            // The cursor stays open in list_vice for NextTrack to walk and is closed in onDestroy,
            // or here when a new list replaces it.
            if (list_vice != null)
                list_vice.close();
            list_vice = dbHelper.queraydata(query);
            int i = 0;
            // Walks the rows counting from 0 until it finds id_voice, so index becomes that row's
            // position; the third row gives 2. If the file is absent, only the alert shows and
            // nothing plays. If the id is not in the list, index keeps its old value and no track
            // starts.
            while (list_vice.moveToNext()) {
                if (id_voice == Integer.parseInt(list_vice.getString(0))) {
                    index = i;
                    File audioFile = new File(root + list_vice.getString(4));
                    if (audioFile.exists()) {
                        NextTrack();
                    } else {
                        showalert("The file was not found", "Audio file not found please try again", "");
                    }
                    break;
                }
                i++;
            }
            dbHelper.close();
        } catch (SQLException e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1006");
        }
    }

    /**
     * Clamps index, moves list_vice to that row, and sets id_voice from column 0. It then passes
     * columns 3, 4, 5 and 8 to intClassPlay as name, file, comment and selected flag.
     */
    void NextTrack() {

        try {
            // An index past the end becomes 0, and so does a negative one. With 4 rows, index 4
            // becomes 0 and index -1 becomes 0.
            if (index >= list_vice.getCount()) {
                index = 0;
            }
            if (index < 0)
                index = 0;
            // Rows are counted from the first each time until the counter matches index. An empty
            // list plays nothing.
            if (list_vice != null && list_vice.moveToFirst()) {
                int i = 0;
                do {
                    if (i == index) {
                        id_voice = Integer.parseInt(list_vice.getString(0));
                        intClassPlay(list_vice.getString(3),
                                list_vice.getString(4),
                                list_vice.getString(5),
                                list_vice.getString(8));
                        break;
                    }

                    i++;
                } while (list_vice.moveToNext());
            }


        } catch (Exception e) {
            e.printStackTrace();
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1007");
        }

    }

    /**
     * Shows one row and plays its file. It reads the saved position, replaces the player, seeks,
     * and on prepare starts playback with seek and completion handling. A missing file instead
     * moves on to a neighbouring row.
     */
    void intClassPlay(String voice_name, String voice_url, String comment, String selected) {
        try {
            if (MymediaPlayer == null) {
                MymediaPlayer = new MediaPlayer();
            }

            if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
                MymediaPlayer.stop();
            }

            // The bookmark icon and Favorites follow the row's selected value, where "1" means
            // marked.
            if (selected.equals("1")) {
                Favorites = 1;
                Drawable image = getResources().getDrawable(R.drawable.bookmark_242);
                btnSelected.setBackground(image);
            } else {
                Favorites = 0;
                Drawable image = getResources().getDrawable(R.drawable.bookmark_24);
                btnSelected.setBackground(image);
            }

            // Loads the row's saved position into der and onto the seek bar before the new player
            // exists. That value is used as the seek target below.
            getDeurationFile(id_voice);

            txtName.setText(voice_name);
            txtComment.setText(comment);
            // voice_location is set before the file check, so delete and server calls refer to
            // this row even when its file is missing.
            voice_location = voice_url;
            File audioFile = new File(root + voice_url);
            if (audioFile.exists()) {
                // A file that exists ends any run of skipped missing rows.
                skipped = 0;
                audioFileUri = Uri.fromFile(audioFile);

                // MediaPlayer.create returns an already prepared player, or null if the file
                // cannot be opened. It replaces the field, whose player is released first, so the
                // loop flag and every listener must be set again on the new instance.
                MymediaPlayer.release();
                MymediaPlayer = MediaPlayer.create(this, audioFileUri);
                // Copies the loop toggle onto the new player, because a new instance does not keep
                // the old player's looping.
                if (loopMediaPlayer) {
                    if (MymediaPlayer != null) {
                        MymediaPlayer.setLooping(true);
                    }
                } else {
                    if (MymediaPlayer != null) {
                        MymediaPlayer.setLooping(false);
                    }
                }

                if (MymediaPlayer != null) {
                    // Times are shown as hh:mm:ss from milliseconds. The seek bar's maximum is the
                    // duration in milliseconds, so its progress is a position in milliseconds.
                    txtDuration.setText(get_time_duration(String.valueOf(MymediaPlayer.getDuration())));
                    txtCurentDuration.setText(get_time_duration(String.valueOf(MymediaPlayer.getCurrentPosition())));
                    circularSeekBar.setMax(MymediaPlayer.getDuration());
                    // Resumes from the position read by getDeurationFile; 0 starts at the
                    // beginning.
                    int duration = Math.round(circularSeekBar.getProgress());
                    MymediaPlayer.seekTo(duration);

                }
                if (audioFileUri != null) {

                    image_ply = getResources().getDrawable(R.drawable.stop);
                    btnPlay1.setBackground(image_ply);
                    // Playback start, position updates, user seeking and the advance on completion
                    // are all set up inside the prepared callback, so they take effect only once
                    // it runs. If create returned null, this call throws and is reported as _1008.
                    MymediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            mp.start();
                            // Starts the once-a-second refresh of the seek bar and time label.
                            seekUpdation();
                            circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                                    int progressChanged = Math.round(progress);
                                    // Only user drags seek, and only while playing. seekUpdation
                                    // sets progress with fromUser false, so its refreshes do not
                                    // seek.
                                    if (mp != null && fromUser) {
                                        if (mp.isPlaying()) {
                                            mp.seekTo(progressChanged);
                                        }
                                    }

                                }

                                @Override
                                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                                }
                            });

                            // At the end of a track, the saved position is reset to 0 so the track
                            // starts fresh next time. Playback then moves to the next row,
                            // wrapping after the last. With looping on, the player restarts
                            // instead of completing, so this does not run.
                            MymediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    circularSeekBar.setProgress(0);
                                    mp.stop();
                                    image_ply = getResources().getDrawable(R.drawable.play);
                                    btnPlay1.setBackground(image_ply);
                                    setDeuration(0);
                                    index++;
                                    type_btn = 'N';
                                    NextTrack();
                                }
                            });

                        }


                    });

                } else {
                    image_ply = getResources().getDrawable(R.drawable.play);
                    btnPlay1.setBackground(image_ply);
                    showalert("Play audio file...", "The file was not found. Please close the page and re-enter the audio files section", "");

                }
            } else {

                // When the row's file is missing, the next row is tried in the same direction the
                // user last moved: 'N' goes forward, 'P' goes back, and back from the first row
                // turns forward. NextTrack then wraps the index. Once every listed row was tried,
                // the walk ends with an alert.
                if (type_btn == 'P' && index == 0) {
                    type_btn = 'N';
                    skipped = 0;
                }
                if (type_btn == 'N')
                    index++;
                if (type_btn == 'P')
                    index--;


                // With 3 rows all missing, going forward from row 0: the miss on row 0 makes
                // skipped 1 and tries row 1, row 1 makes 2, and row 2 makes 3. 3 is not below 3,
                // so the alert shows once every row was tried.
                if (++skipped < list_vice.getCount()) {
                    NextTrack();
                } else {
                    skipped = 0;
                    showalert("The file was not found", "Audio file not found please try again", "");
                }
            }


            // The name is sent only when online; updateViewVoice itself keeps only names starting
            // SAE or SAS.
            if (InternetConnection.checkConnection(this)) {
                updateViewVoice(voice_url);
            }
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1008");
        }


    }

    /**
     * Posts the file name to updateviewVoicce.php under the urlCTDB base, only for names starting
     * SAE or SAS; other names send nothing. The response and any error are ignored.
     */
    void updateViewVoice(final String name) {
        try {
            // A name shorter than three characters throws here. The exception is caught and
            // reported with the 2021 suffix.
            String text = name.substring(0, 3);
            if (text.equals("SAE") || text.equals("SAS")) {
                String url = getString(R.string.urlCTDB) + "updateviewVoicce.php/";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError er) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("name", name);
                        return params;
                    }
                };

                // A retry count of -1 leaves Volley a single attempt with no retries.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Queued on the shared request queue, so the request is sent off the main thread.
                VolleyRequestQueue.getInstance().getRequestQueue(this).add(stringRequest);
            }
        } catch (Exception e) {
            new ReportError(PlayAudios.this).sendError(e + "+2021");
        }
    }

    /**
     * Posted by seekUpdation so that it calls itself again a second later.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Copies the player's position to the seek bar and label, then schedules itself again in 1000
     * ms. Once the player stops or is gone it does not repost, which ends the loop. onPrepared
     * calls it again to restart the loop.
     */
    public void seekUpdation() {
        try {
            if (MymediaPlayer != null && MymediaPlayer.isPlaying()) {
                circularSeekBar.setProgress(MymediaPlayer.getCurrentPosition());
                txtCurentDuration.setText(get_time_duration(String.valueOf(MymediaPlayer.getCurrentPosition())));
                seekHandler.postDelayed(run, 1000);
            }
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1009");
        }
    }

    /**
     * Formats milliseconds as hh:mm:ss from whole hours, the minutes left after them, and the
     * seconds left after whole minutes: 3725000 gives 01:02:05. Hours are not capped, and the
     * string must hold a whole number or parseLong throws.
     */
    String get_time_duration(String duration) {
        long durations = Long.parseLong(duration.toString());
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(durations),
                TimeUnit.MILLISECONDS.toMinutes(durations) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durations)),
                TimeUnit.MILLISECONDS.toSeconds(durations) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durations)));
    }

    /**
     * Stores a position in milliseconds in the duration column of the row named by id_voice, which
     * getDeurationFile reads back. 0 makes the track start from the beginning.
     */
    void setDeuration(int duration) {
        try {
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String query = "UPDATE audiomessages SET duration ='" + duration + "' where id = '" + id_voice + "'";
            dbHelper.exqutdatabase(query);
            dbHelper.close();
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1010");
        }
    }

    /**
     * Reads the duration column for the given id into der and onto the seek bar. With no row, der
     * stays 0; with several, the last one wins. A non-numeric value throws, resets der to 0 and
     * reports _1011.
     */
    void getDeurationFile(int id) {
        try {
            der = 0;
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String query = "select duration from audiomessages where id = '" + id + "'";
            Cursor cursor = dbHelper.queraydata(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    der = Integer.parseInt(cursor.getString(0));
                }
            }
            dbHelper.close();
            circularSeekBar.setProgress(der);
            cursor.close();
        } catch (Exception e) {
            der = 0;
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1011");
        }
    }


    /**
     * Shows a custom dialog with the title and message. Call sites pass "" as the third argument
     * for plain user messages, and on failures an error text ending in a code such as _1007, which
     * goes to ReportError. Any exception here is swallowed so an alert cannot crash the screen.
     */
    void showalert(String title, String messages, String error) {
        try {
            customShowalert dialog = new customShowalert(PlayAudios.this, title, messages, "");
            dialog.show_dialog();
            if (error != "") {
                new ReportError(PlayAudios.this).sendError(error);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sets favourites-only mode from the loop_f column of the first settings row: 1 turns it on
     * with the loop icon, and anything else turns it off. It changes only loop_all and the icon,
     * so GetListVoiceMessages must run afterwards for the list to change.
     */
    void checkLoop() {
        try {
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            Cursor cursor = dbHelper.queraydata("select loop_f from stting");
            if (cursor.moveToNext()) {
                if (1 == Integer.parseInt(cursor.getString(0))) {
                    loop_all = 1;
                    Drawable image = getResources().getDrawable(R.drawable.loop24);
                    btnLoopFavorite.setBackground(image);
                } else {
                    loop_all = 0;
                    Drawable image = getResources().getDrawable(R.drawable.bookmark_loop);
                    btnLoopFavorite.setBackground(image);
                }
            }

            dbHelper.close();
            cursor.close();
        } catch (Exception e) {
            der = 0;
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1012");
        }
    }

    /**
     * Sent back by set_resulte as the extra "key". It is "no" by default and becomes "Delete" once
     * the current track was deleted.
     */
    String result_back = "no";

    /**
     * Always sets RESULT_OK, so the caller can tell a deletion apart only by the extra.
     */
    void set_resulte() {
        Intent data = new Intent();
        data.putExtra("key", result_back);
        setResult(RESULT_OK, data);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before the default back handling closes the screen, as the back arrow
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            set_resulte();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * After a deletion, posts the device id and voice_location to updateShowSubliminal.php under
     * the urlCTDB base. The response is ignored and errors are only printed. getParams reads
     * voice_location when Volley builds the request body, not when this method runs.
     */
    private void removeFromServeeer() {
        try {
            MyDeviceInfo deviceInfo = new MyDeviceInfo(this);
            String url = getString(R.string.urlCTDB) + "updateShowSubliminal.php/";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", deviceInfo.getDeviceUniqueID());
                    params.put("url", voice_location);
                    return params;
                }
            };

            // Same single-attempt policy as updateViewVoice: a retry count of -1 means no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyRequestQueue.getInstance().getRequestQueue(this).add(stringRequest);

        } catch (Exception e) {
            new ReportError(PlayAudios.this).sendError(e.getMessage());
        }
    }
}
