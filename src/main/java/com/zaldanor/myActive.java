/*
 * Decides from local userinfo data, and then from the server, whether the app is active or paid,
 * and applies the result. check_local reads userinfo, retries registration when sendinfo is not 1,
 * runs check_data on the stored values and, when online, calls check_server. check_data sets
 * myLocalData's flag, toggles advice rows and raises the trial-expired notification. check_server
 * repeats check_data with the server's values and saves them through UpdateLocalDB, which reloads
 * via infoMyDB.loadMyData. stopStartService starts or stops ForegroundServiceShow according to
 * that flag.
 */
package com.zaldanor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class myActive {
    Context context;
    /**
     * Static, but every constructor resets it to false, so each new instance can post the expiry
     * notification once.
     */
    public static boolean show_not;
    public myActive(Context cx){
        context=cx;
        show_not=false;
    }

    void check_local() {
        try {
            DataBaseHelper jh = new DataBaseHelper(context);
            jh.chackdatacopydatabase();
            jh.opendatabase();
            String mSelectQury = "select * from userinfo";
            Cursor mCursor = jh.queraydata(mSelectQury);
            String codeTrk="";
            while (mCursor.moveToNext()) {
                // check_data runs once per row, but only the last row's codeTrk reaches
                // check_server.
                codeTrk=mCursor.getString(5);
                // Column 7 is sendinfo. Any value other than "1", including null, triggers another
                // registration upload.
                if(!"1".equals(mCursor.getString(7))){
                    infoMyDB db=new infoMyDB(context);
                    db.inserDataServerDB(mCursor.getString(2));
                }
                // Arguments are passed as d_ins (column 8), state (2), codeTrk (5), pyment (6) and
                // userId (4). A null in column 8 raises NullPointerException from toString.
                check_data(mCursor.getString(8).toString(),mCursor.getString(2),mCursor.getString(5),mCursor.getString(6),mCursor.getString(4));
            }
            // Offline, the server check is skipped and the local result from check_data stands.
            if(InternetConnection.checkConnection(context)) {
                check_server(codeTrk);
            }
            jh.close();
            mCursor.close();
        }catch (SQLException sqle){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), sqle.getMessage() + " _AC1001");
        }
    }
    /**
     * d_ins, pyment and the current date must be decimal integer text. Otherwise parseInt throws
     * NumberFormatException, which is outside the SQLException catch.
     */
    void check_data(String d_ins,String state,String codeTrk,String pyment,String userId){
        try {
            Boolean isActive = false;
            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(context);
            int currentDate = Integer.parseInt(myDeviceInfo.getCurrentDate());
            // The app counts as active while today is numerically below d_ins, for example 12345 <
            // 123452.
            if (currentDate < Integer.parseInt(d_ins)){
                myLocalData.setIsActive(1);
                isActive = true;
            }
            // Paid status needs all three conditions: codeTrk longer than 3 characters, state
            // exactly "active", and pyment of at least 100. Meeting them makes the app active
            // whatever the date; pyment 99 is not enough.
            if (codeTrk.length() > 3 && state.equals("active") && Integer.parseInt(pyment) >= 100) {
                isActive = true;
                AdaptrUpdateAdvice adapdr = new AdaptrUpdateAdvice(context);
                adapdr.update_table("UPDATE advice SET show = '1' where action = 'pay'", "select id from advice  where action ='pay' and show ='0'");
            }
            // This check is independent of activation. update_table always receives an UPDATE and
            // a SELECT on the same advice rows.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
                AdaptrUpdateAdvice adapdr = new AdaptrUpdateAdvice(context);

                adapdr.update_table("UPDATE advice SET show = '0' where action = 'permision'", "select id from advice  where action ='permision' and show ='1'");
            }
            // The expired branch needs the date to have reached d_ins and no paid status. A local
            // notification record is written on every pass, while the system notification depends
            // on show_not.
            if (currentDate >= Integer.parseInt(d_ins) && isActive ==  false) {
                isActive = false;
                NotificationCMG notCMG = new NotificationCMG(context);
                notCMG.insertIntoLocalDB("The free trial of the app has expired", "The time for free use of the application has expired. If you wish, proceed to purchase and activate it. If you have already paid the fee, ignore this message.", "0", "THAP", "");

                if (!show_not) {
                    show_not = true;
                    show_Notification shNo = new show_Notification(context, "The free trial of the app has expired", "The time for free use of the application has expired. If you wish, proceed to purchase and activate it. If you have already paid the fee, ignore this message.");
                    NotificationCompat.Builder nb = shNo.getChannelNotification();
                    // Uses notification id 1, so a repeat post replaces the earlier one instead of
                    // stacking.
                    shNo.getManager().notify(1, nb.build());
                    AdaptrUpdateAdvice adapdr = new AdaptrUpdateAdvice(context);

                    adapdr.update_table("UPDATE advice SET show = '0' where id = '2' ", "select id from advice  where id ='2' and show ='1'");
                }
            }

            // An inactive result sets the flag to -1 and the state to 0. An active result sets 1,
            // which stopStartService requires before it will start the service.
            if (isActive == false) {
                myLocalData.setIsActive(-1);
                StateShowingMessage.setState(0);
                if(StateShowingMessage.getState()==1){StateShowingMessage.setReloadService(1);}
                AdaptrUpdateAdvice adapdr = new AdaptrUpdateAdvice(context);
                adapdr.update_table("UPDATE advice SET show = '0' where id = '1'", "select id from advice  where id ='1' and show ='1'");
            }
            else{myLocalData.setIsActive(1);}

        }catch (SQLException sqle){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), sqle.getMessage() + " _AC1002");
        }
    }
    void check_server(final String codeTrk){
        try{
            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(context);
            // Posts codeTrk and the device ID. The reply must be JSON with a my_info array,
            // otherwise the JSONException alert runs.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getString(R.string.urlCTDB)+"getDataAc.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("my_info");
                        // Only the first element of my_info is used.
                        if (jsonArray.length()>0) {
                            JSONObject obj = jsonArray.getJSONObject(0);
                            String d_ins=obj.getString("d_ins").toString();
                            // An empty or "2" d_ins is replaced with today's date, so currentDate
                            // < d_ins fails and activation then depends only on payment.
                            if(d_ins.equals("")||d_ins.equals("2")||d_ins==null){d_ins=myDeviceInfo.getCurrentDate();}
                            check_data(d_ins,obj.getString("state").toString(),obj.getString("codeTrk").toString(),obj.getString("payment").toString(),obj.getString("userId").toString());
                            // check_data runs first with the server's values, then UpdateLocalDB
                            // stores them and reloads through loadMyData.
                            UpdateLocalDB(d_ins,obj.getString("state").toString(),obj.getString("codeTrk").toString(),obj.getString("payment").toString());

                        }
                        else{
                            // With an empty my_info array, the device re-registers with state
                            // "deactive", is marked inactive and the service is stopped.
                            infoMyDB db=new infoMyDB(context);
                            db.inserDataServerDB("deactive");
                            myLocalData.setIsActive(-1);
                            stopStartService(false);
                        }
                    } catch (JSONException e) {
                        showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), e.getMessage() + " _AC1003");
                        e.printStackTrace();

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // Failures without a response body are ignored silently, with not even a stack
                    // trace.
                    if (response != null && response.data != null) {
                        showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), error.getMessage()+ " _AC1009");
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params= new HashMap<>();
                    params.put("codeTrk",codeTrk);
                    params.put("userId",myDeviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            // Sets a 15-second timeout, three times that of the registration request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);

        }catch (Exception sqle){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), sqle.getMessage() + " _AC1004");
        }
    }
    /**
     * All four values are escaped with infoMyDB.sqlText before going into the UPDATE on row id 1.
     */
    void UpdateLocalDB(String d_ins,String state,String co,String pay){
        try {
            DataBaseHelper jh = new DataBaseHelper(context);
            jh.chackdatacopydatabase();
            jh.opendatabase();
            jh.exqutdatabase("UPDATE userinfo SET  state = '" + infoMyDB.sqlText(state) + "', codeTrk ='" + infoMyDB.sqlText(co) + "', pyment = '" + infoMyDB.sqlText(pay) + "', d_ins = '" + infoMyDB.sqlText(d_ins) + "' where id = '1'");
            jh.close();
            // loadMyData then re-reads userinfo, so StateShowingMessage and the registration check
            // reflect the values just written.
            infoMyDB db=new infoMyDB(context);
            db.loadMyData();
        }catch (Exception e){
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), e.getMessage() + " _AC1005");
        }
    }
    /**
     * Behaves the same as infoMyDB.showalert: the dialog first, then an optional report, with all
     * exceptions swallowed.
     */
    void showalert(String title, String messages, String errorReport) {
        try {
            customShowalert call = new customShowalert(context, title, messages, "");
            call.show_dialog();
            if (errorReport != "") {
                ReportError re = new ReportError(context);
                re.sendError(errorReport);
            }
        } catch (Exception sqle) {
        }
    }
    /**
     * start false always stops the service. start true starts it only when myLocalData reports 1,
     * and otherwise opens the payment screen.
     */
    void stopStartService(boolean start){
        try {
            Intent serviceIntent = new Intent(context, ForegroundServiceShow.class);
        if(start==false) {
            StateShowingMessage.setState(0);
            context.stopService(serviceIntent);
        }else{
            if(myLocalData.getIsActive()==1) {
                StateShowingMessage.setState(1);
                // From Android O on, a service started from the background must be started as a
                // foreground service.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                }else{
                    context.startService(serviceIntent);
                }
                // Writes straight to MainActivity's static txtStartEnd, so that view must already
                // be set, and as a view change this must run on the UI thread.
                MainActivity.txtStartEnd.setText("Stop");
                Drawable img = context.getResources().getDrawable( R.drawable.intelligence_on );
                MainActivity.txtStartEnd.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
                AdaptrUpdateAdvice adapdr = new AdaptrUpdateAdvice(context);
                adapdr.update_table("UPDATE advice SET show = '1' where action = 'start'", "select id from advice  where action ='start' and show ='0'");
            }else{
                MainActivity.txtStartEnd.setText("Purchase and activation");
                context.startActivity (new Intent(context, paymentActivation.class));

            }
        }
        }
        catch (Exception exDD){
            Log.e("error5",exDD.getMessage());
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), exDD.getMessage() + " _AC1006");
        }
    }
}
