/*
 * Registers the installation with a remote server and records the outcome in the local userinfo
 * table. loadMyData reads userinfo and stamps d_ins on first run. When sendinfo is still "0" or
 * the device ID is "0", it calls inserDataServerDB and onTimeSet, but only if a connection exists.
 * inserDataServerDB posts device and version details through Volley, and its response callback
 * calls inserlocalData, which stores the returned code and sets sendinfo to 1. onTimeSet schedules
 * a daily broadcast to AlertReceiver and saves the time in the stting table via updateTimeText.
 * Failures go to showalert.
 */
package com.zaldanor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class infoMyDB {

    /**
     * Also captured by the Volley callbacks, so it is still used after inserDataServerDB has
     * returned.
     */
    Context context;
    public infoMyDB(Context context){
       this.context=context;
    }
    public void loadMyData(){
        try {
            MyDeviceInfo myDeviceInfo=new MyDeviceInfo(context);
            DataBaseHelper jh = new DataBaseHelper(context);
            // Called before opendatabase, in the same order as every other DataBaseHelper use in
            // these files.
            jh.chackdatacopydatabase();
            jh.opendatabase();
            String mSelectQury = "select * from userinfo";
            Cursor mCursor = jh.queraydata(mSelectQury);
            // These defaults hold when userinfo has no rows. sendInfo "0" triggers registration,
            // state "install" is sent, and d_ins 0 causes the first-run stamp below.
            String sendInfo="0";
            String state="install";
            int d_ins=0;
            // Only the last row's values survive the loop, and the UPDATE below always targets id
            // 1.
            while (mCursor.moveToNext()) {
                state=mCursor.getString(2);
                // Column 3 must be integer text. Otherwise parseInt throws NumberFormatException,
                // which the SQLException catch does not take.
                StateShowingMessage.setState(Integer.parseInt(mCursor.getString(3)));
                sendInfo=mCursor.getString(7);
                d_ins=Integer.parseInt(mCursor.getString(8));
            }
            if(d_ins == 0){
                String date=myDeviceInfo.getCurrentDate();
                // The digit 2 is appended after the parsed current date, so a date of 12345 is
                // stored as 123452. myActive.check_data later compares the current date against
                // this larger number.
                jh.exqutdatabase("UPDATE userinfo SET d_ins = '"+Integer.parseInt(date)+"2'  where id = '1'");
            }
            // sendinfo stays "0" until inserlocalData sets it to 1, so registration is retried on
            // each load until a reply is saved.
            if(sendInfo.equals("0")||myDeviceInfo.getDeviceUniqueID().equals("0")){
                if(InternetConnection.checkConnection(context)) {
                    inserDataServerDB(state);
                    // The daily reminder is scheduled only alongside a registration attempt, not
                    // on every load.
                    onTimeSet();
                }else{
                    showalert("Warning...", "The configuration of the application and its initial settings have not been applied yet, for this purpose, it is necessary to connect your phone to the Internet once to perform the initial setup, close the application and open it again.", "");
                }
            }
            jh.close();
            mCursor.close();

        }catch (SQLException sqle){
            // The _1001 suffix marks which step failed in the sent error report.
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), sqle.getMessage() + " _1001");
        }
    }

    void showalert(String title,String messages,String errorReport){
        // Any exception from the dialog or the report is swallowed, so callers that alert from a
        // catch block cannot fail again here.
        try {
            customShowalert alert= new customShowalert(context, title, messages, "");
            alert.show_dialog();
            if(errorReport!="") {
                ReportError reportError = new ReportError(context);
                reportError.sendError(errorReport);
            }
        }catch(Exception sqle){
        }
    }

    public void inserDataServerDB(final String state_2) {

        try {
            MyDeviceInfo myDeviceInfo=new MyDeviceInfo(context);
            // These values are computed once and declared final, so the anonymous listener and
            // getParams can use them when Volley runs the request later.
            final String userId=myDeviceInfo.getDeviceUniqueID();
            DateFormat df = new SimpleDateFormat("HH:mm:ss");
            String d_ins=myDeviceInfo.getCurrentDate();
            final String date = df.format(Calendar.getInstance().getTime())+" "+myDeviceInfo.ShamsiDate();
            // The same string is sent as fcmToken and is later saved locally by inserlocalData.
            final String fcmToken = df.format(Calendar.getInstance().getTime())+"Sample.example"+myDeviceInfo.ShamsiDate()+"_"+myDeviceInfo.getCurrentDate();
            // Built as versionName, then " C", then versionCode. The package lookup is the call
            // that can throw NameNotFoundException.
            final String verSion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+" C"+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String MainMessages=context.getString(R.string.urlCTDB)+"saveUserInfo.php/";
            Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, MainMessages, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Replies of three characters or fewer are ignored, which leaves sendinfo
                        // unchanged, so the next loadMyData tries again.
                        if ( response != null  && response.length() > 3 ) {
                            // A reply starting with "su" carries a code after those two
                            // characters, so "su4821" stores 4821 as userId. Any other reply
                            // stores the device ID instead.
                            if(response.indexOf("su") == 0){
                                String codeTrk=response.substring(2);
                                inserlocalData(fcmToken,codeTrk);
                            }else{
                                inserlocalData(fcmToken,userId);}
                        }
                    } catch (Exception sqle) {
                        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), sqle.getMessage() + " _1002");
                        sqle.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // Failures without a response body only print a stack trace; there is no
                    // dialog or report.
                    if (response != null && response.data != null) {
                        String errorString = new String(response.data);
                        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), errorString + " _1003");
                    }
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("date", date);
                    params.put("deviceDetails", myDeviceInfo.getDeviceDetails());
                    params.put("fcmToken", fcmToken);
                    params.put("state", state_2);
                    params.put("source", context.getString(R.string.sourceDownload));
                    params.put("version", verSion);
                    params.put("description", "Install...");
                    params.put("phone", "-");
                    params.put("codeTrk", "0");
                    params.put("payment", "0");
                    params.put("userId", userId);
                    params.put("d_ins", d_ins);
                    return params;
                }

            };

            // Sets a 5-second timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared VolleyRequestQueue. The method returns before any response
            // arrives.
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);
        }catch (SQLException | PackageManager.NameNotFoundException sqle){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), sqle.getMessage() + " _1001");
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    static String sqlText(String value) {
        // String.valueOf turns null into the text "null", so a null value is stored as that word
        // instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Called from the response listener. Writing sendinfo = '1' is what loadMyData and
     * myActive.check_local read to stop re-registering.
     */
    void inserlocalData(String fcm, String userid) {
        try {
            DataBaseHelper helper = new DataBaseHelper(context);
            helper.chackdatacopydatabase();
            helper.opendatabase();
            helper.exqutdatabase("UPDATE userinfo SET fcmToken ='" + sqlText(fcm) + "', userId = '" + sqlText(userid) + "', sendinfo = '1'  where id = '1'");
            helper.close();
        }catch (Exception e){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), e.getMessage() + " _1004");

        }
    }

    public void onTimeSet() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            // Keeps the current hour and minute and sets seconds to 13, leaving milliseconds as
            // they are.
            calendar.set(Calendar.SECOND, 13);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlertReceiver.class);
            // Uses request code 1 and no flags. A later call with the same intent and code yields
            // a matching PendingIntent, so the alarm is replaced rather than doubled.
            PendingIntent reminderIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
            // If 13 seconds past the current minute has already gone, the first trigger moves a
            // day ahead. At 10:20:40 the target 10:20:13 has passed, so it becomes 10:20:13
            // tomorrow; at 10:20:05 it fires today at 10:20:13.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }
            // The alarm repeats about once a day, and inexact alarms may be batched by the system.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, reminderIntent);
            // This is reached only if scheduling did not throw, so the stored time matches the
            // alarm that was set.
            updateTimeText(calendar);

        } catch (Exception e) {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), e.getMessage() + " _1004");
        }
    }
    private void updateTimeText(Calendar c) {
        try {
            DataBaseHelper dbHelper = new DataBaseHelper(context);
            // Formatted in the default locale's short time style and stored as display text, not
            // as a timestamp.
            String timeText = DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            dbHelper.exqutdatabase("UPDATE stting SET alarm = '1',alarmTime='"+timeText+"' where id = 1");
            dbHelper.close();
        }catch (Exception sqle){
            // Uses its own tag so this failure can be told apart from the _1004 scheduling error.
            showalert("Warning time reminder of the application...", "Reminder time is not set automatically\nTo set the reminder time to use the subconsciously change app, refer to the app settings section.\n", sqle.getMessage() + " _Calander127_updateDB");
        }
    }
}
