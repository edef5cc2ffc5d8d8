/*
 * Shows a single-column list of definitions read from a local SQLite table, then adds new items
 * from a server to that table. onCreate builds the views and loads the table into the list through
 * GetListDefinition. It then starts a timer that waits for the load flag and calls
 * GetDefinitionFromServer when a connection exists. Each server item not already stored with the
 * same title and text is inserted through insertIntoLocalDB, and the list is then reloaded from
 * the table. The cursor local_datdArticle is shared by the loader, the duplicate check and the
 * empty-result check, and onDestroy cancels the timer and tagged requests and closes it.
 */
package com.zaldanor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.TypedValue;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsceinceActivity extends AppCompatActivity {
    Context context;

    RecyclerView recyclerView;
    DataBaseHelper dbHelper;
    ImageView imgLoading;

    /**
     * Cursor over the definition table from the last GetListDefinition call. This code leaves it
     * open after dbHelper.close() so insertIntoLocalDB can scan it and onResponse can read its
     * count. It is closed before each re-query and in onDestroy.
     */
    Cursor local_datdArticle;
    /**
     * Load flag polled by the timer: empty until GetListDefinition finishes, then "end", and null
     * once onDestroy runs.
     */
    String localIsLoad="";
    Timer tm2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.conscience_layout);
        try {
            dbHelper = new DataBaseHelper(this);
            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
            final View rootView = findViewById(android.R.id.content);
            fontChanger.replaceFonts((ViewGroup)rootView);
            // init must run before GetListDefinition, which needs the context and recyclerView
            // that init sets.
            init();
            setMenuNavigation();

            GetListDefinition();
            ConsceinceBTNClick();

            // poll until the local list has loaded, then refresh from the server
            tm2 = new Timer();
            // GetListDefinition has already run synchronously by this point, so after a successful
            // load the first tick, at delay 0, sees "end" and starts the server fetch in a later
            // UI-thread turn.
            tm2.scheduleAtFixedRate(new TimerTask() { @Override public void run() {
                // Runs every 100 ms on the UI thread until GetListDefinition sets localIsLoad to
                // "end". If that load throws before setting it, polling continues until onDestroy
                // cancels the timer; a tick queued before that finds the flag null and does nothing.
                ConsceinceActivity.this.runOnUiThread(new Runnable() { @Override public void run() { if (localIsLoad != null && !localIsLoad.equals("")) {
                    tm2.cancel();
                    if (InternetConnection.checkConnection(ConsceinceActivity.this)) {
                        GetDefinitionFromServer();
                    } else {
                        imgLoading.clearAnimation();
                        imgLoading.setVisibility(View.GONE);
                    }
                }
                }});
            }}, 0, 100);




        }catch (Exception ex) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _1"); }
    }


    /**
     * Callers append a suffix from _1 to _9 to ex, naming the failing step, so a sent report shows
     * where it came from.
     */
    void showalert(String Title, String Message,String ex){
        try{
            // context is the field set in init; any failure while building the dialog or sending
            // the report is swallowed by the empty catch.
            customShowalert show = new customShowalert(context,Title, Message,"");
            show.show_dialog();
            // Callers pass the literal "" when only the dialog is wanted, as for the empty-list
            // notice.
            if (ex!=""){
                ReportError reportError = new ReportError(context);
                reportError.sendError(ex);
            }
            }
        catch (Exception ex1) {}
    }

    void init(){
        try{
            context = this;

            recyclerView = (RecyclerView) findViewById(R.id.ConsceinceRecyclerview);
            recyclerView.setHasFixedSize(true);
            // One span makes the grid a single-column list; SampleRecycler only fills the view
            // until GetListDefinition installs DataAdapter_conscience.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            SampleRecycler adapter = new SampleRecycler();
            recyclerView.setAdapter(adapter);
            int spanCount = 1;
            int spacing = 4;
            boolean includeEdge = true;
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge);
            recyclerView.addItemDecoration(itemDecoration);

            imgLoading = (ImageView)findViewById(R.id.ConsceinceimgLoading);
            imgLoading.setVisibility(View.VISIBLE);
            Animation anima4= AnimationUtils.loadAnimation(this,R.anim.progress_anim);
            anima4.setDuration(1200);
            // step the rotation in discrete frames
            anima4.setInterpolator(new Interpolator() {
                private final int frameCount = 8;
                @Override
                public float getInterpolation(float input) {
                    // With 8 frames over 1200 ms, each step holds for 150 ms: input 0.3 gives
                    // floor(2.4)/8 = 0.25.
                    return (float)Math.floor(input*frameCount)/frameCount;
                }});
            imgLoading.startAnimation(anima4);

    }catch (Exception ex) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _2"); }
    }

    /**
     * Scales dp by the screen density and rounds: 4 dp at density 2.0 gives 8 px, and at 1.5 gives
     * 6 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }



    void setMenuNavigation()
    {
        try {

            ImageButton btnback = (ImageButton) findViewById(R.id.NaviBTNBackto);

            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();

                }});


    }catch (Exception ex) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _3"); }
    }

    void GetListDefinition(){

        // Only SQLException is caught here; other exceptions reach the caller's catch.
        try{

            ArrayList<row_conscience> rows = new ArrayList<row_conscience>();

            // Same chackdatacopydatabase then opendatabase order that insertIntoLocalDB uses
            // before touching the table.
            dbHelper.chackdatacopydatabase();

            dbHelper.opendatabase();


            // Columns are read by position 0 to 3 as id, title, text and imgname, so this depends
            // on the table's column order; the newest ids come first.
            String sql = "select * from definition order by id desc";


            // Closing the previous cursor before replacing it matters on the reload that follows a
            // server fetch.
            if (local_datdArticle != null) local_datdArticle.close();
            local_datdArticle = dbHelper.queraydata(sql);

            while (local_datdArticle.moveToNext()) {
                row_conscience row = new row_conscience();
                row.setId(local_datdArticle.getString(0));
                row.setTitle(local_datdArticle.getString(1));
                row.setText(local_datdArticle.getString(2));
                row.setImgname(local_datdArticle.getString(3));
                rows.add(row);
            }

            dbHelper.close();

            // Set only after every row is read; if the query throws, the flag stays empty and the
            // timer never starts the server fetch.
            localIsLoad = "end";

            DataAdapter_conscience adapter = new DataAdapter_conscience(context, rows);

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


    }catch (SQLException ex) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _4"); }
    }


    int CreateRandomIndex(){

        int ranDomIndex = 1;
        try
        {
            Random rand = new Random();
            // nextInt(6) yields 0 to 5, so the result is 1 to 6, giving image names brn1 to brn6
            // in onResponse.
            ranDomIndex = 1 + rand.nextInt(6);
        }
        catch (Exception ex){

        }
        return ranDomIndex;
    }

    protected void GetDefinitionFromServer() {
        try {
            String url = getString(R.string.urlCTDB)+"getListDefinition.php/";
            StringRequest myreq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // Expects an object with a my_info array whose entries carry title and
                        // text; a missing key throws JSONException, which is reported as _9.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("my_info");
                        if (jsonArray.length()>0)
                        {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                jsonObject = jsonArray.getJSONObject(x);

                                String title = jsonObject.getString("title").toString();
                                String text = jsonObject.getString("text").toString();
                                // The server sends no image, so each new row gets one of the six
                                // brn names at random; a duplicate skipped by insertIntoLocalDB
                                // keeps its stored image.
                                String txtimg = "brn"+CreateRandomIndex();
                                insertIntoLocalDB(title,text,txtimg);
                            }

                                   imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE);
                                    // Reloading re-queries the table, so the rows inserted above
                                    // appear in the list and the cursor includes them for the next
                                    // duplicate check.
                                    GetListDefinition();
                        }
                        else
                        {
                            // The notice appears only when both the server list and the local
                            // table are empty; the empty last argument skips the error report.
                            if (local_datdArticle.getCount()==0){ showalert("","No items to display",""); }
                            imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {e.printStackTrace(); imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE); showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),e.getMessage() + " _9"); }
                }
            }, new Response.ErrorListener() { @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;
                imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE);
                // Only errors that carry response data are shown and reported; a timeout or
                // missing response just hides the loader.
                if (response != null && response.data != null) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),response +" _5");} } })
            { @Override
            protected Map<String, String> getParams() throws AuthFailureError { Map<String, String> params = new HashMap<String, String>(); return params; } };

            // 10 s first timeout and one retry; with multiplier 1.0, Volley doubles the timeout,
            // so the retry waits up to 20 s.
            myreq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // onDestroy cancels the request by this tag, so no answer arrives after the screen is gone.
            myreq.setTag(this);
            VolleyRequestQueue.getInstance().getRequestQueue(this).add(myreq);

        } catch (Exception ex) { imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE); showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _6");}
    }

    void insertIntoLocalDB(String Title, String Text, String imgname)
    {
        // A failure hides the loader and reports _7, but the caller's loop still goes on to the
        // next item.
        try
        {
            boolean newRecord = false;
            // moveToFirst rewinds the cursor, which the load loop left past its last row. The
            // check sees only rows present at the last load, not ones inserted earlier in this
            // same response.
            if (local_datdArticle.moveToFirst()) {
                do {
                    // A row matches only when both title and text are equal, so an item with the
                    // same title but new text is inserted as a new row.
                    if (Title.equals(local_datdArticle.getString(1).toString()) && Text.equals(local_datdArticle.getString(2).toString()) )
                    {
                        newRecord = false;
                        break;
                    }
                    else
                    {
                        newRecord =true;
                    }
                } while (local_datdArticle.moveToNext());
            } else {
                newRecord =true;
            }
            if (newRecord) {
                dbHelper.chackdatacopydatabase();
                dbHelper.opendatabase();
                // escape single quotes so the values stay inside the SQL literals
                String sql = "INSERT INTO definition ( title, text, imgname) VALUES ('"+Title.replace("'", "''")+"', '"+Text.replace("'", "''")+"', '"+imgname.replace("'", "''")+"')";
                // A title such as O'Neil reaches SQLite as 'O''Neil', which is stored as O'Neil;
                // id is not supplied here.
                dbHelper.exqutdatabase(sql);
                dbHelper.close();
            }}catch (Exception ex){ imgLoading.clearAnimation(); imgLoading.setVisibility(View.GONE); showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _7"); }
    }



    void ConsceinceBTNClick(){
        try {

                // shareData is captured by all three listeners below.
                ShareData shareData = new ShareData(context);
                TextView btnWeb = (TextView) findViewById(R.id.ConsceinceBTNMyWebsite);
                TextView btnHelps = (TextView) findViewById(R.id.ConsceinceBTNHelps);
                TextView btnArticle = (TextView) findViewById(R.id.ConsceinceBTNAricle);


                btnWeb.setOnClickListener(new View.OnClickListener() { @Override  public void onClick(View v) { shareData.OpenUrl(getString(R.string.urlHomePageWeb)); }});

                // When online, help opens the web page; when offline, the help activity is started
                // instead.
                btnHelps.setOnClickListener(new View.OnClickListener() { @Override  public void onClick(View v) { if (InternetConnection.checkConnection(ConsceinceActivity.this)) {shareData.OpenUrl(getString(R.string.urlHelp));} else {context.startActivity(new Intent(context, help.class));}  }});

                btnArticle.setOnClickListener(new View.OnClickListener() { @Override  public void onClick(View v) {shareData.OpenUrl(getString(R.string.urlBlog));  }});


        } catch (Exception ex) { showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage() + " _8"); }
    }


    /**
     * Cancels the timer and every Volley request tagged with this activity, then drops references
     * and closes the cursor; nulling localIsLoad makes any already-queued tick skip its work.
     */
    @Override
    protected void onDestroy() {if (tm2 != null) tm2.cancel(); VolleyRequestQueue.getInstance().getRequestQueue(this).cancelAll(this); imgLoading = null;localIsLoad = null;localIsLoad = null; dbHelper=null;if (local_datdArticle != null) local_datdArticle.close();local_datdArticle=null;if (recyclerView != null) recyclerView.setAdapter(null); super.onDestroy();}
}
