/*
 * Runs the home screen: it switches a foreground service on and off, opens the message, voice and
 * image screens, and fills a card list with advice, notification, unread-message, expiry and
 * activation rows. Every card is appended to the shared data_mainjob list, and loadDataMainJob
 * then rebuilds the adapter from the whole list, so cards from database reads and from Volley
 * callbacks pile up in arrival order. check_localDatabase decides activation from the userinfo
 * table; when online, check_server first rewrites that row from the server and then calls it.
 * dbHelper must exist before init_recyclview runs, since every database step opens and closes it.
 */
package com.zaldanor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the navigation listener itself, so the drawer built in setMenuNavigation forwards
 * tapped item ids to the DrawerNavigationMenu held in menu.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Being static, the label is shared by every instance and is reassigned to the newest
     * instance's view on each onCreate.
     */
    public static TextView txtStartEnd;
    myActive active1;
    infoMyDB myDBInfo;
    DataBaseHelper dbHelper;
    RecyclerView recyclerView_advice;
    DrawerNavigationMenu menu;
    LinearLayout linearLayout_advice;
    /**
     * Holds the card rows shown in the advice recycler. Several methods append to it,
     * onActivityResult removes one row, and nothing here ever clears it, so a card added twice is
     * shown twice.
     */
    public ArrayList<row_mainjob> data_mainjob = new ArrayList<row_mainjob>();


    @Override
    protected void onDestroy() {

        myDBInfo = null;
        dbHelper = null;

        // Setting the adapter to null detaches the card rows from the recycler before the activity
        // goes. The cache cleared next belongs to the queue that all three requests in this class
        // are added to.
        recyclerView_advice.setAdapter(null);
        RequestQueue queue = VolleyRequestQueue.getInstance().getRequestQueue(this);
        queue.getCache().clear();
        super.onDestroy();
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Everything below runs in one try, so an exception that a called method does not catch
        // itself skips all later steps and shows the dialog tagged _1.
        try {

            // checkPermissions starts its own thread and returns at once, so the rest of onCreate
            // continues without waiting for the user's answer.
            Utils.startPowerSaverIntent(this);
            checkPermissions();



            // The label must be found before changeStateButton runs below, because that method
            // writes the label's text and icon.
            txtStartEnd = (TextView) findViewById(R.id.MainactivityBTNStartEnd);
            active1 = new myActive(MainActivity.this);
            myDBInfo = new infoMyDB(this);
            // loadMyData runs once here and runs again in check_server after the userinfo row has
            // been rewritten.
            myDBInfo.loadMyData();

            dbHelper = new DataBaseHelper(MainActivity.this);

            //  ********************* Navigation menu **************************
            setMenuNavigation();

            //  ********************* btn action **************************
            MainbtnClicks();

            //  ********************* load layout **************************
            if (StateShowingMessage.getState() == 1) {
                // When the shared state is already 1, the full start path runs again. It re-checks
                // activation, restarts the service and puts the button into its on look.
                changeStateButton(true);
            }


            txtStartEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle reads the shared state, not the label text: state 0 starts the
                    // service and any other value stops it.
                    if (StateShowingMessage.getState() == 0) {
                        changeStateButton(true);
                    } else {
                        changeStateButton(false);
                    }

                }
            });


            // Needs dbHelper, created above, because it opens the database for the advice count
            // and again for the notification count.
            init_recyclview();

            //  remove screen on since app open
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //  Check applications update
            checkUptoDate checkapate_app = new checkUptoDate(this);
            checkapate_app.checkUpdate();

            // downloadMyoladSubliminal writes Yes under LoadOldSubliminal as soon as the server
            // list has been parsed, so later starts do not ask for the restore again.
            String LoadOldSubliminal = Keystore.getInstance(MainActivity.this).get("LoadOldSubliminal");
            if (LoadOldSubliminal == null || !LoadOldSubliminal.equals("Yes") && InternetConnection.checkConnection(this)) {
                downloadMyoladSubliminal();// restore the user's earlier subliminals from the server list
            }


        } catch (Exception e) {

            // The suffix _1, like _2 to _12 elsewhere in this class, is appended to the text
            // passed to showalert and so marks which step failed in the sent report.
            Log.e("Error ma", e.getMessage());
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _1");

        }
    }

    /**
     * Shows a customShowalert dialog with the title and message, then passes the error text (an
     * exception message plus a step suffix) to ReportError.sendError.
     */
    public void showalert(String title, String msg, String error) {
        //show dialog message erro
        customShowalert global_showaletr = new customShowalert(this,
                title,
                msg,
                "");
        global_showaletr.show_dialog();
        if (error != "") {
            ReportError reportErrorDB = new ReportError(this);
            reportErrorDB.sendError(error);
        }
    }

    //  ********************* Navigation menu **************************
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer menu acts on the item id; the boolean returned comes from the superclass's
        // options-menu handler.
        menu.onclickMenuItem(menuItem.getItemId());
        return super.onOptionsItemSelected(menuItem);
    }

    void setMenuNavigation() {
        try {
            // The activity is registered as the item listener before the DrawerNavigationMenu is
            // built. onNavigationItemSelected relies on menu being set, which only happens when
            // this block succeeds.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.MainActivtyDrawerLayout1);
            NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_main);
            navigationView.setNavigationItemSelectedListener(this);
            menu = new DrawerNavigationMenu(this, drawerLayout, navigationView);
            menu.setMenuNavigation();
        } catch (Exception e) {
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _2");
        }

    }

    //  ********************* btn action **************************
    void MainbtnClicks() {
        // Wires the three shortcut labels to their screens. Only MessagesActivity receives extras,
        // a Flag of 0; the voice and image screens are started with none.
        try {
            TextView nbMessages = (TextView) findViewById(R.id.Mainactivity_btntext);
            TextView nbVocie = (TextView) findViewById(R.id.Mainactivity_btnvoice);
            TextView nbImage = (TextView) findViewById(R.id.Mainactivity_btnimage);

            nbMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intMessages = new Intent(MainActivity.this, MessagesActivity.class);
                    //Bundle data FLAG
                    Bundle bundle = new Bundle();
                    bundle.putInt("Flag", 0);
                    intMessages.putExtras(bundle);
                    startActivity(intMessages);
                }
            });

            nbVocie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intVoice = new Intent(MainActivity.this, VoiceMessages.class);
                    startActivity(intVoice);
                }
            });

            nbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intImage = new Intent(MainActivity.this, ImagesMessages.class);
                    startActivity(intImage);
                }
            });
        } catch (Exception e) {

            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _3");
        }

    }


    //  *************************** Change button service ************************
    void changeStateButton(boolean myState) {
        // Passing false stops the service and sets the shared state to 0. Passing true re-runs the
        // local activation check and starts the service only if myLocalData reports 1. On either
        // path an inactive user is sent to paymentActivation with request code 1000, and
        // onActivityResult uses that result to drop a card.
        try {
            Drawable drawable;
            Intent serviceIntent = new Intent(MainActivity.this, ForegroundServiceShow.class);
            if (!myState) {
                StateShowingMessage.setState(0);
                // stopService has no effect when the service is not running. The label then shows
                // Start if the app is active; otherwise it shows the purchase text and opens the
                // payment screen.
                stopService(serviceIntent);

                if (myLocalData.getIsActive() == 1) {
                    txtStartEnd.setText("Start");
                } else {
                    txtStartEnd.setText("Purchase and activation");
                    Intent insertActive = new Intent(MainActivity.this, paymentActivation.class);
                    startActivityForResult(insertActive, 1000);
                }
                drawable = getResources().getDrawable(R.drawable.intelligence_off);
                txtStartEnd.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);


            } else {
                // The local check runs first; the start below then depends only on
                // myLocalData.getIsActive() returning 1.
                active1.check_local();
                if (myLocalData.getIsActive() == 1) {
                    StateShowingMessage.setState(1);
                    // From Android 8 (API 26) a service started this way must go through
                    // startForegroundService and then promote itself to the foreground promptly;
                    // older versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }

                    txtStartEnd.setText("Stop");
                    drawable = getResources().getDrawable(R.drawable.intelligence_on);
                    txtStartEnd.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                    AdaptrUpdateAdvice advice = new AdaptrUpdateAdvice(MainActivity.this);
                    String mytextUpdateAdvice = "UPDATE advice SET show = '1' where action = 'start'";
                    // The select picks the start rows still at show 0, which are the same rows the
                    // update flips to 1.
                    String mytextSelectIdAdvice = "select id from advice  where action ='start' and show ='0'";
                    advice.update_table(mytextUpdateAdvice, mytextSelectIdAdvice);
                } else {
                    txtStartEnd.setText("Purchase and activation");
                    Intent insertActive = new Intent(MainActivity.this, paymentActivation.class);
                    startActivityForResult(insertActive, 1000);
                }

            }


        } catch (Exception e) {

            Log.e("error5", e.getMessage());
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _4");
        }
    }

    //  *************************** Chaek permission ************************
    private boolean checkPermissions() {
        try {
            // The check runs on a new thread, so testing eleven permissions and possibly opening
            // the battery settings screen do not hold up onCreate.
            Thread permissionThread = new Thread() {
                public void run() {
                    try {
                        String[] listPermission = {
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.FOREGROUND_SERVICE,
                                Manifest.permission.VIBRATE,
                                Manifest.permission.GET_TASKS,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        };
                        List<String> listPermissionNeeded = new ArrayList<>();

                        for (String per : listPermission) {
                            // Normal-level permissions such as INTERNET are granted at install, so
                            // this list mostly collects runtime ones such as READ_PHONE_STATE and
                            // the two storage permissions.
                            if (ContextCompat.checkSelfPermission(MainActivity.this, per) != PackageManager.PERMISSION_GRANTED) {
                                listPermissionNeeded.add(per);
                            }
                        }

                        if (!listPermissionNeeded.isEmpty()) {
                            // Request code 100 marks this request, and only the missing
                            // permissions are asked for. The battery screen below is reached only
                            // on a run where nothing is missing.
                            ActivityCompat.requestPermissions(MainActivity.this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), 100);

                        } else {

                            PowerManager pwm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                            // isIgnoringBatteryOptimizations exists from API 23, hence the version
                            // check. If the package is not yet exempt, the system request screen
                            // for this package is opened.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 23 Marshmallow

                                Intent intent = new Intent();

                                if (!pwm.isIgnoringBatteryOptimizations("com.zaldanor")) {
                                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + "com.zaldanor"));
                                    MainActivity.this.startActivity(intent);
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("Error", ex.getMessage());
                    }
                }
            };

            permissionThread.start();
        } catch (Exception e) {
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _5");

        }

        // Always returns true, because the actual check finishes later on its own thread.
        return true;
    }

    //  *************************** Initialtion Recyclview adive and job ************************
    void init_recyclview() {

        try {

            linearLayout_advice = (LinearLayout) findViewById(R.id.MainActivtyLinearAdvices);
            recyclerView_advice = (RecyclerView) findViewById(R.id.MainactivityRecyclerview1);
            // Fixed size lets the recycler skip measuring itself again when items change.
            recyclerView_advice.setHasFixedSize(true);

            // A one-column grid gives a plain vertical list. The decoration adds spacing of
            // dpToPx(4), which is 8 px at density 2.
            GridLayoutManager glm = new GridLayoutManager(MainActivity.this, 1);
            recyclerView_advice.setLayoutManager(glm);
            // SampleRecycler serves as the adapter until the first card arrives; loadDataMainJob
            // then swaps in DataAdapter_mainjob.
            SampleRecycler sampleAdapter = new SampleRecycler();
            sampleAdapter.notifyDataSetChanged();
            recyclerView_advice.setAdapter(sampleAdapter);
            GridSpacingItemDecoration gridgap = new GridSpacingItemDecoration(1, dpToPx(4), true);
            recyclerView_advice.addItemDecoration(gridgap);

            // Every database use in this class follows the same order: chackdatacopydatabase,
            // opendatabase, query, close.
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();

            String queryNotification = "select id from advice where show='0'";
            Cursor cursorNotification = dbHelper.queraydata(queryNotification);
            // Each advice row at show 0 counts once. Three such rows give a single card whose text
            // includes the number 3.
            int nbNotifData = cursorNotification.getCount();
            if (nbNotifData > 0) {

                row_mainjob rowAdvice = new row_mainjob();
                rowAdvice.setAction("advice");
                rowAdvice.setDescription("Follow the recommended tips for the application to be effective and for useful and standard use " +
                        "You " + cursorNotification.getCount() + " have unread tips and warnings");
                rowAdvice.setPriority(3);
                rowAdvice.setTxtbuton(getString(R.string.recomend_title));
                data_mainjob.add(rowAdvice);

                loadDataMainJob();
            }
            dbHelper.close();
            cursorNotification.close();


            // When online, check_server fetches activation data and calls check_localDatabase from
            // its callback; when offline, the local table alone decides.
            if (InternetConnection.checkConnection(MainActivity.this)) {
                check_server();
            } else {
                check_localDatabase();
            }
            // Both counters run whatever the connection state; get_counterMessage returns at once
            // when offline.
            get_counterMessage();
            get_counterNotification();
        } catch (Exception e) {

            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _6");
        }

    }

    //  *************************** Couter of new notification ************************
    void get_counterNotification() {
        try {


            // Counts rows whose column at index 3 equals 0. Rows holding 0, 1 and 0 there give 2,
            // and the drawer badge shows 2. An empty table still adds a card and sets the badge to
            // 1.
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String mytextJob = "select * from notification";
            Cursor cursorMessage = dbHelper.queraydata(mytextJob);
            if (cursorMessage.getCount() == 0) {

                row_mainjob rowMessage = new row_mainjob();
                rowMessage.setAction("notification");
                rowMessage.setDescription(" You have unread notifications Click to view notifications ");
                rowMessage.setPriority(2);
                rowMessage.setTxtbuton(getString(R.string.recomend_title));
                data_mainjob.add(rowMessage);

                loadDataMainJob();

                // The badge is made visible only when a card is added; otherwise its visibility is
                // left as it was.
                TextView counterTextView = (TextView) findViewById(R.id.NaviTXTIndexNotification);
                counterTextView.setVisibility(View.VISIBLE);
                counterTextView.setText("1");

            } else {
                int counterMessage = 0;
                while (cursorMessage.moveToNext()) {
                    if (cursorMessage.getString(3).equals("0")) {

                        counterMessage++;
                    }
                }
                if (counterMessage > 0) {
                    row_mainjob rowMessage = new row_mainjob();
                    rowMessage.setAction("notification");
                    rowMessage.setDescription(" You " + counterMessage + " have unread notifications Click to view notifications ");
                    rowMessage.setPriority(2);
                    rowMessage.setTxtbuton(getString(R.string.recomend_title));
                    data_mainjob.add(rowMessage);

                    loadDataMainJob();

                    TextView counterTextView = (TextView) findViewById(R.id.NaviTXTIndexNotification);
                    counterTextView.setVisibility(View.VISIBLE);
                    counterTextView.setText(counterMessage + "");
                }
            }
            dbHelper.close();
            cursorMessage.close();
        } catch (Exception exception) {

            // Failures are only logged, so an error here leaves the list with no notification card
            // and the badge untouched.
            Log.e("Errrrrrrr1", exception.getMessage());
        }
    }

    //  *************************** Couter of new message ************************
    public void get_counterMessage() {
        // Does nothing when offline. When online, it posts the device id as userId and adds one
        // card if the my_info array is not empty; the card text starts with the array length, for
        // example 2 for two entries.
        if (InternetConnection.checkConnection(MainActivity.this)) {
            try {
                MyDeviceInfo deviceInfo = new MyDeviceInfo(MainActivity.this);
                // Each endpoint in this class is the urlCTDB string resource with a script name
                // appended.
                String url = getString(R.string.urlCTDB) + "getMyUnreadMessages.php/";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject json;
                            json = new JSONObject(response.toString());
                            JSONArray jsonArray = json.getJSONArray("my_info");

                            if (jsonArray.length() > 0) {

                                row_mainjob rowMessage = new row_mainjob();
                                rowMessage.setAction("message");
                                rowMessage.setDescription(jsonArray.length() + " You have unread messages. These messages may be the answer to your payment tracking and questions. See Payment Tracking section. ");
                                rowMessage.setPriority(3);
                                rowMessage.setTxtbuton("My messages");
                                data_mainjob.add(rowMessage);

                                loadDataMainJob();
                            }


                        } catch (JSONException e) {
                            showalert(
                                    getString(R.string.title_execution1),
                                    getString(R.string.Messages_execution1),
                                    e.getMessage() + " _7");
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only errors that carry a response body are reported, tagged _10101.
                        // Volley timeouts and connection failures have no networkResponse, so they
                        // pass without a report.
                        com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonerror = new String(networkResponse.data);
                            ReportError reportErrorDB = new ReportError(MainActivity.this);
                            reportErrorDB.sendError(jsonerror + " _10101");
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", deviceInfo.getDeviceUniqueID());
                        return params;
                    }
                };
                // Each attempt gets a 15-second timeout, with Volley's default retry count and
                // backoff multiplier; all three requests here use the same policy.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue = VolleyRequestQueue.getInstance().getRequestQueue(MainActivity.this);
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                ReportError reportErrorDB = new ReportError(MainActivity.this);
                reportErrorDB.sendError(e.getMessage() + " _1010");
            }
        }
    }

    /**
     * Builds a fresh DataAdapter_mainjob over the whole data_mainjob list on every call instead of
     * notifying the old adapter. The advice layout is hidden when the adapter reports zero items
     * and shown otherwise.
     */
    public void loadDataMainJob() {
        try {
            DataAdapter_mainjob adapter = new DataAdapter_mainjob(MainActivity.this, data_mainjob);
            adapter.notifyDataSetChanged();
            recyclerView_advice.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                linearLayout_advice.setVisibility(View.GONE);
            } else {
                linearLayout_advice.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    e.getMessage() + " _8");
        }
    }

    /**
     * applyDimension multiplies dp by the display density and rounding gives whole pixels; 4 dp at
     * density 2.625 is 10.5, which rounds to 11.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    //  *************************** Check user information from Local data base ************************
    void check_localDatabase() {

        // Decides activation from userinfo and adds the matching cards. A date check and a
        // tracking/payment check can each set validApp. If neither holds, myLocalData becomes -1,
        // the service state 0, advice row 1 goes back to show 0, and an activation card is added.
        try {

            Boolean validApp = false;
            boolean showActiveMessage = false;
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String tracking = "";
            String showActive = "";
            String productName = "";
            String payment = "";
            String mytext = "select * from userinfo";
            Cursor cursor = dbHelper.queraydata(mytext);
            // With several rows, the last row's values win. With no rows the strings stay empty,
            // and the parseInt calls below throw a NumberFormatException, which the SQLException
            // catch here does not take.
            while (cursor.moveToNext()) {

                tracking = cursor.getString(5);
                showActive = cursor.getString(8);
                productName = cursor.getString(2);
                payment = cursor.getString(6);


            }
            dbHelper.close();
            cursor.close();
            //Check ending Message application  and active it  and update advice
            MyDeviceInfo deviceInfo = new MyDeviceInfo(MainActivity.this);
            // The current date and showActive are compared as ints, so both must be digit strings
            // in the same format. A current value of 15 against showActive 20 marks the app
            // active; 20 against 20 does not.
            int serverMessagesDate = Integer.parseInt(deviceInfo.getCurrentDate());
            if (serverMessagesDate < Integer.parseInt(showActive)) {
                validApp = true;
                myLocalData.setIsActive(1);
            }
            //Check Tracking code and payment and  update advice
            if (tracking.length() > 3 && productName.equals("active") && Integer.parseInt(payment) >= 100) {
                validApp = true;
                // hide alert pay
                AdaptrUpdateAdvice adviceUpdate = new AdaptrUpdateAdvice(MainActivity.this);
                String mystringUpdateadvice = "UPDATE advice SET show = '1' where action = 'pay'";
                String mystringSelect_Idadvice = "select id from advice  where action ='pay' and show ='0'";
                adviceUpdate.update_table(mystringUpdateadvice, mystringSelect_Idadvice);
            } else {
                showActiveMessage = true;
            }

            //  *************************** Check permission ************************
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                AdaptrUpdateAdvice advice = new AdaptrUpdateAdvice(MainActivity.this);
                String mytextUpdateAdvice = "UPDATE advice SET show = '0' where action = 'permision'";
                String mytextSelectIdAdvice = "select id from advice  where action ='permision' and show ='1'";
                advice.update_table(mytextUpdateAdvice, mytextSelectIdAdvice);
            }


            //  *************************** Check tset date ************************
            if (serverMessagesDate >= Integer.parseInt(showActive)) {
                if (validApp == false) {
                    validApp = false;
                    row_mainjob rowMessage = new row_mainjob();
                    rowMessage.setAction("message");
                    rowMessage.setDescription("The test period for using the application has expired. If you need more time to test, let us know so that this time can be extended for another two days. Otherwise, you must pay and activate the application.");
                    rowMessage.setPriority(3);
                    rowMessage.setTxtbuton("Request a test deadline");
                    data_mainjob.add(rowMessage);

                    loadDataMainJob();
                }
            }

            if (validApp == false) {
                // Cleared here so that the block below does not add a second, identical activation
                // card.
                showActiveMessage = false;
                // The -1 makes changeStateButton open the payment screen on the next start tap,
                // and the service state is reset to 0.
                myLocalData.setIsActive(-1);
                StateShowingMessage.setState(0);
                if (StateShowingMessage.getState() == 1) {
                    StateShowingMessage.setReloadService(1);
                }
                // show the activation advice again
                AdaptrUpdateAdvice adviceUpdate = new AdaptrUpdateAdvice(MainActivity.this);
                String mystringUpdateadvice = "UPDATE advice SET show = '0' where id = '1'";
                // This select finds row 1 only while its show is 1, which is exactly when the
                // update changes it.
                String mystringSelect_Idadvice = "select id from advice  where id ='1' and show ='1'";
                adviceUpdate.update_table(mystringUpdateadvice, mystringSelect_Idadvice);
                row_mainjob rowMessage = new row_mainjob();
                rowMessage.setAction("active");
                rowMessage.setDescription(getString(R.string.pay_message));
                rowMessage.setPriority(3);
                rowMessage.setTxtbuton(getString(R.string.pay_title));
                data_mainjob.add(rowMessage);

                loadDataMainJob();
            } else {
                // Either check on its own is enough, so a paid user stays active after the trial
                // value has passed.
                myLocalData.setIsActive(1);
            }
            // Can still be true here only when the date check passed and the paid check failed, so
            // a trial user also sees the activation card.
            if (showActiveMessage == true) {
                row_mainjob rowMessage = new row_mainjob();
                rowMessage.setAction("active");
                rowMessage.setDescription(getString(R.string.pay_message));
                rowMessage.setPriority(3);
                rowMessage.setTxtbuton(getString(R.string.pay_title));
                data_mainjob.add(rowMessage);

                loadDataMainJob();
            }
        } catch (SQLException ex) {
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    ex.getMessage() + " _9");
        }

    }

    /**
     * Posts the device id to getDataAc. A non-empty my_info copies its first object into userinfo
     * row 1 and reloads myDBInfo; an empty one stores deactive and sets the flag to -1. Every
     * outcome except an error with no response body ends in check_localDatabase.
     */
    void check_server() {

        try {
            MyDeviceInfo deviceInfo = new MyDeviceInfo(MainActivity.this);
            String url = getString(R.string.urlCTDB) + "getDataAc.php/";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json;
                        json = new JSONObject(response.toString());
                        JSONArray jsonArray = json.getJSONArray("my_info");
                        if (jsonArray.length() > 0) {
                            // Only the first my_info entry is used; any later entries are ignored.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String mydate = jsonObject.getString("d_ins").toString();
                            // An empty d_ins, or the value 2, is replaced with the device's
                            // current date before it is stored.
                            if (mydate.equals("") || mydate.equals("2") || mydate == null) {
                                mydate = deviceInfo.getCurrentDate();
                            }
                            dbHelper.chackdatacopydatabase();
                            dbHelper.opendatabase();

                            // quotes are doubled so server values stay inside their SQL literals
                            String mytext = "UPDATE userinfo SET "
                                    + " state = '" + jsonObject.getString("state").replace("'", "''") + "'"
                                    + ", codeTrk ='" + jsonObject.getString("codeTrk").replace("'", "''") + "'"
                                    + ", pyment = '" + jsonObject.getString("payment").replace("'", "''") + "'"
                                    + ", d_ins = '" + mydate.replace("'", "''") + "' where id = '1'";
                            dbHelper.exqutdatabase(mytext);
                            dbHelper.close();

                            myDBInfo.loadMyData();
                            check_localDatabase();
                        } else {

                            // With no server record, inserDataServerDB gets deactive and the flag
                            // becomes -1 before the local check rebuilds the cards.
                            myDBInfo.inserDataServerDB("deactive");
                            myLocalData.setIsActive(-1);
                            check_localDatabase();
                        }
                    } catch (JSONException e) {
                        check_localDatabase();
                        showalert(
                                getString(R.string.title_execution1),
                                getString(R.string.Messages_execution1),
                                e.getMessage() + " _12");
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        check_localDatabase();
                        showalert(
                                getString(R.string.title_execution1),
                                getString(R.string.Messages_execution1),
                                networkResponse + " _11");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", deviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = VolleyRequestQueue.getInstance().getRequestQueue(MainActivity.this);
            requestQueue.add(stringRequest);

        } catch (Exception ex) {
            check_localDatabase();
            showalert(
                    getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1),
                    ex.getMessage() + " _10");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results for request 1000 that carry data. On RESULT_OK, the first card
        // whose action equals the key extra is removed and the list is redrawn. A missing key
        // gives null, which matches no action. The break ends the loop after one removal, so later
        // cards with the same action remain.
        if (requestCode == 1000 && data != null) {
            String action = data.getStringExtra("key");
            if (resultCode == RESULT_OK) {
                for (int i = 0; i < data_mainjob.size(); i++) {

                    if (data_mainjob.get(i).getAction().equals(action)) {
                        data_mainjob.remove(i);
                        loadDataMainJob();
                        break;
                    }
                }

            }
        }
    }


    /**
     * Fetches the user's earlier subliminal list and records each entry whose audio file already
     * exists under zaldanor/audio/.file/ and is larger than 5 KB. The Yes flag is stored as soon
     * as my_info parses, before any file is checked, so an empty list or missing files still stop
     * later attempts.
     */
    private void downloadMyoladSubliminal() {
        try {
            String url = getString(R.string.urlCTDB) + "getListMySubliminalold.php/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject json;
                        json = new JSONObject(response.toString());
                        JSONArray jsonArray = json.getJSONArray("my_info");
                        Keystore.getInstance(MainActivity.this).put("LoadOldSubliminal", "Yes");
                        if (jsonArray.length() > 0) {
                            String filenmApth = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // From Android 10 (API 29), shared external storage is scoped, so
                                // the app-specific external directory is used there and the public
                                // directory on older versions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    filenmApth = MainActivity.this.getExternalFilesDir(Environment.getDataDirectory().toString()).toString();
                                } else {
                                    filenmApth = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                                }
                                String myfileurl = filenmApth + "/zaldanor/audio/.file/" + jsonObject.getString("url").toString();
                                File fileMe = new File(myfileurl);
                                long fileSize = fileMe.length();
                                // Integer division by 1024 rounds down: 6000 bytes gives 5 KB and
                                // is skipped, while 7168 bytes gives 7 and is saved. File.length
                                // returns 0 for a missing file.
                                int fileSizeKB = Integer.parseInt(String.valueOf(fileSize / 1024));
                                if (fileMe.exists() && fileSizeKB > 5) {
                                    SaveInfoToDB(jsonObject.getString("title").toString(), jsonObject.getString("url").toString());
                                }
                            }
                        }

                    } catch (JSONException e) {
                        ReportError reportErrorDB = new ReportError(MainActivity.this);
                        // Parse failures are only reported, with the 10003_ tag. If the failure
                        // happened inside the loop, the Yes flag is already stored.
                        reportErrorDB.sendError("10003_ " + e);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                    ReportError reportErrorDB = new ReportError(MainActivity.this);
                    reportErrorDB.sendError("10002_ " + networkResponse);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    MyDeviceInfo deviceInfo1 = new MyDeviceInfo(MainActivity.this);
                    params.put("userId", deviceInfo1.getDeviceUniqueID());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = VolleyRequestQueue.getInstance().getRequestQueue(MainActivity.this);
            requestQueue.add(stringRequest);
        } catch (Exception error) {
            ReportError reportErrorDB = new ReportError(MainActivity.this);
            reportErrorDB.sendError("1000_ " + error);
        }
    }

    /**
     * Skips an empty title. Otherwise it makes sure subgroup 1000 exists under group 11 and
     * inserts one audiomessages row with an empty comment. INSERT OR IGNORE leaves an existing
     * subgroup untouched, but the message insert has no such guard, so each call adds a row.
     */
    void SaveInfoToDB(String mytitle, String myURL1) {
        try {
            if (!mytitle.equals("")) {


                dbHelper.chackdatacopydatabase();
                dbHelper.opendatabase();
                // the voice library lists group 11's messages under their subgroup, so id_s 1000 needs one
                dbHelper.database.execSQL("INSERT OR IGNORE INTO audiosubgroups (id,id_g,name) VALUES(?,?,?)", new Object[]{1000, 11, "My earlier subliminals"});
                // quotes are doubled so the values stay inside their SQL literals
                String mytext = "INSERT INTO audiomessages (id_g,id_s,name,url,comment) VALUES("
                        + "'11','1000',"
                        + "'" + mytitle.replace("'", "''") + "',"
                        + "'" + myURL1.replace("'", "''") + "',"
                        + "'')";
                dbHelper.exqutdatabase(mytext);
                dbHelper.close();
            }
        } catch (Exception exception) {
            ReportError reportErrorDB = new ReportError(MainActivity.this);
            reportErrorDB.sendError("10001_ " + exception);
        }
    }
}
