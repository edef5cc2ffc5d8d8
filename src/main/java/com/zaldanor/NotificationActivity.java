/*
 * Shows the notifications kept in the local notification table, newest first, in a single-column
 * list. onCreate sets the app font, then init builds the list with a placeholder adapter and
 * starts a stepped loading animation, and the navigation buttons are wired. When a connection is
 * available, the device ID is posted to the server and each returned item is stored unless its
 * title and text already exist; the list is then reloaded from the database. Offline, or after any
 * server or parse error, the stored rows are shown directly. The local_data cursor is shared by
 * the loading, empty-check and teardown code, and onDestroy updates the notification advice flag
 * and cancels requests tagged with this activity.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity 
{
    RecyclerView recyclerView;
    ImageView imgLoading;

    Context context ;
    /**
     * Cursor of the most recent GetListNotification load; the server callback reads its count
     * afterwards, insertIntoLocalDB2 scans it, and onDestroy closes it.
     */
    Cursor local_data;
    //for update load data in scroll recycler view
    String localIsLoad = "";
    @Override
    public void onDestroy() {
        // Runs before the views are released, so the advice flag matches the unread rows present
        // when the screen closes.
        checkReadNotification();
        recyclerView.setAdapter(null);
        // An answer still on its way is dropped with its request, so no callback meets the
        // nulled views.
        VolleyRequestQueue.getInstance().getRequestQueue(this).cancelAll(this);
        imgLoading = null;
        // Stays null when no load has completed, for example when the request was cancelled before
        // it answered.
        if (local_data != null)
            local_data.close();
        local_data = null;
        super.onDestroy();
    }
    /**
     * Counts rows whose flag is '0'. With none, advice.show becomes '1' for the notification
     * action; with any, it becomes '0'. For example, 3 matching rows give '0'. Both the update and
     * a select of that advice row's id are handed to AdaptrUpdateAdvice.update_table.
     */
    void checkReadNotification()
    {
//        Update status advice notification advice_screen
        DataBaseHelper database = new DataBaseHelper(this);
        database.chackdatacopydatabase();
        database.opendatabase();
        Cursor data = database.queraydata("select * from notification  where flag ='0'");
        String query = "";
        if(data.getCount() == 0){
            query = "UPDATE advice SET show = '1' where action = 'notification'";

        }
        else {
            query = "UPDATE advice SET show = '0' where action = 'notification'";
        }
        new AdaptrUpdateAdvice(this).update_table(query ,"select id from advice  where action ='notification'" );
        database.close();
        data.close();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        try
        {
            // Fonts are swapped across the whole content view before init, so every view in the
            // layout receives the font named by fontName.
            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(),  getString(R.string.fontName));
            final ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
            fontChanger.replaceFonts(viewGroup);
            // init must come before either load path, because both use imgLoading and
            // recyclerView, which it sets, and the catch uses context, which it assigns.
            init();
            setMenuNavigation();
            // Online, the list is shown from the server callback after new items are stored;
            // offline it is read straight from the database.
            if(InternetConnection.checkConnection(this))
                GetNotificationFromServer();
            else
                GetListNotification();
            SettingBTNClick();
        }
        catch (Exception e)
        {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1));
        }
    }
    /**
     * Returns RESULT_OK with key "notification" to the launching activity, then finishes; used by
     * the back button in the navigation bar.
     */
    void finish_activity()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("key","notification");
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Sets the same result as finish_activity for the back key, but leaves closing the screen
        // to the default back handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key","notification");
            setResult(Activity.RESULT_OK,resultIntent);
        }

        return super.onKeyDown(keyCode, event);
    }
    void init()
    {
        try
        {
            context = this;
            imgLoading = findViewById(R.id.NotificationimgLoading1);

            recyclerView = findViewById(R.id.NotificationRecyclerview);
            recyclerView.setHasFixedSize(true);
            // A span count of 1 makes the grid a plain vertical list.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            // SampleRecycler is attached until GetListNotification replaces it with the real
            // adapter.
            SampleRecycler SRecycler = new SampleRecycler();
            recyclerView.setAdapter(SRecycler);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            recyclerView.addItemDecoration(itemDecoration);
            //annimate imageView loader
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
            mAnimation.setDuration(1200);
            // Snaps progress to 8 equal steps, so the loader moves in jumps: input 0.3 gives
            // floor(2.4)/8 = 0.25, and with 1200 ms each step lasts 150 ms.
            mAnimation.setInterpolator(new Interpolator()
            {
                private final int frameCount = 8;

                @Override
                public float getInterpolation(float input)
                {
                    return (float)Math.floor(input * frameCount) / frameCount;
                }
            });
            imgLoading.setVisibility(View.VISIBLE);
            imgLoading.startAnimation(mAnimation);
        }
        catch (Exception e)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
        }
    }
    /**
     * Converts dp to pixels with the display density and rounds; 4 dp at density 2.0 gives 8 px.
     */
    private int dpToPx(int dp)
    {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    void setMenuNavigation()
    {
        try
        {
            // find the button start
            ImageButton BTNBack = findViewById(R.id.NaviBTNBackto);
            // perform setOnClickListener event on first button
            BTNBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish_activity();
                }
            });
            // The selected slot shows the help icon and plays the "notification" demo anchored to
            // this button.
            final ImageButton BTNMenuSelectd = findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(context.getResources().getDrawable(R.drawable.help1));
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new showVideoHelper(context).showDemo("notification",BTNMenuSelectd);
                }
            });
            // The search slot is reused here as a shortcut to Advice_Activity.
            ImageButton BTNSearchMenu =findViewById(R.id.NaviBTNSearch);
            BTNSearchMenu.setVisibility( View.VISIBLE);
            BTNSearchMenu.setBackground(context.getResources().getDrawable(R.drawable.innovation));
            BTNSearchMenu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent i = new Intent(NotificationActivity.this, Advice_Activity.class);
                    startActivity(i);
                }
            });
        }
        catch(Exception ex)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
        }

    }
    /**
     * Reads every row ordered by id descending and maps columns 0 to 5 by position to id, title,
     * text, flag, status and url. Column 3 must hold an integer string because it is parsed. The
     * loader is hidden at the end.
     */
    public void GetListNotification()
    {
        try
        {
            ArrayList<row_notification> data = new ArrayList<>();
            DataBaseHelper your_dbHelper = new DataBaseHelper(context);
            your_dbHelper.chackdatacopydatabase();
            your_dbHelper.opendatabase();
            // Kept in the field rather than closed here, so the empty check in the server callback
            // can read its count.
            local_data = your_dbHelper.queraydata("select * from notification order by id desc");
            while (local_data.moveToNext())
            {


                row_notification row1 =new row_notification();

                row1.setId(local_data.getString(0));
                row1.setTitle(local_data.getString(1));
                row1.setText(local_data.getString(2));
                row1.setFlag(Integer.parseInt(local_data.getString(3)));
                row1.setStatus(local_data.getString(4));
                row1.setUrl(local_data.getString(5));
                data.add(row1);

            }
            your_dbHelper.close();
            localIsLoad ="end";
            DataAdapter_notification adapter = new DataAdapter_notification(context, data);
            // Replaces the placeholder adapter.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            imgLoading.clearAnimation();
            imgLoading.setVisibility(View.GONE);
        }
        catch (SQLException e)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));

        }
    }
    protected void GetNotificationFromServer()
    {
        try
        {

            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(context);
            // The request is a POST whose only parameter, fcmToken, carries the device unique ID
            // (see getParams below).
            String url = getString(R.string.urlCTDB) + "getListNotification.php/";
            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        // The body must be a JSON object with array "my_info"; each element needs
                        // the keys title, message, status, flag and url.
                        JSONArray jsonArray = jsonResponse.getJSONArray("my_info");
                        if(jsonArray.length() > 0)
                        {

                            for(int i=0 ;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String notification =jsonObject.getString("title").toString();
                                String text=jsonObject.getString("message").toString();
                                String status=jsonObject.getString("status").toString();
                                String flag =jsonObject.getString("flag").toString();
                                String url=jsonObject.getString("url").toString();
                                // Items already stored with the same title and text are skipped,
                                // so repeated fetches do not duplicate rows.
                                insertIntoLocalDB(notification,text,flag,status,url);
                            }
                            // Reloads once after all inserts rather than once per item.
                            GetListNotification();
                        }
                        else
                        {
                            // The stored list is loaded first, so the alert shows only when it
                            // is empty.
                            GetListNotification();
                            if(local_data == null || local_data.getCount() ==0)
                                showalert("","No notification or message to display");
                        }
                        // GetListNotification has already hidden the loader, so this only stops
                        // the animation.
                        imgLoading.clearAnimation();

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        imgLoading.setVisibility(View.GONE);
                        GetListNotification();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    NetworkResponse networkResponse = error.networkResponse;
                    imgLoading.setVisibility(View.GONE);
                    GetListNotification();
                    // Any error lists the stored notifications. Only errors that carry a
                    // response body also raise an alert.
                    if (networkResponse != null && networkResponse.data != null)
                    {
                        String result = new String(networkResponse.data);
                        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("fcmToken", myDeviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            // 10000 ms timeout, 1 retry, multiplier 1.0: the first attempt waits 10 s and the
            // retry waits 10000 + 10000 × 1.0 = 20000 ms.
            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            // The activity is the tag, which lets cancelAll(this) in onDestroy drop this request.
            MyStringRequest.setTag(this);
            VolleyRequestQueue.getInstance().getRequestQueue(this).add(MyStringRequest);

        }
        catch (Exception ex)
        {
            imgLoading.setVisibility(View.GONE);

            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
        }

    }
    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value)
    {
        // Example: "it's" becomes "it''s". A null value stays null, and the concatenation then
        // writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Duplicate check on the title and text pair only: a stored row with the same title but
     * different text does not block the insert, and flag, status and url are never compared.
     */
    void insertIntoLocalDB(String title ,String text,String flag ,String status,String url)
    {
        try
        {

            //insert notification to database
            DataBaseHelper database = new DataBaseHelper(context);
            database.chackdatacopydatabase();
            database.opendatabase();
            Cursor cursor = database.queraydata("select * from notification where title ='" + escapeSql(title) + "' and text = '" + escapeSql(text) + "'");
            if(cursor.getCount() ==0)
            {
                String sql = "INSERT INTO notification ( title, text, flag,status, url) VALUES ('" + escapeSql(title) + "', '" + escapeSql(text) + "', '" + escapeSql(flag) + "','" + escapeSql(status) + "','" + escapeSql(url) + "')";
                database.chackdatacopydatabase();
                database.opendatabase();
                database.exqutdatabase(sql);
            }
            database.close();
            cursor.close();
        }
        catch (Exception ex)
        {
            imgLoading.clearAnimation();
            imgLoading.setVisibility(View.GONE);
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
        }

    }
    /**
     * Deduplicates by scanning the local_data cursor in memory instead of querying. A row counts
     * as a match only when both title and text are equal. This needs a prior GetListNotification
     * and leaves the cursor moved.
     */
    void insertIntoLocalDB2(String title ,String text,String flag ,String status,String url)
    {
        try
        {
            boolean Abundance_Detected = true;
            if (local_data.moveToFirst())
            {
                do
                {
                    if(title.equals(local_data.getString(1).toString()))
                    {
                        if(!text.equals(local_data.getString(2).toString()))
                        {
                        }
                        else
                        {
                            Abundance_Detected =false;
                            break;
                        }

                    }
                    Log.d("DB value",title + " " + text+ " ");
                }while (local_data.moveToNext());

            }
            if(Abundance_Detected)
            {
                DataBaseHelper database = new DataBaseHelper(context);
                Log.e("Noti1",title );
                database.chackdatacopydatabase();
                database.opendatabase();
                database.exqutdatabase("INSERT INTO notification ( title, text, flag,status,url) VALUES ('" + escapeSql(title) + "', '" + escapeSql(text) + "', '" + escapeSql(flag) + "','" + escapeSql(status) + "','" + escapeSql(url) + "')");
                database.close();
            }
        }
        catch (Exception ex)
        {
            showalert("", "\u062e\u0637\u0627\u06cc \u062f\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0648\u06cc \u062f\u0627\u062f\u0647 \u0627\u0633\u062a...\u06a9\u062f \u062e\u0637\u0627 : 144");
        }

    }
    /**
     * Every error path in this activity funnels through this one customShowalert dialog, sometimes
     * with an empty title.
     */
    public void showalert(String title ,String text)
    {
        customShowalert mydialog = new customShowalert(this,title ,text,"");
        mydialog.show_dialog();
    }
    //click event local_btn in top show
    void SettingBTNClick()
    {
        try
        {
            final ShareData shareData = new ShareData(context);
            final TextView txtMyWebsite = findViewById(R.id.SettingBTNMyWebsite);
            final TextView txtHelp = findViewById(R.id.SettingBTNHelps);
            final TextView txtArticle = findViewById(R.id.SettingBTNAricle);
            txtMyWebsite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String myUrl = getString(R.string.urlHomePageWeb);
                    shareData.OpenUrl(myUrl);
                }
            });
            txtHelp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Online, opens the video help page and sets show to '1' for advice id 12,
                    // with the select limited to rows where show is still '0'. Offline, opens the
                    // local help activity instead.
                    if(InternetConnection.checkConnection(NotificationActivity.this))
                    {
                        String myUrl = getString(R.string.urlvideoSetting);
                        shareData.OpenUrl(myUrl);
                        new AdaptrUpdateAdvice(context).update_table("UPDATE advice SET show = '1' where id ='12'" ,"select id from advice  where id ='12' and show ='0'" );
                    }

                    else
                    {
                        context.startActivity(new Intent(context, help.class));
                    }
                }
            });
            txtArticle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(context,Advice_Activity.class);
                    context.startActivity(i);
                }
            });
        }
        catch (Exception ex)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1));
        }

    }
}
