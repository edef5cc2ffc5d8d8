/*
 * Records or imports a spoken phrase, reshapes it with FFmpeg commands, optionally mixes it with
 * background music, and saves the result into a local database catalogue. Every piece of audio is
 * a file under root_name. fname_record names the current voice file, fname_music names the current
 * music file, and fname_play names whatever the play button plays. Each edit writes a new prefixed
 * file, deletes the old one and moves fname_record to the new name. Tool sheets opened from
 * setOnClick set shared fields such as speed_voice or leverageSub and launch asynchronous FFmpeg
 * runs; when music is loaded, their callbacks rerun calculatorDurations, which trims or repeats
 * the music until the whole-second lengths match and then mixes both into PlayingTemp.mp3. A copy
 * kept as copyFile.mp3 lets the reset action start over, and saving copies fname_play into a
 * permanent folder, inserts an audiomessages row and posts a log when online.
 */
package com.zaldanor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.visualizer.amplitude.AudioRecordView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class makeSubliminal extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and passed to every dialog, database helper and reporter
     * built later, so it must be assigned before init or any sheet runs.
     */
    Context context;
    /**
     * Working folder for all temporary audio, always ending in a slash, because every path here is
     * built as root_name plus a bare file name with no separator added.
     */
    String root_name = "";
    /**
     * Toggle read by startRecording: "" means idle and the next press starts a take, "started"
     * means a take is running and the next press stops it.
     */
    String flag_record = "";
    /**
     * Two panels that swap places: the recorder panel is visible while no voice file exists, and
     * the process panel with the tool buttons once a take or import has produced one.
     */
    LinearLayout linearLayout_recorder, linearLayout_prosess;
    /**
     * Non-null only between the start and the stop of a take; the timer's onTick calls
     * getMaxAmplitude on it, so it must outlive every tick.
     */
    private MediaRecorder mRecorder;
    /**
     * Playback of fname_play. playRecorder treats null as "not playing" and toggles on that, so
     * every path that stops playback also nulls it to make the next press build a fresh player.
     */
    private MediaPlayer mPlayer;
    ImageButton btnDelete, btnStart, btnPlay, btnFile;
    AudioRecordView audioRecordView;
    TextView txtTimerRecord, txtduration;
    CountDownTimer countDownTimer;
    SeekBar seekBarPlay;
    /**
     * The music sheet is rebuilt for each tool panel and kept in a field so the FFmpeg callbacks
     * can close it; the save sheet is kept so SaveInfoToDB can close it after a successful insert.
     */
    BottomSheetDialog bottomSheetDialog_music, bottomSheetDialog_save;
    /**
     * Inside the mixer panel, the selector layout (pick a file) shows until copyMusicFileStream
     * has copied a track, then the process layout (preview, trim, apply) replaces it.
     */
    LinearLayout linearLayout_SelectorMixer, linearLayout_prosessMixer;
    /**
     * Preview player for the background music in the mixer sheet, with the same null-means-idle
     * toggle as mPlayer.
     */
    private MediaPlayer music_player;
    SeekBar seekBar_playMusicMixer;
    TextView txtDurationMusixMixer;
    /**
     * fname_record is the voice file that every edit reads and replaces; fname_play is what the
     * play and save actions use, and after a mix it becomes PlayingTemp.mp3 while fname_record
     * still names the unmixed voice.
     */
    String fname_record, fname_play;
    /**
     * Recording clock parts. second starts at -1 because onTick increments before formatting, so
     * the first tick shows 00:00:00.
     */
    int second = -1, hour, minute;
    /**
     * Built at the end of onCreate and used by every FFmpeg callback and save step to report
     * results.
     */
    customSnackbar my_snackbar;
    @Override
    public void onDestroy() {
        // Runs first, while root_name is still set, and empties the working folder, including the
        // copyFile.mp3 backup.
        delete_temp();
        bottomSheetDialog_music = null;
        bottomSheetDialog_save = null;
        // The seek loop only re-posts through seekHandler while a player is playing, and both
        // players are stopped below.
        seekHandler = null;
        audioFileUri = null;
        // A take still running ends here: its timer's ticks read mRecorder.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // release frees the native recorder; setting the field to null afterwards keeps any later
        // check from touching a released object.
        if (mRecorder != null)
            mRecorder.release();
        mRecorder = null;
        // Only a playing player is stopped and dropped; a player that exists but is idle is left
        // as is.
        if ((mPlayer != null) && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer = null;
        }
        if ((music_player != null) && music_player.isPlaying()) {
            music_player.stop();
            music_player = null;
        }
        super.onDestroy();
    }
    /**
     * Main-thread handler that drives the once-a-second seek bar refresh by re-posting run, which
     * calls seekUpdation.
     */
    Handler seekHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.makesubliminal);
        context = makeSubliminal.this;

        try {
            // apply the app font to all views
            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
            fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));

            // Asks for storage and microphone access. The boolean result is not used here, and the
            // request dialog runs asynchronously while setup continues.
            checkPermissions();
            // Shows the terms sheet only until the user has accepted it once.
            showDialogConditionsSubliminal();
            // From Android 10 on, the app-specific external files folder is used; before that, the
            // shared external storage root. Both take a subfolder named after
            // Environment.getDataDirectory().
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                root_name = getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
            }
            else
            {
                root_name = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }
            // All recordings, imports and FFmpeg outputs live in this hidden .voice subfolder.
            root_name = root_name+"/zaldanor/audio/.voice/";
            File file = new File(root_name);
            // mkdirs creates the missing parents too; if it fails, the first file write reports
            // the error through its own catch.
            if (!file.exists()) {
                file.mkdirs();
            }

            // init binds the recorder controls and sets the starting state, with play disabled
            // until a voice file exists.
            init();
            setMenuNavigation();
            myActive active = new myActive(makeSubliminal.this);
            active.check_local();

            my_snackbar = new customSnackbar(context,findViewById(android.R.id.content).getRootView());
        }
        catch (Exception e)
        {
            // Any setup failure is logged together with the folder path and shown with tag _1001.
            Log.e("Error",e.getMessage()+"\n"+root_name);
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1001");
        }
    }
    /**
     * Shows an error dialog and, when an error code is given, sends it through ReportError.
     * Callers pass the exception message plus a tag such as _1006 that marks which step failed.
     */
    void showalert(String Title,String Messages,String My_Error)
    {
        try
        {
            // The dialog gets an empty detail string, so the raw exception text goes only to the
            // report and is not shown to the user.
            customShowalert cs_error = new customShowalert(context,Title,Messages,"");
            cs_error.show_dialog();
            if(My_Error!="")
            {
                ReportError reportError = new ReportError(context);
                reportError.sendError(My_Error);
            }
        }
        catch (Exception e){}
    }

    /**
     * Looks up the recorder views, puts the screen into its idle state (recorder panel shown,
     * process panel hidden, play disabled) and hooks the four recorder buttons to their actions.
     */
    void init() {
        try
        {
            btnDelete = (ImageButton) findViewById(R.id.ms_btnDelete);
            btnStart = (ImageButton) findViewById(R.id.ms_btnStart);
            btnFile = (ImageButton) findViewById(R.id.ms_btnList);
            btnPlay = (ImageButton) findViewById(R.id.ms_btnPlay);
            // Play stays disabled until a take is stopped or a file is imported, because
            // fname_play is empty before that.
            btnPlay.setEnabled(false);
            txtTimerRecord = (TextView) findViewById(R.id.ms_txtTimerRecord);
            txtduration = (TextView) findViewById(R.id.ms_txtDurationFile);
            audioRecordView = (AudioRecordView) findViewById(R.id.sm_audioRecordView);
            audioRecordView.setVisibility(View.VISIBLE);
            seekBarPlay = (SeekBar)findViewById(R.id.sm_seekBar);
            linearLayout_prosess = (LinearLayout)findViewById(R.id.sm_LinearProsessVoice);
            // The process panel with the edit tools is hidden until there is a voice file to edit.
            linearLayout_prosess.setVisibility(View.GONE);
            linearLayout_recorder = (LinearLayout)findViewById(R.id.makesubliminlLinearRecorder);
            linearLayout_recorder.setVisibility(View.VISIBLE);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecording();
                }
            });
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRecorder();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVoice();
                }
            });
            // The import button opens the system picker for any audio type; the chosen Uri comes
            // back in onActivityResult under RQS_OPEN_AUDIO_MP3 and replaces the voice recording.
            btnFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Open Audio (mp3) file"), RQS_OPEN_AUDIO_MP3);
                    }
                    catch (Exception e)
                    {
                        showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1002");
                    }

                }
            });

        }
        catch(Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1003");
        }

    }

    /**
     * Converts density-independent pixels to whole pixels using the screen density; for example 4
     * dp at density 2.75 gives 11 after rounding.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Wires the shared top bar: back returns the result and closes, help plays a demo for the
     * subliminal screen, and search opens the message-search sheet.
     */
    void setMenuNavigation() {
        try
        {
            ImageButton BTNNaviBack = (ImageButton) findViewById(R.id.NaviBTNBackto);
            BTNNaviBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The result must be set before finish, otherwise the caller receives the
                    // default result without the "key" extra.
                    set_resulte();
                    finish();
                }
            });

            ImageButton BTNMenuHelp = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuHelp.setVisibility(View.VISIBLE);
            // The help icon and its visibility are set here because the same top bar layout is
            // shared by several screens.
            BTNMenuHelp.setBackground(context.getResources().getDrawable(R.drawable.help1));
            BTNMenuHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVideoHelper vh = new showVideoHelper(context);
                    vh.showDemo("subliminal",BTNMenuHelp);
                }
            });

            ImageButton BTNMenuSearch = (ImageButton) findViewById(R.id.NaviBTNSearch);
            BTNMenuSearch.setVisibility(View.VISIBLE);

            BTNMenuSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startSearchInMessages();
                }
            });
        }
        catch(Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1004");
        }
    }

    /**
     * Builds a non-cancellable bottom sheet for searching the text messages table. Results replace
     * the recycler's adapter on each query, and only the close icon dismisses the sheet.
     */
    private void startSearchInMessages() {
        try
        {
            BottomSheetDialog bottomSheetDialog_search_messages = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
            View bottomSheetView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_search_textmessages,
                    (LinearLayout) findViewById(R.id.layout_root_searchDialog));
            // Because the sheet is not cancellable, touching outside it does not close it; the
            // close icon below is the only way out.
            bottomSheetDialog_search_messages.setCancelable(false);
            ImageView btn_deleteSearchBar,btnClose;
            btn_deleteSearchBar = (ImageView)bottomSheetView.findViewById(R.id.sm_SearchBarClose);
            btn_deleteSearchBar.setVisibility(View.GONE);
            EditText txt_SeacrhBar;
            txt_SeacrhBar = (EditText)bottomSheetView.findViewById(R.id.sm_txtSearch);
            RecyclerView recyclerView_search;
            recyclerView_search = (RecyclerView)bottomSheetView.findViewById(R.id.sm_RecyclviewList);
            recyclerView_search.setHasFixedSize(true);
            GridLayoutManager manager = new GridLayoutManager(context, 1);
            recyclerView_search.setLayoutManager(manager);
            // One column with 4 dp spacing; the last argument asks the decoration to include the
            // outer edges.
            recyclerView_search.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));
            // Starts with a placeholder adapter so the list has an adapter before the first query
            // runs.
            recyclerView_search.setAdapter(new SampleRecycler());



            btnClose = (ImageView)bottomSheetView.findViewById(R.id.DialogSearchclose);
            // The clear icon empties the box and removes the adapter, so old results disappear as
            // well.
            btn_deleteSearchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txt_SeacrhBar.setText("");
                    recyclerView_search.setAdapter(null);
                }
            });

            txt_SeacrhBar.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.length()>0)
                        btn_deleteSearchBar.setVisibility(View.VISIBLE);
                    else
                        btn_deleteSearchBar.setVisibility(View.GONE);
                    if(s.length()>2)
                    {
                        // Single quotes in the term are doubled so that they stay part of the LIKE
                        // literal; for example the term don't becomes '%don''t%'.
                        String queray = "select * from mess where matn like '%"+txt_SeacrhBar.getText().toString().trim().replace("'", "''")+"%'";
                        SerachTextMessages(queray,recyclerView_search);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // The keyboard's search key runs the same query whatever the length, then hides the
            // keyboard. Returning true tells the editor that the action was handled.
            txt_SeacrhBar.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String queray = "select * from mess where matn like '%"+txt_SeacrhBar.getText().toString().trim().replace("'", "''")+"%'";
                    SerachTextMessages(queray,recyclerView_search);
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(),0);
                    return true;
                }
                return false;
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog_search_messages.cancel();
                }
            });
            bottomSheetDialog_search_messages.setContentView(bottomSheetView);
            bottomSheetDialog_search_messages.show();
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1005");
        }
    }

    /**
     * Collects the storage and microphone permissions not yet granted and asks for all of them in
     * one request with code 100. Returns true only when nothing was missing.
     */
    private boolean checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                permissionsNeeded.add(permission);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
            return false;
        }
        return true;
    }

    /**
     * One button both starts and stops a take, switching on flag_record. Start resets the clock
     * and visualizer, locks the other buttons and opens a new recorder; stop finalizes the file
     * and keeps a backup for the reset action.
     */
    private void startRecording() {
        try
        {
            if (flag_record.equals("")) {
                linearLayout_recorder.setVisibility(View.VISIBLE);
                linearLayout_prosess.setVisibility(View.GONE);
                // Clears the amplitude bars from any earlier take so the new take draws on an
                // empty view.
                audioRecordView.recreate();
                // Reset to -1 so the first tick increments to 0 and shows 00:00:00.
                second = -1;
                minute = 0;
                hour = 0;
                txtTimerRecord.setText("00:00");
                btnPlay.setEnabled(false);
                // Play, import and delete stay disabled while the microphone is busy, so no other
                // action can touch the file being written.
                btnFile.setEnabled(false);
                btnDelete.setEnabled(false);
                fname_record = createName();
                // MediaRecorder accepts its settings only in this order: source, output format,
                // encoder, then output file, prepare and start. Reordering these calls throws
                // IllegalStateException.
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setAudioEncodingBitRate(16);
                mRecorder.setAudioSamplingRate(44100);
                // The take is written straight into the working folder under the fresh name from
                // createName.
                mRecorder.setOutputFile(root_name + fname_record);
                mRecorder.prepare();
                mRecorder.start();
                flag_record = "started";
                btnStart.setImageResource(R.drawable.ic_w_stop24);
                // The timer starts after mRecorder.start because each tick reads the recorder's
                // amplitude.
                showTimer();
            }
            else {
                linearLayout_recorder.setVisibility(View.GONE);
                linearLayout_prosess.setVisibility(View.VISIBLE);
                // The timer is cancelled before the recorder stops, because a tick still running
                // would call getMaxAmplitude on a recorder that has already been released.
                countDownTimer.cancel();
                flag_record = "";
                btnStart.setImageResource(R.drawable.ic_record_32);
                // stop finalizes the file; it must run before setDurations and the backup copy
                // below read that file.
                mRecorder.stop();
                mRecorder.release();
                // The clock's value is shown briefly, then setDurations replaces it with the
                // length measured from the file.
                txtduration.setText(recorderTime());
                mRecorder = null;
                btnPlay.setEnabled(true);
                btnFile.setEnabled(true);
                btnDelete.setEnabled(true);
                setDurations();
                // Until an effect or mix changes it, playback uses the raw take.
                fname_play = fname_record;
                // Keeps copyFile.mp3 as a copy of the untouched take; returnOrginslState later
                // rebuilds the voice file from it.
                copyInitialFile(root_name + fname_record, "copyFile.mp3");
            }
        }
        catch (Exception e)
        {
            Log.e("Error 1",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1006");
        }
    }

    /**
     * Builds a name of "V", ten digits of month, day, hour, minute and second, and ".mp3". Two
     * calls within the same second give the same name, and callers add prefixes such as M, SAE or
     * SAS to tell files apart.
     */
    private String createName() {
        String CHN = "V";
        String dateTime = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
        CHN += dateTime + ".mp3";
        return CHN;
    }



    /**
     * Measures a file's length in milliseconds by preparing a throwaway MediaPlayer synchronously
     * and releasing it. Returns 0 after showing an alert if the file cannot be opened.
     */
    private int getDurationFile(String str_file)
    {
        int duration = 0;
        try
        {
            Log.e("my path",str_file);
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(str_file);
            mp.prepare();
            duration = mp.getDuration();
            mp.release();
        }
        catch (Exception e)
        {
            Log.e("Error 2",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1007");
        }
        return duration;
    }
    /**
     * main_duration holds the voice length in milliseconds and is refreshed by setDurations and
     * copyMusicFileStream. simpleRate is the target rate in hertz for the sample-rate tool and is
     * reset to 44100 on delete and on reset.
     */
    int main_duration = 0, simpleRate=44100;
    /**
     * Re-measures the current voice file, stores it as main_duration, shows it as mm:ss, and drops
     * any player, so the next play press opens fname_play again rather than a stale source.
     */
    private void setDurations()
    {
        try
        {
            main_duration = getDurationFile(root_name + fname_record);
            // main_duration is turned into a string only because get_time_duration parses one back
            // into a long.
            duration_temp_voice = get_time_duration(""+main_duration);
            txtduration.setText(duration_temp_voice);
            // The player is nulled, not stopped, so every caller stops playback first where that
            // matters.
            mPlayer = null;
        }
        catch (Exception e)
        {
            Log.e("Error 1",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1008");
        }
    }

    /**
     * Formatted total lengths shown after the slash in the progress labels, for example "00:12 /
     * 01:05"; seekUpdation appends them while a player runs.
     */
    String duration_temp_voice = "", duration_temp_music = "";
    

    /**
     * Toggles playback of fname_play: with no player it builds one, sizes the seek bar to the
     * track and starts it when prepared; with a player it stops and drops it. Recording stays
     * disabled during playback so a new take cannot overwrite the file being played.
     */
    private void playRecorder() {
        try
        {
            if (mPlayer == null) {
                btnStart.setEnabled(false);
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(root_name + fname_play);
                btnPlay.setImageResource(R.drawable.ic_stop_32);
                mPlayer.prepare();
                // The seek bar works in milliseconds, so its progress maps straight onto seekTo
                // positions.
                seekBarPlay.setMax(mPlayer.getDuration());
                seekBarPlay.setProgress(0);
                // Starting playback, the seek loop and the completion handler are all set up
                // inside the prepared callback.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mp) {
                        mp.start();
                        seekUpdation();
                        seekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only a drag by the user moves the playhead; the progress updates
                                // made by seekUpdation pass fromUser=false and are ignored here,
                                // which avoids a feedback loop.
                                int currentPosition = Math.round(progress);
                                if (mp != null && fromUser && mp.isPlaying()) {
                                    mp.seekTo(currentPosition);
                                }
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {}
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {}
                        });
                        // At the natural end of playback the recorder is re-enabled and the player
                        // nulled, so the next press replays from the start.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                btnStart.setEnabled(true);
                                mp.stop();
                                mPlayer = null;
                                btnPlay.setImageResource(R.drawable.ic_play32);
                            }
                        });
                    }
                });
            }
            else {
                btnStart.setEnabled(true);
                mPlayer.stop();
                mPlayer = null;
                btnPlay.setImageResource(R.drawable.ic_play32);
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1009");
        }
    }
    /**
     * The Runnable that seekHandler re-posts; each run refreshes the bars and schedules the next
     * run.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Refreshes the voice and music progress bars and their mm:ss labels, and re-posts itself one
     * second later for each player that is still playing. The loop ends by itself once neither
     * player is playing.
     */
    public void seekUpdation() {
        try
        {
            if ((mPlayer != null) && mPlayer.isPlaying()) {
                seekBarPlay.setProgress(mPlayer.getCurrentPosition());
                String ct = get_time_duration(String.valueOf(mPlayer.getCurrentPosition()));
                txtduration.setText(ct + " / " + duration_temp_voice);
                seekHandler.postDelayed(run, 1000);
            }
            if ((music_player != null) && music_player.isPlaying()) {
                seekBar_playMusicMixer.setProgress(music_player.getCurrentPosition());
                String ct = get_time_duration(String.valueOf(music_player.getCurrentPosition()));
                txtDurationMusixMixer.setText(ct + " / " + duration_temp_music);
                seekHandler.postDelayed(run, 1000);
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1010");
        }
    }


    /**
     * Formats a millisecond count given as a decimal string into mm:ss, dropping whole hours. For
     * example 125000 gives 2 minutes and 5 seconds, so "02:05"; 3725000 also gives "02:05",
     * because the hour is subtracted out. A non-numeric string throws NumberFormatException.
     */
    String get_time_duration(String time_val)
    {
        long duration_m = Long.parseLong(time_val);
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration_m) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration_m)),
                TimeUnit.MILLISECONDS.toSeconds(duration_m) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_m)));
    }
    /**
     * Starts a counter that ticks every 1000 ms, with a total length of Long.MAX_VALUE so it never
     * finishes on its own. Each tick advances the clock and feeds the recorder's peak amplitude to
     * the visualizer; it runs until startRecording or onDestroy cancels it.
     */
    public void showTimer() {
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                second++;
                txtTimerRecord.setText(recorderTime());
                audioRecordView.update(mRecorder.getMaxAmplitude());
            }
            @Override
            public void onFinish() {}
        };
        countDownTimer.start();
    }
    /**
     * Carries the clock forward after onTick increments second. When second reaches 60 it becomes
     * 0 and minute goes up; minute 60 rolls into hour the same way. For example hour 0, minute 0,
     * second 60 gives "00:01:00". Only one carry happens per call, which is enough because second
     * rises by one per tick.
     */
    public String recorderTime() {
        if (second == 60) {
            minute++;
            second = 0;
        }if(minute==60){
            hour++;
            minute=0;

        }
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
    /**
     * Throws away the current session: stops playback, returns to the recorder panel, deletes the
     * voice and music files and resets every effect setting to its default. copyFile.mp3 and any
     * other files in the folder are left in place.
     */
    private void deleteVoice()
    {
        try
        {
            if ((mPlayer != null) && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer = null;
            }
            linearLayout_recorder.setVisibility(View.VISIBLE);
            linearLayout_prosess.setVisibility(View.GONE);
            btnPlay.setEnabled(false);
            // Recording is re-enabled here because playRecorder disables it while a take plays.
            btnStart.setEnabled(true);
            btnFile.setEnabled(true);
            txtTimerRecord.setText("00:00");
            audioRecordView.recreate();

            File delfile = new File(root_name + fname_record);
            if (delfile.exists()) {
                delfile.delete();
            }
            duration_temp_voice = "";
            duration_temp_music = "";
            // Defaults for the edit tools: one repeat, normal speed and pitch, volume slider at
            // 50, 44100 Hz, and no music trim.
            leverageSub = 1;
            fname_record = "";
            fname_play = "";
            speed_voice = 1.0f;
            pitch_voice = 1.0f;
            volume_voice = 50;
            simpleRate = 44100;
            music_duration = 0;
            start_trim = end_trim = 0;

            // The music file is deleted before its name is cleared; once fname_music is "", the
            // rest of the code treats the session as having no music.
            File delfile_music = new File(root_name + fname_music);
            if (delfile_music.exists()) {
                delfile_music.delete();
            }
            fname_music="";
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1011");
        }
    }
    /**
     * Picker request codes: 1 replaces the voice recording, 2 loads the background music for the
     * mixer.
     */
    final int RQS_OPEN_AUDIO_MP3 = 1, RQS_OPEN_SUB_MP3 = 2;
    Uri audioFileUri = null;



    /**
     * Handles the two audio pickers. Only RESULT_OK is processed. The chosen content is copied
     * into the working folder under a fresh name, and super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            try
            {
                audioFileUri = data.getData();
                File mediaDir = new File(root_name);
                mediaDir.mkdirs();
                if (requestCode == RQS_OPEN_AUDIO_MP3) {
                    // The new name is assigned before the copy, because copyFileStream calls
                    // setDurations, which measures root_name + fname_record.
                    fname_record = createName();
                    File mayFile = new File(mediaDir + "/" + fname_record);
                    copyFileStream(mayFile, audioFileUri);
                }
                if (requestCode == RQS_OPEN_SUB_MP3) {
                    // Music files get an extra "M" prefix, for example "MV" plus ten digits plus
                    // ".mp3", so they differ from voice files created in the same second.
                    fname_music = "M"+createName();
                    File mayFile = new File(mediaDir + "/" + fname_music);
                    copyMusicFileStream(mayFile, audioFileUri);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1012");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Streams the picked Uri in 1 KB blocks into the destination and, in the same pass, into
     * copyFile.mp3, so an import gets the same reset backup as a recorded take. The UI then
     * switches to the process panel and the imported file becomes the playback target.
     */
    private void copyFileStream(File dest, Uri uri) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // The backup is written block by block alongside the main copy, which avoids reading
            // the source Uri twice.
            OutputStream os_copy = new FileOutputStream(root_name + "copyFile.mp3");

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                os_copy.write(buffer, 0, length);
            }
            os_copy.close();
            btnPlay.setEnabled(true);
            linearLayout_recorder.setVisibility(View.GONE);
            linearLayout_prosess.setVisibility(View.VISIBLE);
            // setDurations runs only after both streams have been fully written, so the measured
            // length covers the whole file.
            setDurations();
            fname_play = fname_record;
        }
        catch (Exception ex) {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1013");
            ex.printStackTrace();
        }
        finally {
            // Closing in finally releases both streams whether or not the copy succeeded.
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }

    /**
     * Runs a query against the messages table and fills the recycler with one row per hit. Columns
     * are read by position: 0 message id, 1 message text, 2 subgroup id, 3 show flag, 4 group id.
     */
    public void SerachTextMessages(String Queray,RecyclerView PRecyclerView) {
        try
        {
            DataBaseHelper datahelper = new DataBaseHelper(this);
            ArrayList<row_TextMessage> gridData = new ArrayList<>();
            // Every database access in this screen first ensures that the database copy exists,
            // then opens it, in that order.
            datahelper.chackdatacopydatabase();
            datahelper.opendatabase();
            Cursor cursor = datahelper.queraydata(Queray);
            while (cursor.moveToNext()) {
                row_TextMessage Rowone = new row_TextMessage();
                Rowone.setIdGroup(cursor.getString(4));
                Rowone.setShow(cursor.getString(3));
                Rowone.setIdSubGroup(cursor.getString(2));
                Rowone.setMessage(cursor.getString(1));
                Rowone.setIdMessage(cursor.getString(0));
                // Position -1 marks the row as not tied to any position in a list.
                Rowone.setPosition(-1);
                gridData.add(Rowone);
            }
            // update the result list
            datahelper.close();
            DataAdapter_TextMessages adapter = new DataAdapter_TextMessages(context, gridData);
            PRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cursor.close();
        }
        catch (SQLException s)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),s.getMessage()+" _1014");
        }
    }

    /**
     * Takes the clicked View, which suits handlers named in a layout. Each tool has two views with
     * ids ending in 1 and 2 that open the same panel. Flags: 1 repeat count, 2 speed, 3 pitch, 4
     * volume, 5 sample rate, 6 music mixer.
     */
    public void setOnClick(View view) {
        try
        {
            // Playback is stopped before a tool runs, because the tools rewrite the file being
            // played.
            if ((mPlayer != null) && mPlayer.isPlaying()) {
                mPlayer.stop();
                btnPlay.setImageResource(R.drawable.ic_play32);
            }
            switch (view.getId()) {
                case R.id.msp_btnSetVolume1:
                case R.id.msp_btnSetVolume2:
                    showProsessSubliminal(4);
                    break;
                case R.id.msp_btnSetPitch1:
                case R.id.msp_btnSetPitch2:
                    showProsessSubliminal(3);
                    break;
                case R.id.msp_btnSetSpeed1:
                case R.id.msp_btnSetSpeed2:
                    showProsessSubliminal(2);
                    break;
                case R.id.msp_btnSetDuration1:
                case R.id.msp_btnSetDuration2:
                    showProsessSubliminal(1);
                    break;
                case R.id.msp_btnSetMixer1:
                case R.id.msp_btnSetMixer2:
                    showProsessSubliminal(6);
                    break;
                case R.id.msp_btnSetSampleRate1:
                case R.id.msp_btnSetSampleRate2:
                    showProsessSubliminal(5);
                    break;
                case R.id.msp_btnFinalSeva1:
                case R.id.msp_btnFinalSeva2:
                    showDialogSaveSubliminal();
                    break;
                case R.id.msp_btnRestFile1:
                case R.id.msp_btnRestFile2:
                    returnOrginslState();
                    break;
            }
        }
        catch (SQLException s)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),s.getMessage()+" _1015");
        }

    }

    /**
     * Builds a fresh bottom sheet, hides all six tool panels and shows only the one chosen by
     * flag. Each panel's slider writes a shared field, cancel resets that field to a fixed value,
     * and apply builds an FFmpeg command from fname_record and the field. The sheet closes right
     * after apply, while the command keeps running in the background.
     */
    private void showProsessSubliminal(int flag) {
        try
        {
            Button btncancel, btnapplay;
            // Stored in a field so runFFmpegCommanadFinal can close the mixer sheet after a
            // successful mix.
            bottomSheetDialog_music = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
            View bottomSheetView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_subliminal_prosess,(LinearLayout) findViewById(R.id.layout_root_subliminal_prosess));
            bottomSheetDialog_music.setCancelable(false);
            ImageView spd_close;
            spd_close = (ImageView) bottomSheetView.findViewById(R.id.spd_close);
            spd_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the sheet also stops the music preview, so it does not keep playing
                    // with no controls left on screen.
                    if (music_player != null) {
                        if (music_player.isPlaying())
                            music_player.stop();
                        music_player = null;
                    }
                    bottomSheetDialog_music.cancel();
                }
            });
            TextView spd_txtDuration, spd_txtSpeed, spd_txtPitch, spd_txtVolume, spd_txtSimpleRate;
            LinearLayout spd_linearlayoutDuration, spd_linearlayoutSpeed, spd_linearlayoutPitch, spd_linearlayoutVolume, spd_linearlayoutSimpleRate, spd_linearlayoutMixer;
            // All six panels share one layout; each is hidden first so that only the chosen tool
            // appears.
            spd_linearlayoutDuration = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutDuration);
            spd_linearlayoutDuration.setVisibility(View.GONE);
            spd_linearlayoutSpeed = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutSpeed);
            spd_linearlayoutSpeed.setVisibility(View.GONE);
            spd_linearlayoutPitch = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutPitch);
            spd_linearlayoutPitch.setVisibility(View.GONE);
            spd_linearlayoutVolume = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutVolume);
            spd_linearlayoutVolume.setVisibility(View.GONE);
            spd_linearlayoutSimpleRate = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutSimpleRate);
            spd_linearlayoutSimpleRate.setVisibility(View.GONE);
            spd_linearlayoutMixer = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutMixer);
            spd_linearlayoutMixer.setVisibility(View.GONE);
            switch (flag) {
                case 1:
                    spd_linearlayoutDuration.setVisibility(View.VISIBLE);
                    spd_txtDuration = (TextView) bottomSheetView.findViewById(R.id.spd_txtDuration);
                    TextView spd_txtTitleDuration = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitleDuration);
                    SeekBar SeekBerDuration = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekbarDuration);
                    // The slider is the number of times the phrase repeats, starting from the
                    // current leverageSub.
                    spd_txtDuration.setText("" + leverageSub);
                    SeekBerDuration.setProgress(leverageSub);
                    // Shows the total length the repeats would reach; for example 3 repeats of a
                    // 20000 ms phrase give 60000 ms, shown as "01:00".
                    spd_txtTitleDuration.setText("Subliminal duration (minutes) : " + get_time_duration(String.valueOf(leverageSub * main_duration)));

                    SeekBerDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // leverageSub follows the slider on every move, so closing through the
                            // X keeps the last value while the cancel button sets it back to 1.
                            leverageSub = seekBar.getProgress();
                            spd_txtDuration.setText("" + seekBar.getProgress());
                            spd_txtTitleDuration.setText("Subliminal duration (minutes) : " + get_time_duration(String.valueOf(leverageSub * main_duration)));
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {}
                    });

                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelDuration);
                    btnapplay = (Button) bottomSheetView.findViewById(R.id.spd_btnApplayDuration);

                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leverageSub = 1;
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    btnapplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Values of 1 or less leave the sheet open and change nothing, since
                            // one copy is the file itself.
                            if (leverageSub > 1) {
                                String  track_1 =root_name + fname_record;
                                // The same file is listed leverageSub times; mergeAudio
                                // concatenates the entries in order, so 3 gives the phrase three
                                // times in a row.
                                File[] file = new File[leverageSub];
                                for (int i = 0; i < leverageSub; i++) {
                                    file[i] = new File(track_1);
                                }
                                // The output gets the S1_ prefix, and mergeAudio's callback
                                // renames fname_record to match it.
                                mergeAudio(file, root_name+"S1_" + fname_record);
                                bottomSheetDialog_music.cancel();
                            }
                        }
                    });
                    break;
                case 2:
                    spd_linearlayoutSpeed.setVisibility(View.VISIBLE);
                    spd_txtSpeed = (TextView) bottomSheetView.findViewById(R.id.spd_txtSpeed);
                    TextView spd_txtTitleSpeed = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitleSpeed);
                    SeekBar SeekBar_Speed = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekbarSpeed);
                    int sdSpeed_temp = (int) speed_voice * 50;
                    spd_txtSpeed.setText(sdSpeed_temp + " %");
                    SeekBar_Speed.setProgress(sdSpeed_temp);
                    spd_txtTitleSpeed.setText("Playback speed : " + sdSpeed_temp + " % ");
                    SeekBar_Speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int sbSpeed = seekBar.getProgress();
                            spd_txtSpeed.setText(sbSpeed + " %");
                            spd_txtTitleSpeed.setText("Playback speed : " + sbSpeed + " % ");

                            // The slider maps to a tempo factor of progress / 50, so 50 gives 1.0
                            // and 75 gives 1.5. Anything under 0.1 is raised to 0.1; for example
                            // progress 3 gives 0.06, which becomes 0.1.
                            speed_voice = progress / 50.0f;
                            if (speed_voice < 0.1)
                                speed_voice = 0.1f;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelSpeed);
                    btnapplay = (Button) bottomSheetView.findViewById(R.id.spd_btnApplaySpeed);

                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel sets speed back to 1.0; the file is not touched, since
                            // nothing was applied.
                            speed_voice = 1.0f;
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    btnapplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // FFmpeg's atempo filter changes speed without shifting pitch. -y lets
                            // an existing S3_ file be overwritten; the output name is root_name +
                            // "S3_" + fname_record, which is also what the callback's renaming
                            // expects.
                            String str_cmd = "-y -i " + root_name + fname_record + " -af atempo=" + speed_voice + " " + root_name+"S3_" + fname_record;
                            runFFmpegCommanad(str_cmd, "S3_");
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    break;
                case 3:
                    spd_linearlayoutPitch.setVisibility(View.VISIBLE);
                    spd_txtPitch = (TextView) bottomSheetView.findViewById(R.id.spd_txtPitch);
                    TextView spd_txtTitlePitch = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitlePitch);
                    SeekBar SeekBar_Pitch = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekbarPitch);
                    int Pitch_temp = (int) pitch_voice * 50;
                    spd_txtPitch.setText("" + Pitch_temp);
                    SeekBar_Pitch.setProgress(Pitch_temp);
                    spd_txtTitlePitch.setText("Bass : " + Pitch_temp);

                    SeekBar_Pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Same mapping as speed: progress / 50, clamped at 0.1, so progress 60
                            // gives 1.2.
                            pitch_voice = progress / 50.0f;
                            if (pitch_voice < 0.1)
                                pitch_voice = 0.1f;

                            int Pitch_temp = seekBar.getProgress();
                            spd_txtPitch.setText("" + Pitch_temp);
                            spd_txtTitlePitch.setText("Bass : " + Pitch_temp);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelPitch);
                    btnapplay = (Button) bottomSheetView.findViewById(R.id.spd_btnApplayPitch);

                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pitch_voice = 1.0f;
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    btnapplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // asetrate relabels the sample rate as 44100 × factor and aresample
                            // converts back to 44100, which shifts pitch and tempo together; 1.2
                            // relabels to 52920 Hz before the resample.
                            String str_cmd = "-y -i " + root_name + fname_record + " -af asetrate=44100*" + pitch_voice + ",aresample=44100 "+ root_name+"S4_"+fname_record;
                            runFFmpegCommanad(str_cmd, "S4_");
                            bottomSheetDialog_music.cancel();
                        }
                    });
                    break;
                case 4:
                    spd_linearlayoutVolume.setVisibility(View.VISIBLE);
                    spd_txtVolume = (TextView) bottomSheetView.findViewById(R.id.spd_txtVolume);
                    TextView spd_txtTitleVolume = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitleVolume);
                    SeekBar SeekBar_Volume = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekbarVolume);
                    // Volume is kept as a 0–100 style slider value; the panel opens at the current
                    // value.
                    SeekBar_Volume.setProgress(Math.round(volume_voice));
                    spd_txtVolume.setText(volume_voice + " dB");
                    spd_txtTitleVolume.setText("Sound power (decibels) : " + volume_voice);
                    SeekBar_Volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The slider writes volume_voice on every move; apply turns it into a
                            // filter factor.
                            volume_voice = progress;
                            spd_txtVolume.setText(volume_voice + " dB");
                            spd_txtTitleVolume.setText("Sound power (decibels) : " + volume_voice);
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {}
                    });
                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelVolume);
                    btnapplay = (Button) bottomSheetView.findViewById(R.id.spd_btnApplayVolume);
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel sets the slider value to 60, not to the 50 used at startup.
                            volume_voice = 60;
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    btnapplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The value becomes a plain multiplier for FFmpeg's volume filter: 50
                            // gives volume=0.5, roughly halving the amplitude, and 100 gives 1.0,
                            // leaving it unchanged.
                            float sb_vul = ((float) (volume_voice / 100.0));
                            Log.e("Volume 1", "" + sb_vul);
                            String str_cmd = "-y -i " + root_name + fname_record + " -af volume=" + sb_vul + " " + root_name+"S5_"+fname_record;
                            runFFmpegCommanad(str_cmd, "S5_");
                            bottomSheetDialog_music.cancel();
                        }
                    });
                    break;

                case 5:
                    spd_linearlayoutSimpleRate.setVisibility(View.VISIBLE);
                    spd_txtSimpleRate = (TextView) bottomSheetView.findViewById(R.id.spd_txtSimpleRate);
                    TextView spd_txtTitleSimpleRate = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitleSimpleRate);
                    SeekBar SeekBar_SimpleRate = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekbarSimpleRate);
                    // The slider works in tens of hertz, so 44100 Hz opens at progress 4410.
                    SeekBar_SimpleRate.setProgress(simpleRate / 10);
                    spd_txtSimpleRate.setText((simpleRate / 10) + " kHz");
                    spd_txtTitleSimpleRate.setText("Sound frequency : " + simpleRate + " kHz");
                    SeekBar_SimpleRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // progress × 10 gives the target rate; for example progress 4800 gives
                            // 48000 Hz.
                            simpleRate = progress * 10;
                            spd_txtSimpleRate.setText(progress + " kHz");
                            spd_txtTitleSimpleRate.setText("Sound frequency : " + simpleRate + " kHz");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelSimpleRate);
                    btnapplay = (Button) bottomSheetView.findViewById(R.id.spd_btnApplaySimpleRate);
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel resets the rate to 44100 Hz without touching any file.
                            simpleRate = 44100;
                            bottomSheetDialog_music.cancel();
                        }
                    });

                    btnapplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // aformat forces 16-bit samples at the chosen rate, and the result is
                            // written under the S6_ prefix.
                            String str_cmd = "-y -i " + root_name + fname_record + " -af aformat=sample_fmts=s16:sample_rates=" + simpleRate + " " + root_name + "S6_" + fname_record;
                            runFFmpegCommanad(str_cmd,"S6_");
                            bottomSheetDialog_music.cancel();
                        }
                    });
                    break;

                case 6:
                    // The mixer panel starts on the file selector; copyMusicFileStream switches it
                    // to the trim and preview layout once a track has been copied.
                    spd_linearlayoutMixer.setVisibility(View.VISIBLE);
                    TextView spd_txtTitleMixer = (TextView) bottomSheetView.findViewById(R.id.spd_txtTitleMixer);
                    spd_txtTitleMixer.setText("Select background music");
                    btncancel = (Button) bottomSheetView.findViewById(R.id.spd_btnSelectFileMixer);
                    linearLayout_SelectorMixer = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutSelecterMixer);
                    linearLayout_SelectorMixer.setVisibility(View.VISIBLE);
                    linearLayout_prosessMixer = (LinearLayout) bottomSheetView.findViewById(R.id.spd_linearlayoutprosessMixer);
                    linearLayout_prosessMixer.setVisibility(View.GONE);

                    ImageButton btnplayAudioFile = (ImageButton) bottomSheetView.findViewById(R.id.spd_btnPlayMusicMixer);
                    seekBar_playMusicMixer = (SeekBar) bottomSheetView.findViewById(R.id.spd_seekBarPlayMixer);
                    txtDurationMusixMixer = (TextView) bottomSheetView.findViewById(R.id.spd_txtDurationFileMixer);
                    // In this panel btncancel is the select-file button; the chosen track comes
                    // back in onActivityResult with RQS_OPEN_SUB_MP3.
                    btncancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try
                            {
                                Intent intent = new Intent();
                                intent.setType("audio/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Open Audio (mp3) file"), RQS_OPEN_SUB_MP3);
                            }
                            catch (Exception e)
                            {
                                showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1021");
                            }
                        }
                    });
                    btnplayAudioFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                // Same toggle as playRecorder, applied to the background track.
                                // The seek bar's maximum is end_trim and playback starts at
                                // start_trim, so the preview follows the selected range.
                                if (music_player == null) {
                                    music_player = new MediaPlayer();
                                    music_player.setDataSource(root_name + fname_music);
                                    btnplayAudioFile.setImageResource(R.drawable.ic_stop_32);
                                    music_player.prepare();
                                    seekBar_playMusicMixer.setMax(end_trim);
                                    seekBar_playMusicMixer.setProgress(start_trim);
                                    // The start of the trim is applied before prepared playback
                                    // begins, so the preview opens at the selected start.
                                    music_player.seekTo(start_trim);
                                    music_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        public void onPrepared(final MediaPlayer mp) {
                                            mp.start();
                                            // The full music length is stored for the progress
                                            // label that seekUpdation writes.
                                            duration_temp_music = get_time_duration(String.valueOf(mp.getDuration()));
                                            seekUpdation();
                                            seekBar_playMusicMixer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    int currentPosition = Math.round(progress);
                                                    if (mp != null && fromUser && mp.isPlaying()) {
                                                        mp.seekTo(currentPosition);
                                                    }
                                                }
                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }
                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }
                                            });
                                            // At the end of the track the preview player is
                                            // dropped and the icon reset, so the next press starts
                                            // again from start_trim.
                                            music_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.stop();
                                                    music_player = null;
                                                    btnplayAudioFile.setImageResource(R.drawable.ic_play32);
                                                }
                                            });
                                        }
                                    });
                                }
                                else {
                                    // A second press stops the preview and drops the player.
                                    music_player.stop();
                                    music_player = null;
                                    btnplayAudioFile.setImageResource(R.drawable.ic_play32);
                                }
                            }
                            catch (Exception ex)
                            {
                                showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1023");
                            }
                        }
                    });

                    // Cancel discards the chosen track (stops the preview, deletes the file,
                    // clears fname_music), resets the trim start and both slider thumbs, and
                    // returns to the selector layout.
                    Button btncancelMix = (Button) bottomSheetView.findViewById(R.id.spd_btnCancelSetMixMusic);
                    Button btnapplayMix = (Button) bottomSheetView.findViewById(R.id.spd_btnApplaySetMusic);
                    final RangeSeekBar multiSlider = (RangeSeekBar) bottomSheetView.findViewById(R.id.spd_seekBarSelectorMixer);
                    btncancelMix.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (music_player != null) {
                                if (music_player.isPlaying())
                                    music_player.stop();
                                music_player = null;
                            }
                            linearLayout_SelectorMixer.setVisibility(View.VISIBLE);
                            linearLayout_prosessMixer.setVisibility(View.GONE);
                            File delfile = new File(root_name +fname_music);
                            if (delfile.exists())
                                delfile.delete();
                            fname_music="";
                            start_trim = 0;
                            btnplayAudioFile.setImageResource(R.drawable.ic_play32);
                            multiSlider.setSelectedMaxValue(100);
                            multiSlider.setSelectedMinValue(0);
                        }
                    });

                    TextView spd_txtStartSelectorMixer = (TextView) bottomSheetView.findViewById(R.id.spd_txtStartSelectorMixer);
                    TextView spd_txtEndSelectorMixer = (TextView) bottomSheetView.findViewById(R.id.spd_txtEndSelectorMixer);
                    // The range slider is treated as percentages of the music length; both thumbs
                    // start at the full range.
                    multiSlider.setSelectedMaxValue(100);
                    multiSlider.setSelectedMinValue(0);
                    start_trim = 0;
                    spd_txtStartSelectorMixer.setText("Start : " + get_time_duration(String.valueOf(start_trim)));
                    spd_txtEndSelectorMixer.setText("End: " + get_time_duration(String.valueOf(end_trim)));

                    // A one-element array because the listener below is an anonymous class and may
                    // only capture effectively final locals; the array lets it flip the flag
                    // anyway.
                    final boolean[] change_selector = {false};

                    multiSlider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                            change_selector[0] = true;
                            // Converts the percentages into milliseconds; for example a 200000 ms
                            // track with thumbs at 25 and 75 gives start_trim 50000 and end_trim
                            // 150000.
                            start_trim = (((Integer) bar.getSelectedMinValue()) * music_duration) / 100;
                            end_trim = (((Integer) bar.getSelectedMaxValue()) * music_duration) / 100;

                            spd_txtStartSelectorMixer.setText("Start : " + get_time_duration(String.valueOf(start_trim)));
                            spd_txtEndSelectorMixer.setText("End : " + get_time_duration(String.valueOf(end_trim)));

                            // The preview bar and, while playing, the player jump to the new start
                            // so the user hears where the cut begins.
                            seekBar_playMusicMixer.setProgress(start_trim);
                            if (music_player != null)
                                if (music_player.isPlaying())
                                    music_player.seekTo(start_trim);
                        }
                    });
                    // Apply stops the preview, measures the track again, converts the trim to
                    // whole seconds and, if the range is longer than the voice, shortens it to the
                    // voice length. A user-set range is cut with FFmpeg first; otherwise
                    // calculatorDurations fits the whole track to the voice.
                    btnapplayMix.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (music_player != null) {
                                if (music_player.isPlaying()) {
                                    music_player.stop();
                                    btnplayAudioFile.setImageResource(R.drawable.ic_play32);
                                }
                            }
                             music_duration = getDurationFile(root_name + fname_music);
                            // Without a slider change the whole track is used, from 0 to its full
                            // length in milliseconds.
                            if (!change_selector[0]) {
                                start_trim = 0;
                                end_trim = music_duration;
                            }
                            // Integer division truncates milliseconds to whole seconds; for
                            // example a main_duration of 30500 gives 30.
                            int myMainDuration = main_duration / 1000;
                            end_trim = end_trim / 1000;
                            start_trim = start_trim / 1000;
                            // Caps the selection at the voice length. With 50 s to 150 s selected
                            // and a 30 s voice, end_trim becomes 80.
                            if ((end_trim - start_trim) > myMainDuration) {
                                end_trim = start_trim + myMainDuration;
                            }

                            if (change_selector[0]) {
                                // -ss and -to are given in whole seconds; the trimmed copy gets
                                // the S2_ prefix, and runFFmpegCommanadMusic's callback then calls
                                // calculatorDurations.
                                String str_cmd = "-y -i " + root_name + fname_music + " -ss " + start_trim + " -to " + end_trim + " " + root_name+"S2_" + fname_music;
                                runFFmpegCommanadMusic(str_cmd,"S2_");
                            } else {
                                calculatorDurations();
                            }
                        }
                    });
                    break;
            }
            bottomSheetDialog_music.setContentView(bottomSheetView);
            bottomSheetDialog_music.show();
        }
        catch (SQLException s)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),s.getMessage()+" _1024");
        }
    }

    /**
     * Shared effect settings written by the sliders and read when a command is built: factors of
     * 1.0 for speed and pitch, and a slider value of 50 for volume.
     */
    float speed_voice = 1.0f;
    float pitch_voice = 1.0f;
    float volume_voice = 50;

    /**
     * start_trim and end_trim hold milliseconds until the mixer's apply step divides them into
     * seconds in place. leverageSub is the repeat count for the duration tool.
     */
    int start_trim = 0, end_trim = 0,leverageSub=1;
    /**
     * Length of the current music file in milliseconds, re-measured after each music step.
     */
    int music_duration = 0;



    /**
     * Fits the music to the voice by comparing whole seconds. When the lengths are equal it mixes;
     * when the music is longer it trims the music to the voice length; when it is shorter it
     * repeats the music enough times to exceed it. The trim and repeat callbacks call this method
     * again until the equal case mixes.
     */
    private void calculatorDurations()
    {
        try
        {
            int myLeverage = 1;
            int myMainDuration = main_duration/1000;
            int myMusicDuration = music_duration/1000;
            if(myMusicDuration == myMainDuration)
            {
                // amix with duration=first makes the output as long as the first input, the voice;
                // dropout_transition=2 sets how quickly the volume is rebalanced when an input
                // ends.
                String str_cmd = "-y -i " + root_name + fname_record + " -i " + root_name + fname_music + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 "+root_name+"PlayingTemp.mp3";
                runFFmpegCommanadFinal(str_cmd);
            }
            if(myMusicDuration > myMainDuration)
            {
                // Cuts the music from 0 to the voice length in seconds into an S2_ file; the
                // callback measures it and comes back here, normally to the equal case.
                String str_cmd = "-y -i " + root_name + fname_music + " -ss "+0+" -to "+myMainDuration+" " +root_name+"S2_" + fname_music;
                runFFmpegCommanadMusic(str_cmd,"S2_");
            }
            if(myMusicDuration < myMainDuration)
            {
                // The ratio is rounded up so the repeated track is at least as long as the voice.
                // A 70 s voice and 30 s music give 2.33, so 3 copies and 90 s, which the next pass
                // trims back to 70 s.
                double ratio = ((double)myMainDuration / (double)myMusicDuration);
                myLeverage = (int)Math.ceil(ratio);
                String track_1 = root_name + fname_music;
                File[] file = new File[myLeverage];
                for (int i = 0; i < myLeverage; i++) {
                    file[i] = new File(track_1);
                }
                // joinMusic writes an "ML" file; its callback makes that the current music and
                // calls calculatorDurations again.
                joinMusic(file, root_name + "ML" + fname_music);
            }
        }
        catch (SQLException s)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),s.getMessage()+" _1026");
        }
    }

    /**
     * Mixes the voice and music into PlayingTemp.mp3 when myLocalData.getIsActive() returns 1;
     * otherwise it opens the payment activation screen.
     */
    private void combinationVoiceAndMusic()
    {
        try
        {
            if (myLocalData.getIsActive()==1) {
                String str_cmd = "-y -i " + root_name + fname_record + " -i " + root_name + fname_music + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 "+root_name+"PlayingTemp.mp3";
                runFFmpegCommanadFinal(str_cmd);
            }
            else
            {
                context.startActivity(new Intent(context, paymentActivation.class));
            }
        }
        catch (SQLException s)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),s.getMessage()+" _1027");
        }
    }


    /**
     * Name of the current music file in the working folder; "" means no music is loaded.
     */
    String fname_music = "";

    /**
     * Copies the picked music in 1 KB blocks, then measures it. The whole track becomes the
     * default trim range, main_duration is refreshed so the mixer can compare lengths, and the
     * panel switches to the trim layout.
     */
    private void copyMusicFileStream(File dest, Uri uri) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            music_duration = getDurationFile(root_name + fname_music);
            // Until the user moves the range slider, the selection ends at the full track length
            // in milliseconds.
            end_trim = music_duration;
            main_duration = getDurationFile(root_name + fname_record);
            linearLayout_SelectorMixer.setVisibility(View.GONE);
            linearLayout_prosessMixer.setVisibility(View.VISIBLE);
            duration_temp_music = get_time_duration(String.valueOf(music_duration));
        }
        catch (Exception ex) {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1028");
            ex.printStackTrace();
        }
        finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }


    /**
     * Sent back to the calling screen as the "key" extra; SaveInfoToDB sets it to "yes" once a
     * subliminal has been saved.
     */
    String result_back = "no";

    /**
     * Concatenates the given files in order into FinalFileAddress with FFmpeg's concat filter,
     * then makes the result the current voice file under an S1_ prefix. Returns early, with only a
     * log entry, if any input is missing.
     */
    public void mergeAudio(File[] ListFile, String FinalFileAddress)
    {
        try
        {
            final ProgressDialog asyncdialog = new ProgressDialog(context);
            asyncdialog.setMessage("Processing audio file ...");
            asyncdialog.setCancelable(false);
            int numberOfStreams = ListFile.length;
            final File f = new File(FinalFileAddress);
            // The built command has no -y, so an existing output file is removed first.
            if (f.exists())
                f.delete();
            String input_folder = "";
            for (File file : ListFile) {
                if (!file.exists()) {
                    Log.d("AudioMergingFailure", "File ot Exist");
                    return;
                }
            }
            String streamCount = "n=" + numberOfStreams;
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            // Each input adds "-i@path@" and a stream label [i:0]. For three inputs the command
            // reads
            // "-i@p@-i@p@-i@p@-filter_complex@[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]@-map@[out]@dest".
            for (File file : ListFile)
            {
                input_folder += "-i@" + file.getPath() + "@";
                stringBuilder.append("[").append(i).append(":0]");
                i++;
            }
            String mergeStreams = stringBuilder + "concat=" + streamCount + ":v=0:a=1[out]@-map@[out]@" + FinalFileAddress;
            final String str_cmd = input_folder + "-filter_complex@" + mergeStreams;
            Log.d("str_cmd", str_cmd);
            final String[] complexCommand_;
            // Splitting on "@" instead of spaces keeps each path a single argument even if it
            // contains spaces.
            complexCommand_ = str_cmd.split("@");
            asyncdialog.show();
            FFmpeg.executeAsync(complexCommand_, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    // On success the repeated source is deleted and fname_record gets the S1_
                    // prefix, matching the output name built in showProsessSubliminal;
                    // setDurations then measures the longer file.
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        my_snackbar.showSnackbar("The changes were applied correctly...", "The duration and repetition of the emphasis phrase changed successfully",R.drawable.success);
                        File file = new File(FinalFileAddress);
                        file = new File(root_name+fname_record);

                        if(file.exists())
                            file.delete();

                        fname_record = "S1_"+fname_record;
                        setDurations();
                        fname_play = fname_record;
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        my_snackbar.showSnackbar("No changes applied...", "You stopped building the subliminal",R.drawable.warning);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        showalert(getString(R.string.title_execution1),"Async command execution failed\n",returnCode+"");
                    }
                    // The progress dialog is closed after every outcome: success, cancel or
                    // failure.
                    asyncdialog.cancel();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("NotException_",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1029");
        }
    }

    /**
     * Same concat command as mergeAudio, applied to the music track. On success the joined "ML"
     * file replaces the music, its length is re-measured and calculatorDurations runs again,
     * provided myLocalData.getIsActive() returns 1.
     */
    public void joinMusic(File[] ListFile, String FinalFileAddress)
    {
        try
        {
            final ProgressDialog asyncdialog = new ProgressDialog(context);
            asyncdialog.setMessage("Processing audio file ...");
            asyncdialog.setCancelable(false);
            int numberOfStreams = ListFile.length;
            final File f = new File(FinalFileAddress);
            if (f.exists())
                f.delete();
            String input_folder = "";
            for (File file : ListFile) {
                if (!file.exists()) {
                    Log.d("AudioJoinFailure", "File ot Exist");
                    return;
                }
            }
            String streamCount = "n=" + numberOfStreams;
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            for (File file : ListFile)
            {
                input_folder += "-i@" + file.getPath() + "@";
                stringBuilder.append("[").append(i).append(":0]");
                i++;
            }
            String mergeStreams = stringBuilder + "concat=" + streamCount + ":v=0:a=1[out]@-map@[out]@" + FinalFileAddress;
            final String str_cmd = input_folder + "-filter_complex@" + mergeStreams;
            Log.d("str_cmd", str_cmd);
            final String[] complexCommand_;
            complexCommand_ = str_cmd.split("@");

            asyncdialog.show();

            FFmpeg.executeAsync(complexCommand_, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        File file = new File(FinalFileAddress);
                        file = new File(root_name+fname_music);

                        if(file.exists())
                            file.delete();

                        // The "ML" prefix matches the output name chosen in calculatorDurations,
                        // so the renamed fname_music points at the joined file.
                        fname_music = "ML"+fname_music;
                        music_duration = getDurationFile(root_name + fname_music);

                        // Continuing the fit needs the active flag; otherwise the payment screen
                        // opens and the mix is not finished.
                        if (myLocalData.getIsActive()==1) {
                            calculatorDurations();
                        }else {
                            context.startActivity(new Intent(context, paymentActivation.class));
                        }
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        my_snackbar.showSnackbar("No changes applied...", "You stopped building the subliminal",R.drawable.warning);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        showalert(getString(R.string.title_execution1),"Async command execution failed\n",returnCode+"");
                    }
                    asyncdialog.cancel();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("NotException_",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1030");
        }
    }

    /**
     * Runs a single-input voice effect command. CHN is the prefix the command's output uses, such
     * as S3_; on success the old voice file is deleted, fname_record takes the prefix, and either
     * the music is refitted and remixed or playback switches to the new voice file.
     */
    public void runFFmpegCommanad(String str_cmd,final String CHN) {
        try
        {
            final ProgressDialog asyncdialog = new ProgressDialog(context);
            asyncdialog.setMessage("Processing audio file ...");
            asyncdialog.setCancelable(false);
            String CompletePath = root_name + fname_record;

            Log.e("pitch",""+pitch_voice);

            File file = new File(CompletePath);
            // If the voice file is missing, a warning snackbar is shown and no command runs.
            if (!file.exists())
            {
                my_snackbar.showSnackbar("Error processing audio file", "\u0641\u0627\u06CC\u0644 \u0645\u0648\u0631\u062F \u0646\u0638\u0631 \u06CC\u0627\u0641\u062A \u0646\u0634\u062F",R.drawable.warning);
                return;
            }
            final String finalFilePath = root_name+CHN+fname_record;
            Log.d("str_cmd", str_cmd);
            final String[] complexCommand_;
            // The command is split on spaces, so the paths placed in it must contain no spaces to
            // stay single arguments.
            complexCommand_ = str_cmd.split(" ");
            asyncdialog.show();

            FFmpeg.executeAsync(complexCommand_, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        my_snackbar.showSnackbar("Changes were applied...", "The desired changes were correctly applied to the emphatic expression",R.drawable.success);

                        File file = new File(finalFilePath);
                        file = new File(root_name+fname_record);
                        if (file.exists())
                            file.delete();
                        // Effects stack in the name: applying speed and then volume turns V….mp3
                        // into S3_V….mp3 and then S5_S3_V….mp3.
                        fname_record = CHN+fname_record;
                        Log.e("Nameeee",fname_record);
                        setDurations();
                        // With music loaded, the changed voice is refitted and remixed, which
                        // updates fname_play through the final mix; without music, playback points
                        // at the new voice file directly.
                        if(fname_music!="")
                        {
                            calculatorDurations();
                        }
                        else
                        {
                            fname_play = fname_record;
                        }
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        my_snackbar.showSnackbar("No changes applied...", "You stopped building the subliminal",R.drawable.warning);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        showalert("No changes applied...","Async command execution failed\n",returnCode+"_12000");

                    }
                    asyncdialog.cancel();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("NotException_",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1031");
        }
    }
    /**
     * Music counterpart of runFFmpegCommanad: runs a command on the music track, replaces
     * fname_music with the CHN-prefixed output, re-measures it and calls calculatorDurations to
     * continue the fit.
     */
    public void runFFmpegCommanadMusic(String str_cmd,final String CHN) {
        try
        {
            final ProgressDialog asyncdialog = new ProgressDialog(context);
            asyncdialog.setMessage("Processing audio file ...");
            asyncdialog.setCancelable(false);
            String CompletePath = root_name + fname_music;
            File file = new File(CompletePath);
            if (!file.exists())
            {
                my_snackbar.showSnackbar("Error processing audio file", "The file was not found",R.drawable.warning);
                return;
            }
            final String finalFilePath = root_name+CHN+fname_music;
            Log.d("str_cmd", str_cmd);
            final String[] complexCommand_;
            complexCommand_ = str_cmd.split(" ");
            asyncdialog.show();

            FFmpeg.executeAsync(complexCommand_, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        File file = new File(finalFilePath);
                        file = new File(root_name+fname_music);
                        if (file.exists())
                            file.delete();
                        fname_music = CHN+fname_music;
                        // The new length must be measured before calculatorDurations, which
                        // compares it against the voice.
                        music_duration = getDurationFile(root_name + fname_music);
                        calculatorDurations();
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        my_snackbar.showSnackbar("No changes applied...", "You stopped building the subliminal",R.drawable.warning);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        showalert(getString(R.string.title_execution1),"Async command execution failed\n",returnCode+"");
                    }
                    asyncdialog.cancel();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("NotException_",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1032");
        }
    }
    /**
     * Runs the final amix command. Both source files must exist, and the old PlayingTemp.mp3 is
     * deleted first. On success fname_play becomes the mix, so play and save use it while
     * fname_record still names the unmixed voice.
     */
    public void runFFmpegCommanadFinal(String str_cmd) {
        try
        {
            final ProgressDialog asyncdialog = new ProgressDialog(context);
            asyncdialog.setMessage("While mixing audio files please wait ...");
            asyncdialog.setCancelable(false);
            String sourcePath = root_name + fname_music;
            String CompletePath = root_name + fname_record;
            File musicFile = new File(sourcePath);
            File voiceFile = new File(CompletePath);
            if (!voiceFile.exists() || !musicFile.exists())
            {
                my_snackbar.showSnackbar("Error processing audio files", "One of your audio files was not found",R.drawable.warning);
                return;
            }
            // PlayingTemp.mp3 is deleted before the run, so after a failed mix no earlier mix can
            // be mistaken for a new one.
            CompletePath = root_name + "PlayingTemp.mp3";
            File file = new File(CompletePath);
            if (file.exists())
                file.delete();
            Log.d("str_cmd", str_cmd);
            final String[] complexCommand_;
            complexCommand_ = str_cmd.split(" ");
            asyncdialog.show();

            FFmpeg.executeAsync(complexCommand_, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        if (bottomSheetDialog_music != null)
                            bottomSheetDialog_music.cancel();

                        // From here on, play and save use the mixed file instead of the voice
                        // alone.
                        fname_play = "PlayingTemp.mp3";
                        music_duration = getDurationFile(root_name + fname_record);
                        setDurations();
                        my_snackbar.showSnackbar("The changes were applied correctly...", "The composition of the music with the accent phrase was done correctly",R.drawable.success);
                        bottomSheetDialog_music.cancel();
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        my_snackbar.showSnackbar("The changes were not applied correctly...", "You stopped building the subliminal",R.drawable.warning);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),returnCode+" _1034");
                    }
                    asyncdialog.cancel();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("NotException_",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1035");
        }
    }
    /**
     * Saving needs an active account; otherwise the payment activation screen opens. The mix into
     * PlayingTemp.mp3, when music is loaded, is started first and runs asynchronously while the
     * save sheet is shown.
     */
    private void showDialogSaveSubliminal() {
        try
        {
            // The mix command only runs when a music file name is set; with voice alone,
            // fname_play already names the file to save.
            if (myLocalData.getIsActive()==1) {
                if(fname_music!="") {
                    String str_cmd = "-y -i " + root_name + fname_record + " -i " + root_name + fname_music + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 "+root_name+"PlayingTemp.mp3";
                    runFFmpegCommanadFinal(str_cmd);
                }

                bottomSheetDialog_save = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
                View bottomSheetView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_save_subliminal,
                        (LinearLayout) findViewById(R.id.layout_root_subliminal_save));
                // Not cancellable from outside; the close icon or a successful save closes it.
                bottomSheetDialog_save.setCancelable(false);
                EditText saveSub_txtNameSub = bottomSheetView.findViewById(R.id.saveSub_txtNameSub);
                ImageView saveSub_close = (ImageView)bottomSheetView.findViewById(R.id.saveSub_close);
                ImageButton saveSub_btnAddSubgroups = bottomSheetView.findViewById(R.id.saveSub_btnAddSubgroups);
                Spinner spinner_subGroup = (Spinner)bottomSheetView.findViewById(R.id.saveSub_spinerSubgroup);
                TextView btnSave = (TextView)bottomSheetView.findViewById(R.id.saveSub_btnSave1);
                LinearLayout btnSave2 = (LinearLayout)bottomSheetView.findViewById(R.id.saveSub_btnSave2);
                ImageButton btnHelp = (ImageButton)bottomSheetView.findViewById(R.id.saveSub_btnHelp);
                TextView txtHelp = (TextView)bottomSheetView.findViewById(R.id.saveSub_txtHelp);
                TextView saveSub_txtChackname = (TextView)bottomSheetView.findViewById(R.id.saveSub_txtChackname);
                txtHelp.setVisibility(View.GONE);
                saveSub_txtChackname.setVisibility(View.GONE);

                saveSub_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog_save.cancel();
                    }
                });
                // Fills the subgroup spinner; picking an entry sets id_sg, which saveFinalFile
                // requires to be above 0.
                getListSubgroups(spinner_subGroup);
                btnSave.setEnabled(true);
                btnSave2.setEnabled(true);
                btnHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(txtHelp.getVisibility() ==View.VISIBLE)
                            txtHelp.setVisibility(View.GONE);
                        else
                            txtHelp.setVisibility(View.VISIBLE);
                    }
                });

                saveSub_btnAddSubgroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSubGroups(spinner_subGroup);
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A non-empty title is checked against existing names; a duplicate shows
                        // the warning text and saves nothing.
                        String sub_name = saveSub_txtNameSub.getText().toString().trim();
                        String error = "";
                        if(!sub_name.equals(""))
                        {
                            saveSub_txtChackname.setText("");
                            // chackName returns the number of rows with this exact name, so 0
                            // means the title is free.
                            if(chackName(sub_name)==0)
                                saveFinalFile(sub_name);
                            else
                            {
                                saveSub_txtChackname.setText("There is a subliminal with this title. Please enter another title");
                                saveSub_txtChackname.setVisibility(View.VISIBLE);
                            }

                        }else {
                            if(sub_name.equals(""))
                                error = error + "Please enter a subliminal title\n";
                            if (id_sg <= 0)
                                error = error + "Please select a subliminal subgroup";
                            my_snackbar.showSnackbar("Error in subliminal registration...", error,R.drawable.warning);
                        }
                    }
                });

                bottomSheetDialog_save.setContentView(bottomSheetView);
                bottomSheetDialog_save.show();
            }
            else
            {
                context.startActivity(new Intent(context,paymentActivation.class));
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1036");
        }
    }

    /**
     * Counts audiomessages rows whose name equals the given title, with quotes doubled so the
     * title stays inside the literal. Returns 0 after an alert if the query fails.
     */
    private int chackName(String name) {
        try
        {
            DataBaseHelper dataHelper = new DataBaseHelper(context);
            dataHelper.chackdatacopydatabase();
            dataHelper.opendatabase();
            Cursor cursor = dataHelper.queraydata("select id from audiomessages where name = '" + name.replace("'", "''") + "'");
            int count = cursor.getCount();
            cursor.close();
            dataHelper.close();
            return count;
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1037");
        }
        return 0;
    }

    /**
     * Id of the chosen subgroup; 0 means none, and position 0 of the spinner never changes it.
     */
    int id_sg = 0;
    /**
     * Copies fname_play into the permanent .file folder under a new name and records it in the
     * database. Does nothing when the title is empty or no subgroup is chosen.
     */
    private void saveFinalFile(String titel_str)
    {
        try
        {
            if (!titel_str.equals("") && id_sg > 0)
            {
                try
                {
                    // The source is fname_play, so after a mix the saved audio is PlayingTemp.mp3
                    // and otherwise it is the edited voice.
                    String finalpath = root_name + fname_play;
                    File CompletePath = new File(finalpath);

                    String FPath ="";

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                    {
                        FPath = getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
                    }
                    else
                    {
                        FPath = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                    }
                    String fileName = "";
                    // The prefix records what was saved: "SAE" for voice only, "SAS" when music is
                    // loaded, followed by a createName result such as "SAEV" plus ten digits plus
                    // ".mp3".
                    if (fname_music.equals(""))
                    {
                        fileName ="SAE" + createName();

                    }
                    else
                    {
                        fileName = "SAS" + createName();
                    }

                    // The saved copy goes to a sibling .file folder, outside the .voice folder
                    // that delete_temp and the reset action empty.
                    FPath = FPath+"/zaldanor/audio/.file/";
                    File mypath=new File(FPath);

                    if(!mypath.exists()){
                         mypath.mkdirs();
                    }
                    mypath=new File(FPath+fileName);

                    FileInputStream is = new FileInputStream(CompletePath);
                    FileOutputStream fos = new FileOutputStream(mypath);
                    byte[] buffer = new byte[1024];
                    int noOfBytes = 0;
                    // Copies in 1 KB blocks until read returns -1 at the end of the file.
                    while ((noOfBytes = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, noOfBytes);
                    }
                    Log.e("Final path", mypath.getPath());
                    is.close();
                    fos.close();
                    // Only the bare file name is stored; readers must rebuild the folder path
                    // themselves.
                    SaveInfoToDB(titel_str,fileName);
                }
                catch (Exception e)
                {
                    showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1038");
                }
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1039");
        }
    }
    /**
     * Inserts the saved subliminal into audiomessages under group 11 and the chosen subgroup,
     * confirms to the user, closes the save sheet, marks the result as saved, logs remotely when
     * online, and finally resets the session with deleteVoice.
     */
    void SaveInfoToDB(String title, String url_sub)
    {
        try
        {
            if (!title.equals("")) {
                DataBaseHelper dataHelper = new DataBaseHelper(context);
                dataHelper.chackdatacopydatabase();
                dataHelper.opendatabase();
                // Group 11 is the same group used by getListSubgroups and addSubGroups, so saved
                // items land under the subgroups offered in the spinner.
                dataHelper.exqutdatabase("INSERT INTO audiomessages (id_g,id_s,name,url,comment) VALUES('" + 11 + "','" + id_sg + "','" + title.replace("'", "''") + "','" + url_sub + "','')");
                my_snackbar.showSnackbar("Your subliminal has been saved", "\nTo listen to and use this subliminal, refer to the voice messages section (My Messages Group) ",R.drawable.success);
                dataHelper.close();
                bottomSheetDialog_save.cancel();
                result_back = "yes";

                boolean is_connection = InternetConnection.checkConnection(makeSubliminal.this);
                if (is_connection)
                {
                    saveLog(title,url_sub);
                }
                // deleteVoice runs last, after the saved copy and the database row exist, and
                // clears the working files for a new session.
                deleteVoice();
            }
            else
            {
                my_snackbar.showSnackbar("Error...", "An error has occurred in the program that may interfere with the proper execution of the program",R.drawable.warning);
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1040");
        }
    }

    /**
     * Posts the saved title, file name, a timestamp and the device id with Volley. Success is
     * ignored and failures are sent through ReportError with tag _1108.
     */
    private void saveLog(final String title, final String url_sub)
    {
        try
        {
            ReportError reportError = new ReportError(makeSubliminal.this);
            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(context);
            // The timestamp joins the current time as HH:mm with the date string from
            // myDeviceInfo.ShamsiDate().
            String dateTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()) + " " + myDeviceInfo.ShamsiDate();
            String url = context.getString(R.string.urlCTDB) + "inserlogsubliminal.php/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    reportError.sendError(error + " _1108");
                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dateTime", dateTime);
                    params.put("title", title);
                    params.put("url", url_sub);
                    params.put("userid",myDeviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            // A timeout of 0 disables the socket timeout in Volley's stack, and a retry limit of
            // -1 makes the first retry check fail, so the request is sent once.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);
        }
        catch (Exception e)
        {
            Log.e("Errorlogs",e.getMessage());
            ReportError reportError = new ReportError(makeSubliminal.this);
            reportError.sendError(e.getMessage()+" _117");
        }
    }

    /**
     * Fills the spinner with a placeholder followed by every subgroup of group 11, and keeps a
     * parallel array of ids so a spinner position can be mapped back to a subgroup id.
     */
    private void getListSubgroups(Spinner spinner)
    {
        try
        {
            int[] arry_id;
            String id_group = "11";
            ArrayList<row_spinerVoice> rowItems = new ArrayList<row_spinerVoice>();
            // Position 0 is the prompt and maps to id 0, so the real subgroups start at position
            // 1.
            rowItems.add(new row_spinerVoice("Select subgroup : ",0));
           
            DataBaseHelper datahelper = new DataBaseHelper(context);
            datahelper.chackdatacopydatabase();
            datahelper.opendatabase();
            Cursor cursor = datahelper.queraydata("select * from audiosubgroups where id_g = '"+id_group+"'");
            int count = cursor.getCount();
            // One slot more than the number of rows, to hold the placeholder; for three subgroups
            // the array is {0, id1, id2, id3}.
            arry_id = new int[count + 1];
            int iz = 0;
            arry_id[iz] = 0;
            iz++;
            while (cursor.moveToNext())
            {
                // Column 0 holds the subgroup id as text and column 2 its name; the id is parsed
                // to an int here.
                arry_id[iz] = Integer.parseInt(cursor.getString(0));
                iz++;
                rowItems.add(new row_spinerVoice(cursor.getString(2), R.drawable.add));
            }
            datahelper.close();
            cursor.close();
            Dtataadapter_filterVoice adapter = new Dtataadapter_filterVoice(makeSubliminal.this, rowItems);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the placeholder leaves id_sg unchanged instead of resetting it.
                    if (position > 0) {
                        id_sg = arry_id[position];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        catch (Exception e)
        {
            Log.e("Error",e.getMessage());
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1041");
        }
    }


    /**
     * Opens a small dialog to add a subgroup under group 11. On insert it closes and reloads the
     * spinner so the new subgroup can be picked at once.
     */
    void addSubGroups(final Spinner spinner)
    {
        try
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View subgroupadd = inflater.inflate(R.layout.dialog_addsubgroup, null);
            TextView DialogAddSubGroupTitle = (TextView) subgroupadd.findViewById(R.id.DialogAddSubGroupTitle);
            final EditText DialogAddSubGroupTXTName = (EditText) subgroupadd.findViewById(R.id.DialogAddSubGroupTXTName);
            TextView DialogAddSubGroupBTNInsert = (TextView) subgroupadd.findViewById(R.id.DialogAddSubGroupBTNInsert);
            ImageView DialogAddSubGroupClose = (ImageView) subgroupadd.findViewById(R.id.DialogAddSubGroupClose);

            DialogAddSubGroupTitle.setText("Add subgroups to the audio group : ");
            dialogBuilder.setView(subgroupadd);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            DialogAddSubGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            DialogAddSubGroupBTNInsert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DialogAddSubGroupTXTName.getText().toString().equals(""))
                    {
                        try
                        {
                            DataBaseHelper datahelper = new DataBaseHelper(context);
                            datahelper.chackdatacopydatabase();
                            datahelper.opendatabase();
                            int id_groupFor_msg = 11;
                            // The name is trimmed and its quotes doubled before being placed in
                            // the INSERT literal.
                            datahelper.exqutdatabase("INSERT INTO audiosubgroups (id_g,name) VALUES ('"+id_groupFor_msg+"','"+DialogAddSubGroupTXTName.getText().toString().trim().replace("'", "''")+"')");
                            my_snackbar.showSnackbar("Add new audio subgroup", "Audio subgroup was recorded...",R.drawable.success);
                            dialog.cancel();
                            datahelper.close();
                            DialogAddSubGroupTXTName.setText("");
                            // Reloading replaces the spinner's adapter, so the new entry appears
                            // without reopening the save sheet.
                            getListSubgroups(spinner);
                        }
                        catch (SQLException s)
                        {
                        }
                    }
                    else
                    {
                        // An empty name shows a warning snackbar and leaves the dialog open.
                        my_snackbar.showSnackbar("خطا در ثبت زیرگروه جدید...", " نام زیرگروه وارد نشده است..", R.drawable.warning);
                    }
                }
            });

            ImageView DialogAddSubGroupBTNHelp1 = (ImageView) subgroupadd.findViewById(R.id.DialogAddSubGroupBTNHelp11);
            DialogAddSubGroupBTNHelp1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShareData shareData = new ShareData(makeSubliminal.this);
                    // The help icon opens the help page whose address is stored in the
                    // urlWriteHelpText string resource.
                    shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
                }
            });
            ImageView DialogAddSubGroupBTNDelete1 = (ImageView) subgroupadd.findViewById(R.id.DialogAddSubGroupBTNDelete1);
            DialogAddSubGroupBTNDelete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogAddSubGroupTXTName.setText("");
                }
            });
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1042");
        }
    }

    /**
     * Deletes every file directly inside the working folder, including copyFile.mp3. Failures are
     * only logged, since it runs while the screen is being destroyed.
     */
    void delete_temp()
    {
        try
        {
            File dir = new File(root_name);

            if (dir.exists())
            {
                for (File child : dir.listFiles())
                    child.delete();
            }
        }
        catch (Exception e){
            Log.e("Error temp delete",e.getMessage());
        }
    }

    /**
     * Shows the terms sheet until the user accepts. Either accept control stores "Yes" under
     * SubliminalCondition, which suppresses the sheet on later visits; closing without accepting
     * leaves the key unset, so the sheet returns next time.
     */
    private void showDialogConditionsSubliminal() {
        try
        {
            TextView msp_btnRool_acpt1;
            LinearLayout msp_btnRool_acpt2;
            ImageView msp_btnRool_btnClose;
            Keystore keystore = Keystore.getInstance(context);
            String keystore_condition = keystore.get("SubliminalCondition");
            // A missing key reads as null and counts as not yet accepted.
            if(  keystore_condition== null || !keystore_condition.equals("Yes"))
            {
                BottomSheetDialog bottomSheetDialog_con = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
                View bottomSheetView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_rool_subliminal,
                        (LinearLayout) findViewById(R.id.layout_root_subliminal_rool));
                bottomSheetDialog_con.setCancelable(false);
                msp_btnRool_acpt1 = (TextView) bottomSheetView.findViewById(R.id.msp_btnRool_acpt1);
                msp_btnRool_acpt2 = (LinearLayout) bottomSheetView.findViewById(R.id.msp_btnRool_acpt2);
                msp_btnRool_btnClose = (ImageView) bottomSheetView.findViewById(R.id.msp_btnRool_btnClose);
                msp_btnRool_acpt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        keystore.put("SubliminalCondition", "Yes");
                        bottomSheetDialog_con.cancel();
                    }
                });
                // Closing does not store acceptance.
                msp_btnRool_btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        bottomSheetDialog_con.cancel();
                    }
                });
                msp_btnRool_acpt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        keystore.put("SubliminalCondition", "Yes");
                        bottomSheetDialog_con.cancel();
                    }
                });
                bottomSheetDialog_con.setContentView(bottomSheetView);
                bottomSheetDialog_con.show();
            }
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1043");
        }
    }

    /**
     * Returns result_back to the caller under "key", always with RESULT_OK, so the caller can tell
     * from the extra whether anything was saved.
     */
    void set_resulte() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("key", result_back);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * The hardware back key sets the result first, then lets the default handling close the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            set_resulte();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Copies sou_file into the working folder under fname in 1 KB blocks, creating the folder if
     * needed. An empty source path is skipped.
     */
    private void copyInitialFile(String sou_file, String fname)
    {
        try
        {
            if (!sou_file.equals(""))
            {
                try
                {
                    String edittexPath = root_name;
                    File mypathedit = new File(edittexPath);
                    if(!mypathedit.exists()){
                        mypathedit.mkdirs();
                    }
                    File sourceLocation= new File(edittexPath+fname);
                    FileInputStream is = new FileInputStream(sou_file);
                    FileOutputStream fos = new FileOutputStream(sourceLocation);
                    byte[] buffer = new byte[1024];
                    int noOfBytes = 0;
                    while ((noOfBytes = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, noOfBytes);
                    }
                    Log.e("Final path", sourceLocation.getPath());
                    is.close();
                    fos.close();
                }
                catch (Exception e)
                {
                    showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1044");
                }
            }
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1045");
        }
    }

    /**
     * Restores the first version of the take: stops playback, deletes every working file except
     * copyFile.mp3, copies that backup to a new voice name, and resets all tool settings and the
     * music state to their defaults.
     */
    private void returnOrginslState()
    {
        try
        {
            if ((mPlayer != null) && mPlayer.isPlaying())
            {
                mPlayer.stop();
                btnPlay.setImageResource(R.drawable.ic_play32);
                mPlayer = null;
            }
            seekBarPlay.setProgress(0);

            File f = new File(root_name);
            if (f.exists())
            {
                for (File child: f.listFiles())
                {
                    // copyFile.mp3 is the only file kept, because the new voice file is rebuilt
                    // from it just below.
                    if(!child.getName().equals("copyFile.mp3"))
                    {
                        child.delete();
                    }
                }
            }

            duration_temp_voice = "";
            duration_temp_music = "";
            leverageSub = 1;
            // A fresh name is taken instead of reusing the old one, so the restored copy cannot
            // collide with edited names such as S3_ files that were just deleted.
            fname_record = createName();
            copyInitialFile(root_name +"copyFile.mp3", fname_record);
            fname_play = fname_record;
            speed_voice = 1.0f;
            pitch_voice = 1.0f;
            volume_voice = 50;
            simpleRate = 44100;
            music_duration = 0;
            start_trim = end_trim = 0;
            fname_music="";
            // Re-measures the restored voice and drops any player, so the next play press uses the
            // restored file.
            setDurations();
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage()+" _1046");
        }
    }


}
