/*
 * Shows the user's voice messages from a local database, either as a list of groups or as a flat,
 * filtered list of messages, and adds rows to that database from three server endpoints when a
 * connection is available. onCreate wires the views, then either posts the three server requests
 * or goes straight to GetListLocalGroups. Only the groups answer (or its network error) leads to
 * GetListLocalGroups, so subgroup and message answers are written to the database without
 * redrawing the screen. GetListLocalGroups fills the main pane and then installs the filter
 * spinner, whose rows, like the search bar, build SELECT statements for GetMainMessages, which
 * swaps the main pane for the search pane. Every database step opens dbHelper and closes it again
 * when done.
 */
package com.zaldanor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessages extends AppCompatActivity  {
      /**
       * Holds the last "my_info" array from the groups endpoint; only GetListAudioGroupsServer
       * sets it, and onDestroy drops it.
       */
      JSONArray infoDBServer;
      Context context;
      /**
       * Read from the Keystore key "showEmpty" in onCreate; when it is 1, GetListLocalGroups lists
       * only groups that own at least one message with flag '1', otherwise every group.
       */
      int show_empty=0;
      ImageView imgLoad;
      /**
       * Set to "end" once GetListLocalGroups has built the group list.
       */
      String localIsLoad="";
      DataBaseHelper dbHelper;
      /**
       * Cursor from the latest group query; it stays open after the list is built and is closed by
       * the next GetListLocalGroups call or by onDestroy.
       */
      Cursor local_data;
      /**
       * Rows behind the group adapter; GetListLocalGroups clears and refills this same list on
       * each load.
       */
      ArrayList<row_audiosGroup> data_row1 = new ArrayList<>();
      /**
       * recyclerViewVoice shows groups inside linerMain, recyclerViewSearch shows single messages
       * inside linerSearch.
       */
      RecyclerView recyclerViewVoice, recyclerViewSearch;
      FloatingActionButton BTNAddVoice;
      LinearLayout linearLayoutLoading, LinerEmpty;
      LinearLayout linerMainBar,linerSearchBar, linerMain, linerSearch;
      EditText textSearch;
      TextView txtCountFound;
      /**
       * Request code for the makeSubliminal screen, matched again in onActivityResult.
       */
      final int RESULT_Make_SUB = 1111;
      Spinner spFilterVoice;

    @Override
    public void onDestroy() {
        // Adapters are detached and fields nulled here; the server callbacks check isDestroyed
        // before touching any of them, since their answers can arrive after this runs.
        recyclerViewVoice.setAdapter(null);
        recyclerViewSearch.setAdapter(null);
        data_row1 = null;
        if (local_data != null)
            local_data.close();
        local_data = null;
        infoDBServer=null;
        dbHelper = null;
        BTNAddVoice = null;
        imgLoad = null;
        super.onDestroy();
        spFilterVoice.setAdapter(null);
    }

    /**
     * Reset to 0 at the start of each of the three server calls.
     */
    int countServerAudio = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_messsages);
        context = this;

        try {
            // The request is only sent here and its return value is ignored, so loading goes on
            // whether or not storage access is granted.
            checkPermissions();
            setMenuNavigation();
            Keystore keystore = Keystore.getInstance(context);
            // Must be read before any GetListLocalGroups call, because that method picks its query
            // from show_empty.
            show_empty = keystore.getInt("showEmpty");

            imgLoad = (ImageView) findViewById(R.id.imgLoading);
            linearLayoutLoading = (LinearLayout) findViewById(R.id.voiceMessageLinearLoading1);
            linearLayoutLoading.setVisibility(View.VISIBLE);
            // The stepped animation keeps running until GetListLocalGroups clears it and hides the
            // loading layout.
            initImageLoading();
            txtCountFound = (TextView) findViewById(R.id.VoiceMessageCountSearch);
            linerMain = (LinearLayout) findViewById(R.id.VoiceMessageLinearMain);
            linerSearch = (LinearLayout) findViewById(R.id.VoiceMessageLinearSearch);
            linerSearch.setVisibility(View.GONE);
            linerMain.setVisibility(View.VISIBLE);
            myActive m = new myActive(this);
            m.check_local();
            // init must run before any list call: it creates dbHelper, the two recycler views,
            // LinerEmpty and the spinner reference that GetListLocalGroups and setFilterVoice use.
            init();
            BTNAddVoice = (FloatingActionButton) findViewById(R.id.VoiceMessageAddButton);
            BTNAddVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addVoice();
                }
            });

            // The three requests go out together and may answer in any order; only the groups
            // answer redraws the screen, so messages stored after it show up on a later load.
            if (InternetConnection.checkConnection(context)) {
                GetListAudioMessagesServer();
                GetListAudioSubgroupsServer();
                GetListAudioGroupsServer();
            } else {
                GetListLocalGroups();
            }

        } catch (Exception ex) {
            // Any setup failure shows one dialog and forwards the message tagged _1001.
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1001");

        }
    }
    /**
     * Converts density-independent pixels to whole pixels for this screen; for example 4 dp at
     * density 2.0 gives 4 × 2.0 = 8 px, and at 1.5 gives 6 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    static String escapeSql(String value) {
        // For example it's becomes it''s; the result is not quoted, so every caller adds the
        // surrounding single quotes itself.
        return value.replace("'", "''");
    }

    /**
     * Builds the filter spinner; the positions in the switch below follow the order the rows are
     * added here. It runs at the end of every GetListLocalGroups, so each load gives the spinner a
     * new adapter and listener.
     */
    void setFilterVoice() {
        try {
            ArrayList<row_spinerVoice> ar = new ArrayList<>();
            // Row 0 is a caption with no case in the switch, so the selection the spinner reports
            // for it reloads nothing.
            ar.add(new row_spinerVoice("Filter voice messages", R.drawable.filter_spinner));
            ar.add(new row_spinerVoice("All messages (grouped)", R.drawable.group_spinner));
            ar.add(new row_spinerVoice("All messages (without grouping)", R.drawable.all_voice));
            ar.add(new row_spinerVoice("Only emphatic phrases", R.drawable.sae_sppiner));
            ar.add(new row_spinerVoice("Show subliminals only", R.drawable.sas_spinner));
            ar.add(new row_spinerVoice("Only my messages", R.drawable.myvoice_spinner));
            ar.add(new row_spinerVoice("Search in audio file", R.drawable.search_spinner));
            ar.add(new row_spinerVoice("My selected(playlist)", R.drawable.bookmark_24));
            ar.add(new row_spinerVoice("newest", R.drawable.new_24));
            Dtataadapter_filterVoice adapter = new Dtataadapter_filterVoice(this, ar);
            spFilterVoice.setAdapter(adapter);
            spFilterVoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Each case stores a filter code in StateShowingMessage and loads a list. The
                    // code is not the row number: rows 1, 2 and 6 store 1, row 5 stores 4, row 7
                    // stores 5 and row 8 stores 8.
                    switch (pos) {
                        case 1:
                            // Row 1 returns to the grouped view in linerMain; every other handled
                            // row except 6 shows a flat list through GetMainMessages.
                            GetListLocalGroups();
                            StateShowingMessage.setFilter_voice(1);
                            break;
                        case 2:
                            StateShowingMessage.setFilter_voice(1);
                            GetMainMessages("select * from audiomessages where flag = '1'");
                            break;
                        case 3:
                            StateShowingMessage.setFilter_voice(2);
                            // Keeps rows whose url starts with SAE; row 4 does the same for the
                            // SAS prefix.
                            GetMainMessages("select * from audiomessages where flag = '1' and url LIKE 'SAE%'");
                            break;
                        case 4:
                            StateShowingMessage.setFilter_voice(3);
                            GetMainMessages("select * from audiomessages where flag = '1' and url LIKE 'SAS%'");
                            break;
                        case 5:
                            // Group id 11 is the same group onActivityResult shows after a new
                            // message is made.
                            GetMainMessages("select * from audiomessages where flag = '1' and id_g='11'");
                            StateShowingMessage.setFilter_voice(4);
                            break;
                        case 6:
                            // Opens the search bar, then moves the spinner back to its caption row
                            // so row 6 can be picked again and report a change.
                            startSearchInVoice();
                            spFilterVoice.setSelection(0);
                            StateShowingMessage.setFilter_voice(1);
                            break;
                        case 7:
                            StateShowingMessage.setFilter_voice(5);
                            GetMainMessages("select * from audiomessages where flag = '1' and selected ='1'");
                            break;
                        case 8:
                            StateShowingMessage.setFilter_voice(8);
                            // Shows the 12 flag '1' rows with the highest id, largest first.
                            GetMainMessages("select * from audiomessages where flag = '1' order by id desc limit 12");
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1002");

        }
    }

    void initImageLoading() {
        try {
            // Errors while starting the animation are reported as _1003; loading itself goes on.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
            // With the 8 steps below, 1200 ms gives one step every 150 ms.
            anim.setDuration(1200);
            Interpolator interpolator = new Interpolator() {
                private final int frameCount = 8;

                @Override
                public float getInterpolation(float input) {
                    // Rounds progress down to one of 8 steps so the image jumps between positions;
                    // for example input 0.30 gives floor(2.4) / 8 = 0.25, and 0.99 gives 7 / 8 =
                    // 0.875.
                    return (float) Math.floor(input * frameCount) / frameCount;
                }
            };
            anim.setInterpolator(interpolator);
            imgLoad.startAnimation(anim);
            imgLoad.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1003");

        }

    }

    /**
     * Sets a one-column grid with 4 dp spacing and an empty SampleRecycler adapter, which stays
     * until GetListLocalGroups or GetMainMessages installs a real one.
     */
    void intiRecyclerview(RecyclerView rView) {
        try {
            rView.setHasFixedSize(true);
            rView.setLayoutManager(new GridLayoutManager(context, 1));
            rView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));
            rView.setAdapter(new SampleRecycler());

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1004");

        }
    }

    /**
     * Shows a dialog with title and msg; every caller in this class passes the error message plus
     * a code such as _1001, which is forwarded to ReportError.
     */
    void showalert(String title, String msg, String er_description) {
        try {
            customShowalert showAlert = new customShowalert(context, title,
                    msg, "");
            showAlert.show_dialog();
            if (er_description != "") {
                ReportError err = new ReportError(context);
                err.sendError(er_description);
            }
        } catch (Exception ex) {

        }
    }

    void init() {
        try {
            // Runs first, so the temp folder is emptied each time this screen is created.
            delete_temp();
            LinerEmpty = (LinearLayout) findViewById(R.id.VoiceMessageLinerEmpty);
            recyclerViewVoice = (RecyclerView) findViewById(R.id.VoiceMessageRecyclerView);
            intiRecyclerview(recyclerViewVoice);
            recyclerViewSearch = (RecyclerView) findViewById(R.id.VoiceMessageRecyclerViewSearch1);
            intiRecyclerview(recyclerViewSearch);
            dbHelper = new DataBaseHelper(context);
            LinerEmpty.setVisibility(View.GONE);
            TextView txtHide = (TextView) findViewById(R.id.VoiceMessageAddtxtHide);
            txtHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addVoice();
                }
            });
            // The spinner gets its adapter later, in setFilterVoice, once the first group list has
            // loaded.
            spFilterVoice = (Spinner) findViewById(R.id.spinnerFilterVoice);
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1006");

        }
    }

    protected void GetListAudioGroupsServer() {
        try {

            countServerAudio = 0;
            // Sends an empty fcmToken field. The body must carry a "my_info" array; a missing key
            // or malformed body is reported as _1007, and a network error lists the local groups.
            final String my_url = getString(R.string.urlCTDB) + "getlistaudiogroups.php/";
            // Creating volley request obj
            StringRequest jsonArrReq = new StringRequest(Request.Method.POST,
                    my_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A screen closed before the answer came has let go of its list and database.
                    if (isDestroyed()) return;
                    try {
                        // A missing "my_info" key or a body that is not a JSON object throws
                        // JSONException and is reported as _1007.
                        JSONObject obj = new JSONObject(response.toString());
                        infoDBServer = obj.getJSONArray("my_info");
                        // Each group is inserted only when its id is not yet stored, so repeating
                        // the call adds no duplicates and an existing row keeps its old name.
                        if (infoDBServer.length() > 0) {
                            for (int i = 0; i < infoDBServer.length(); i++) {
                                JSONObject group = infoDBServer
                                        .getJSONObject(i);
                                String sqlLocalQurey = "INSERT INTO audiogroups (id,name) VALUES('" + escapeSql(group.getString("id").trim()) + "','" + escapeSql(group.getString("name").trim()) + "')";
                                String testSqlQuery = "SELECT id FROM audiogroups where id ='" + escapeSql(group.getString("id").trim()) + "'";
                                uploadDataToLocal(sqlLocalQurey, testSqlQuery);
                            }

                        }
                        // Runs even when my_info is empty, so the list is still shown from
                        // whatever the database already holds.
                        GetListLocalGroups();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showalert(getString(R.string.title_execution1),
                                getString(R.string.Messages_execution1), e.getMessage() + " _1007");

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isDestroyed()) GetListLocalGroups();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fcmToken", "");
                    return params;
                }
            };
            // Volley waits 90 s and retries once; with backoff multiplier 1.0 the timeout doubles
            // for the retry, so the second try may wait 180 s.
            int socketTimeout = 90000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0f);
            jsonArrReq.setRetryPolicy(policy);
            // Sent through the shared queue from VolleyRequestQueue; the listeners run later on
            // the main thread, after onCreate has returned.
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(jsonArrReq);

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1008");

        }
    }

    protected void GetListAudioSubgroupsServer() {
        try {

            countServerAudio = 0;
            final String my_url = getString(R.string.urlCTDB) + "getlistaudiosubgroups.php/";
            // Creating volley request obj
            StringRequest jsonArrReq = new StringRequest(Request.Method.POST,
                    my_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (isDestroyed()) return;
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        // The same "my_info" layout as the groups answer, with an extra id_g field
                        // tying each subgroup to a group.
                        JSONArray info = obj.getJSONArray("my_info");
                        if (info.length() > 0) {
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject subgroup = info
                                        .getJSONObject(i);
                                // Only ids not yet present are added, through uploadDataToLocal;
                                // nothing is redrawn afterwards.
                                String sqlLocalQurey = "INSERT INTO audiosubgroups (id,id_g,name) VALUES('" + escapeSql(subgroup.getString("id").trim()) + "','" + escapeSql(subgroup.getString("id_g").trim()) + "','" + escapeSql(subgroup.getString("name").trim()) + "')";
                                String testSqlQuery = "SELECT id FROM audiosubgroups where id = '" + escapeSql(subgroup.getString("id")) + "'";
                                uploadDataToLocal(sqlLocalQurey, testSqlQuery);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showalert(getString(R.string.title_execution1),
                                getString(R.string.Messages_execution1), e.getMessage() + " _1009");

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fcmToken", "");
                    return params;
                }
            };
            int socketTimeout = 90000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0f);
            jsonArrReq.setRetryPolicy(policy);
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(jsonArrReq);

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1010");

        }
    }

    protected void GetListAudioMessagesServer() {
        try {

            countServerAudio = 0;
            final String my_url = getString(R.string.urlCTDB) + "getlistaudiomessages.php/";
            // Creating volley request obj
            StringRequest jsonArrReq = new StringRequest(Request.Method.POST,
                    my_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (isDestroyed()) return;
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        JSONArray info = obj.getJSONArray("my_info");
                        if (info.length() > 0) {
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject message = info
                                        .getJSONObject(i);
                                // Only six columns are written; the columns after comment, which
                                // GetMainMessages reads by position, are not set by this insert.
                                String sqlLocalQurey = "INSERT INTO audiomessages (id,id_g,id_s,name,url,comment) VALUES('" + escapeSql(message.getString("id").trim()) + "','" + escapeSql(message.getString("id_g").trim()) + "','" + escapeSql(message.getString("id_s").trim()) + "','" + escapeSql(message.getString("name").trim()) + "','" + escapeSql(message.getString("url").trim()) + "','" + escapeSql(message.getString("comment").trim()) + "')";
                                String testSqlQuery = "SELECT id FROM audiomessages where id ='" + escapeSql(message.getString("id")) + "'";
                                // A failing insert is logged and reported inside
                                // uploadDataToLocal, so the loop moves on to the next message.
                                uploadDataToLocal(sqlLocalQurey, testSqlQuery);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showalert(getString(R.string.title_execution1),
                                getString(R.string.Messages_execution1), e.getMessage() + " _1012");

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fcmToken", "");
                    return params;
                }
            };
            // 95 s, slightly longer than the other two calls; with one retry and multiplier 1.0
            // the second attempt may wait 190 s.
            int socketTimeout = 95000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0f);
            jsonArrReq.setRetryPolicy(policy);
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(jsonArrReq);

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1013");

        }
    }

    void delete_temp() {
        try {
            String my_install_path = "";
            my_install_path = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            // From Android 10 on the folder lies under the app's own external files dir; before
            // that it lies under public external storage, which uses the storage permissions
            // requested in checkPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                my_install_path = getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
            } else {
                my_install_path = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }

            // Only files directly in zaldanor/temp are removed; a sub-folder that still holds
            // files stays, and any exception is ignored.
            File aubdio = new File(my_install_path + "/zaldanor/temp/");
            if (aubdio.exists()) {
                File[] temp = aubdio.listFiles();
                for (File f : temp) {
                    f.delete();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens makeSubliminal with an empty "text" extra; its answer comes back in onActivityResult
     * under RESULT_Make_SUB.
     */
    void addVoice() {
        try {
            Intent m = new Intent(this, makeSubliminal.class);
            Bundle b = new Bundle();
            b.putString("text", "");
            m.putExtras(b);
            startActivityForResult(m, RESULT_Make_SUB);
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1014");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for the makeSubliminal request is handled; any other request or result
        // code goes straight to the superclass.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_Make_SUB) {
                try {
                    // A missing "key" extra makes the equals call throw, which is caught and
                    // reported as _1015.
                    String keyresult = data.getStringExtra("key");
                    if (keyresult.equals("yes")) {
                        // "yes" shows group 11, the same query as spinner row 5, so the list and
                        // the spinner agree.
                        String sqlLocalQurey = "select * from audiomessages where flag = '1' and id_g='11'";
                        GetMainMessages(sqlLocalQurey);
                        StateShowingMessage.setFilter_voice(4);
                        // If row 5 was not already chosen, the listener then reports the change
                        // and runs the same query and filter code a second time.
                        spFilterVoice.setSelection(5);
                    }
                    // "Delete" reloads the group list, which also gives the spinner a new adapter.
                    if (keyresult.equals("Delete")) {
                        GetListLocalGroups();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showalert(getString(R.string.title_execution1),
                            getString(R.string.Messages_execution1), ex.getMessage() + " _1015");
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void GetListLocalGroups() {
        try {
            // Always shows the main pane, even when called from spinner row 1 while the search
            // pane was open.
            linerSearch.setVisibility(View.GONE);
            linerMain.setVisibility(View.VISIBLE);

            // The list object is reused; the adapter built below is handed this same list.
            data_row1.clear();
            String sqlQuerey = "";
            if (show_empty == 1)
                sqlQuerey = "SELECT * FROM audiogroups WHERE id IN (SELECT id_g FROM audiomessages WHERE flag ='1') ORDER by id DESC";
            else
                sqlQuerey = "select * from audiogroups order by id desc";

            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // Kept in a field so onDestroy can close it; the previous load's cursor is closed here.
            if (local_data != null)
                local_data.close();
            local_data = dbHelper.queraydata(sqlQuerey);
            // An empty result shows LinerEmpty; any rows mark the voice_m advice as shown, with a
            // test query that looks for rows still at show '0'.
            if (local_data.getCount() == 0) {
                LinerEmpty.setVisibility(View.VISIBLE);
            } else {
                LinerEmpty.setVisibility(View.GONE);
                AdaptrUpdateAdvice am = new AdaptrUpdateAdvice(context);
                String sqlQueryUpdate = "UPDATE advice SET show = '1' where action = 'voice_m'";
                String sqlQueryTest = "select id from advice  where action ='voice_m' and show ='0'";
                am.update_table(sqlQueryUpdate, sqlQueryTest);
            }
            // Columns are read by position: column 0 is parsed as the integer group id and column
            // 1 is the name.
            while (local_data.moveToNext()) {

                row_audiosGroup audioGroup = new row_audiosGroup();
                audioGroup.setId(Integer.parseInt(local_data.getString(0)));
                audioGroup.setGroupName(local_data.getString(1));

                data_row1.add(audioGroup);
            }
            // The database is closed while local_data stays open; its rows are already copied into
            // data_row1.
            dbHelper.close();
            localIsLoad = "end";
            // A new adapter is built on each load instead of updating the old one.
            DataAdapter_audioGroups adapter = new DataAdapter_audioGroups(context, data_row1, recyclerViewVoice);
            recyclerViewVoice.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            imgLoad.clearAnimation();
            imgLoad.setVisibility(View.GONE);
            linearLayoutLoading.setVisibility(View.GONE);
            // The spinner is only set up here, so its filters are available once the first group
            // list has loaded.
            setFilterVoice();

        } catch (SQLException sqle) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), sqle.getMessage() + " _1016");
        }
    }

    @SuppressLint("Range")
    public String getFilename(Uri uri) {
        String result = "";
        if (uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        } else if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    void setMenuNavigation() {
        try {
            ImageButton BTNMenuBack = (ImageButton) findViewById(R.id.NaviBTNBackto);
            ImageButton BTNMenuSearch = (ImageButton) findViewById(R.id.NaviBTNSearch);
            // The third bar button is repurposed as a help button showing the "voiceMessage" demo.
            final ImageButton BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSearch.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(context.getResources().getDrawable(R.drawable.help1));

            // linerMainBar and linerSearchBar take turns: startSearchInVoice shows the search bar
            // and BTNSearchBack brings the main bar back.
            linerMainBar = (LinearLayout) findViewById(R.id.NaviLinerMain_messages);
            linerSearchBar = (LinearLayout) findViewById(R.id.NaviLinerSearchBar_messages);
            ImageButton BTNSearchBack = (ImageButton) findViewById(R.id.NaviSearchBarBackto);
            ImageView closeText = (ImageView) findViewById(R.id.NaviSearchBarClose);
            textSearch = (EditText) findViewById(R.id.NaviSearchBartxtSearch1);
            textSearch.setHint("Search in Audio file");
            // The clear icon starts hidden and only appears once the search box holds text.
            closeText.setVisibility(View.GONE);
            BTNMenuBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            BTNMenuSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearchInVoice();
                }
            });

            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVideoHelper showHelper = new showVideoHelper(VoiceMessages.this);
                    showHelper.showDemo("voiceMessage", BTNMenuSelectd);
                }
            });

            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textSearch.setText("");
                }
            });

            textSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The icon follows the raw length, so a single space is enough to show it.
                    if (s.length() > 0)
                        closeText.setVisibility(View.VISIBLE);
                    else
                        closeText.setVisibility(View.GONE);
                    // Searching starts at three characters of raw text: "ab" runs nothing, while
                    // "ab " is trimmed and searches name and comment with LIKE '%ab%'.
                    if (s.length() > 2) {
                        String sqlLocalQurey = "select * from audiomessages where flag = '1' and (name like '%" + escapeSql(textSearch.getText().toString().trim()) + "%' or comment like '%" + escapeSql(textSearch.getText().toString().trim()) + "%')";
                        GetMainMessages(sqlLocalQurey);
                    }

                }
            });

            textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action queries at any length; an empty box matches
                    // every flag '1' row whose name or comment is not null. The keyboard is then
                    // hidden.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String sqlLocalQurey = "select * from audiomessages where flag = '1' and (name like '%" + escapeSql(textSearch.getText().toString().trim()) + "%' or comment like '%" + escapeSql(textSearch.getText().toString().trim()) + "%')";
                        GetMainMessages(sqlLocalQurey);
                        hideKeyboard(v);
                        return true;
                    }
                    return false;
                }
            });

            BTNSearchBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores both the main bar and the main pane, leaving the search text and
                    // results in place for the next search.
                    linerMainBar.setVisibility(View.VISIBLE);
                    linerSearchBar.setVisibility(View.GONE);
                    linerMain.setVisibility(View.VISIBLE);
                    linerSearch.setVisibility(View.GONE);
                    hideKeyboard(view);
                }
            });

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), ex.getMessage() + " _1017");

        }
    }

    /**
     * Only swaps the top bars and raises the keyboard; the content panes change when
     * GetMainMessages runs.
     */
    void startSearchInVoice() {
        linerMainBar.setVisibility(View.GONE);
        linerSearchBar.setVisibility(View.VISIBLE);
        textSearch.requestFocus();
        showKeyboard(this);
    }

    /**
     * Takes a complete SELECT over audiomessages and expects at least eight columns in the order
     * id, id_g, id_s, name, url, comment, then two integer columns used as state and duration.
     */
    public void GetMainMessages(String sqlQuerey) {
        try {
            // Switches to the search pane before querying, so spinner filters and text searches
            // both show their results there.
            linerSearch.setVisibility(View.VISIBLE);
            linerMain.setVisibility(View.GONE);
            ArrayList<row_voicemessage> data = new ArrayList<>();
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            Cursor cursor = dbHelper.queraydata(sqlQuerey);
            // The count line reads for example "3 items found " for three rows, or "Nothing
            // found..." for none.
            if (cursor.getCount() == 0) {
                txtCountFound.setText("Nothing found...");
            } else {
                txtCountFound.setText(cursor.getCount() + " items found ");
            }
            while (cursor.moveToNext()) {
                row_voicemessage voiceMessage = new row_voicemessage();
                voiceMessage.setId(Integer.parseInt(cursor.getString(0)));
                voiceMessage.setId_g(Integer.parseInt(cursor.getString(1)));
                voiceMessage.setId_s(Integer.parseInt(cursor.getString(2)));
                voiceMessage.setName(cursor.getString(3));
                voiceMessage.setUrl(cursor.getString(4));
                voiceMessage.setComment(cursor.getString(5));
                voiceMessage.setState(Integer.parseInt(cursor.getString(6)));
                voiceMessage.setDuration(Integer.parseInt(cursor.getString(7)));
                data.add(voiceMessage);
            }
            // The database is closed before the cursor; all rows are already copied into data.
            dbHelper.close();
            DataAdapter_audios adapter_audios = new DataAdapter_audios(VoiceMessages.this, data);
            // A new adapter replaces the previous results each time.
            recyclerViewSearch.setAdapter(adapter_audios);
            adapter_audios.notifyDataSetChanged();

            cursor.close();

        } catch (SQLException sqle) {
            Log.e("error", sqle.getMessage());
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), sqle.getMessage() + " _1018");
        }
    }

    /**
     * Asks the input method to toggle the keyboard in forced mode, so calling it while the
     * keyboard is up hides it; nothing happens for a null activity.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Uses the given view's window token, so any view in this window can be passed.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requests, with request code 100, whichever of the two storage permissions are not yet
     * granted; returns true only when both already are, and the user's answer arrives later,
     * outside this method.
     */
    private boolean checkPermissions() {
        boolean permissionAccepted = true;

        int[] internalCode = new int[]{100};
        String[] permissionTypes = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (int i = 0; i < permissionTypes.length; i++) {
            int result = ContextCompat.checkSelfPermission(this, permissionTypes[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permissionTypes[i]);
                permissionAccepted = false;
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), internalCode[0]);
            permissionAccepted = false;
        }
        return permissionAccepted;
    }

    /**
     * Runs testSqlQuery and executes sqlLocalQurey only when that check returns no rows, which
     * makes each insert depend on its id being absent; an empty sqlLocalQurey only runs the check.
     */
    void uploadDataToLocal(String sqlLocalQurey, String testSqlQuery) {
        try {
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            Cursor cursor = dbHelper.queraydata(testSqlQuery);
            if (!sqlLocalQurey.equals("")) {
                if (cursor.getCount() == 0) {
                    dbHelper.exqutdatabase(sqlLocalQurey);
                }
            }
            dbHelper.close();
            cursor.close();
        } catch (Exception ex) {
            Log.e("Error db", ex.getMessage());
            ReportError err = new ReportError(context);
            err.sendError(ex.getMessage() + "_20212");
        }
    }
}
