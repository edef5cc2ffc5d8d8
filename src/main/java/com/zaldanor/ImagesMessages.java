/*
 * Shows a two-column grid of image entries read from the local SQLite table "image", and first
 * merges in a list fetched from a server when a connection is reported. onCreate sets fonts,
 * permissions, the toolbar and the views, then either posts a Volley request or goes straight to
 * GetListImages. Each row of the server's JSON goes through uploadDataToLocal, which inserts it
 * only when no row with the same name is stored yet. After that, GetListImages refills data_rowIMG
 * from a query chosen by flag_type and installs a new adapter. The add buttons open makePicture,
 * and a "yes" result reloads the grid.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesMessages extends AppCompatActivity {

    /**
     * Holds this activity, set in onCreate; the timer callback casts it back to Activity to reach
     * the UI thread.
     */
    Context context;

    public LinearLayout LinerEmpty;
    RecyclerView recyclerViewImages;
    LinearLayout linearLayoutLoading;
    ImageView img_loading;
    /**
     * Cursor from the latest GetListImages query; it stays open until the next query replaces it
     * or onDestroy closes it.
     */
    Cursor local_data;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int RESULT_Make_IMG = 200;

    JSONArray infoDBServer;
    int countServerImage = 0;
    DataBaseHelper dbHelper;
    /**
     * Backing list for the grid adapter, cleared and refilled on every GetListImages call.
     */
    ArrayList<row_images> data_rowIMG = new ArrayList<>();

    /**
     * 0 lists every row with flag '1'; 1 also requires show '1'. The toolbar search button flips
     * it.
     */
    int flag_type = 0;

    @Override
    public void onDestroy() {

        // References are dropped and the cursor is closed before super; since data_rowIMG becomes
        // null here, GetListImages relies on its isDestroyed check so late callbacks do not touch
        // it.
        infoDBServer = null;
        recyclerViewImages.setAdapter(null);
        data_rowIMG = null;
        dbHelper = null;
        if (local_data != null)
            local_data.close();
        local_data = null;
        infoDBServer = null;

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_messsages);
        context = this;

        // init must run before either load path, because GetListImages uses dbHelper,
        // recyclerViewImages and img_loading, which init assigns.
        try {
            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
            fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
            checkPermissions();
            setMenuNavigation();
            init();

            if (InternetConnection.checkConnection(context)) {
                GetListImagesFromServer();
            } else {
                GetListImages();
            }

        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage()+" _1001");
        }
    }

    /**
     * Opens the database, runs strSelect and executes strInsert only when that select returns no
     * rows, so a name already stored is not inserted twice; an empty strInsert only runs the
     * lookup. Failures are logged and reported without a dialog.
     */
    void uploadDataToLocal(String strInsert, String strSelect) {
        try {
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // This local cursor shadows the field, so the cursor GetListImages keeps open is not
            // closed here.
            Cursor local_data;
            local_data = dbHelper.queraydata(strSelect);

            if (!strInsert.equals(""))
            {
                if (local_data.getCount() == 0) {
                    dbHelper.exqutdatabase(strInsert);
                }
            }
            dbHelper.close();
            local_data.close();
        } catch (Exception e) {
            Log.e("Error db", e.getMessage());
            new ReportError(context).sendError(e.getMessage()+"_20312");
        }
    }

    /**
     * Shows the dialog and, when stError is not the empty literal that callers pass, also sends it
     * as an error report; exceptions from either step are swallowed.
     */
    void showalert(String strtitlr, String strmessage, String stError) {
        try {
            new customShowalert(context, strtitlr, strmessage, "").show_dialog();
            if (stError != "") {
                new ReportError(context).sendError(stError);
            }
        } catch (Exception et) {
        }
    }

    protected void GetListImagesFromServer() {

        try {
            // A one-element array, so the anonymous callbacks can write and read the marker from
            // inside their bodies.
            final String[] loop = {""};
            String uriCheck = "";
            countServerImage = 0;
            uriCheck = getString(R.string.urlCTDB) + "getListImages.php/";
            // POSTs to the server base URL from resources plus "getListImages.php/"; the answer
            // must be a JSON object holding a "my_info" array of objects with "name" and "tite".
            StringRequest stringRequest = new StringRequest(Request.Method.POST, uriCheck,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the screen was closed, when fields
                            // used below are already null.
                            if (isDestroyed()) return;
                            try {

                                JSONObject jsonResponse = new JSONObject(response.toString());
                                infoDBServer = jsonResponse.getJSONArray("my_info");
                                int i = 0;

                                if (infoDBServer.length() != 0) {
                                    while (i < infoDBServer.length()) {

                                        JSONObject JsonObjectinfoDBServer = infoDBServer.getJSONObject(i);

                                        // 1 when a file with the server's name already exists on
                                        // the device, otherwise 0; the value is stored in the show
                                        // column.
                                        int chkImg = checkExistFile(JsonObjectinfoDBServer.getString("name").trim());
                                        // quotes are doubled so server values cannot break out of the SQL literal
                                        String strInsert = "INSERT INTO image (name,show) VALUES('" + JsonObjectinfoDBServer.getString("name").trim().replace("'", "''") + "@" + JsonObjectinfoDBServer.getString("tite").trim().replace("'", "''") +"','"+ chkImg +"')";
                                        // The stored key joins name and title with "@": name
                                        // "a.png" and tite "Sea" give "a.png@Sea", and the insert
                                        // uses the same key, so the select finds exactly the row
                                        // the insert would create.
                                        String strSelect = "SELECT id FROM image where name ='" + JsonObjectinfoDBServer.getString("name").trim().replace("'", "''") + "@" + JsonObjectinfoDBServer.getString("tite").trim().replace("'", "''") + "'";
                                        uploadDataToLocal(strInsert, strSelect);
                                        i = i + 1;
                                    }
                                }
                                // The marker is set only after every row has gone through
                                // uploadDataToLocal, because the timer below waits for it. An
                                // empty list sets it at once, so the local list still loads.
                                loop[0] = "end";

                                // Polls every 50 ms on a timer thread and posts each check to the
                                // UI thread; because onResponse runs on the main thread and sets
                                // the marker before scheduling, the first tick at delay 0 already
                                // sees it, cancels the timer and reloads.
                                final Timer tm = new Timer();
                                tm.scheduleAtFixedRate(new TimerTask() {

                                    @Override
                                    public void run() {
                                        ((Activity) context).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!loop[0].equals("")) {
                                                    tm.cancel();
                                                    // The local list is rebuilt here only if a
                                                    // connection is still reported at that tick.
                                                    if (InternetConnection.checkConnection(context)) {
                                                        GetListImages();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 50);
                            } catch (JSONException e) {
                                // A response that is not the expected JSON shows the error dialog
                                // and prints the trace.
                                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1002");
                                e.printStackTrace();
                            }
                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Without the server's list, the local one still loads.
                            GetListImages();
                        }
                    })

            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // The request sends a single form field, fcmToken, with an empty value.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fcmToken", "");
                    return params;
                }
            };

            // A retry limit below zero means Volley makes no second attempt, so the first failure
            // goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0, -1, 1.0f));
            // The request goes onto the shared queue from VolleyRequestQueue, so it outlives
            // nothing but the queue itself.
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);

        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1003");
        }
    }

    public void GetListImages() {

        // A late server answer or error after the screen was closed does nothing.
        if (isDestroyed()) return;
        try {

            // Cleared first so repeated calls, such as each filter toggle, do not append
            // duplicates.
            data_rowIMG.clear();
            String qri = "select * from image where flag = '1' order by id desc";
            // Example: rows (show 0, flag 1) and (show 1, flag 1) both appear with flag_type 0,
            // but only the second with flag_type 1; newest ids come first.
            if(flag_type == 1){qri = "select * from image where show ='1' and flag = '1' order by id desc";}
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // The previous query's cursor is closed before the field is reassigned.
            if (local_data != null)
                local_data.close();
            local_data = dbHelper.queraydata(qri);

            while (local_data.moveToNext()) {

                // Only rows whose fourth column reads "1" become items; columns 0 to 2 fill id,
                // name and show.
                if(local_data.getString(3).equals("1")) {
                    row_images Row = new row_images();

                    Row.setId(local_data.getString(0));
                    Row.setName1(local_data.getString(1));
                    Row.setShow(local_data.getString(2));

                    data_rowIMG.add(Row);
                }
            }

            // The helper is closed but the cursor remains in local_data until the next call or
            // onDestroy.
            dbHelper.close();
            // A new adapter is created on every load; it replaces the SampleRecycler placeholder
            // set in init.
            DataAdapter_images adapterImages = new DataAdapter_images(context, data_rowIMG);
            recyclerViewImages.setAdapter(adapterImages);
            adapterImages.notifyDataSetChanged();
            img_loading.clearAnimation();
            linearLayoutLoading.setVisibility(View.GONE);

        } catch (SQLException e) {
            // Only SQLException is caught here; the spinner is hidden so the screen does not stay
            // in the loading state.
            linearLayoutLoading.setVisibility(View.GONE);
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1004");
        }
    }

    void initImageLoading() {

        try {
            Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
            startRotateAnimation.setDuration(1200);
            // Steps the rotation in eighths instead of turning smoothly: input 0.3 gives
            // floor(2.4)/8 = 0.25, so over 1200 ms each of the 8 frames holds for 150 ms.
            startRotateAnimation.setInterpolator(new Interpolator() {
                private final int frameCount = 8;
                @Override
                public float getInterpolation(float input) {
                    return (float) Math.floor(input * frameCount) / frameCount;
                }
            });

            img_loading.startAnimation(startRotateAnimation);
            img_loading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1006");
        }
    }

    void init() {

        try {
            img_loading = (ImageView) findViewById(R.id.ImageMessageimgLoading1);
            linearLayoutLoading = (LinearLayout) findViewById(R.id.ImageMessageLinearLoading1);
            LinerEmpty = (LinearLayout) findViewById(R.id.ImageMessageLinerEmpty);
            recyclerViewImages = (RecyclerView) findViewById(R.id.ImageMessageRecyclerView);
            recyclerViewImages.setHasFixedSize(true);
            int spanCount = 2; // 2 columns
            int spacing = 4; // in dp
            boolean includeEdge = true;
            // The 4 dp gap is turned into pixels first; at density 2.0 that is 8 px, applied on
            // outer edges too because includeEdge is true.
            GridSpacingItemDecoration girdDecor = new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge);
            SampleRecycler sapmleRecyler = new SampleRecycler();
            GridLayoutManager manager = new GridLayoutManager(context, spanCount);
            recyclerViewImages.setLayoutManager(manager);
            // A placeholder adapter keeps the grid attached until GetListImages installs the real
            // one.
            recyclerViewImages.setAdapter(sapmleRecyler);

            recyclerViewImages.addItemDecoration(girdDecor);
            dbHelper = new DataBaseHelper(context);

            LinerEmpty.setVisibility(View.GONE);
            // The spinner stays visible until GetListImages finishes or fails with a database
            // error.
            linearLayoutLoading.setVisibility(View.VISIBLE);
            initImageLoading();

            final FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.ImageMessageAddButton);
            final TextView NaviBTNHide = (TextView) findViewById(R.id.ImageMessageAddtxtHide);
            // The hidden text view and the floating button both open the same picture screen.
            NaviBTNHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addImages();
                    } catch (Exception e) {

                        showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1007");

                    }
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addImages();
                    } catch (Exception e) {
                        showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1008");
                    }
                }
            });

        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1009");
        }
    }

    /**
     * applyDimension multiplies by the display density and the result is rounded: 4 dp at density
     * 2.625 is 10.5, giving 11 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    void setMenuNavigation() {
        try {
            final ImageButton NaviBTNBackto = (ImageButton) findViewById(R.id.NaviBTNBackto);
            final ImageButton NaviBTNSearch = (ImageButton) findViewById(R.id.NaviBTNSearch);
            final ImageButton BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            NaviBTNSearch.setVisibility(View.VISIBLE);
            NaviBTNSearch.setBackground(context.getResources().getDrawable(R.drawable.selected_ms));
            BTNMenuSelectd.setBackground(context.getResources().getDrawable(R.drawable.help1));
            NaviBTNBackto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Each press flips the filter between all flagged rows and only shown ones, then
            // rebuilds the grid from the database without contacting the server.
            NaviBTNSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag_type == 0){
                        flag_type = 1;
                        GetListImages();
                    }else{
                        flag_type = 0;
                        GetListImages();
                    }

                }
            });
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the help demo keyed "txtImages" anchored to the help button.
                    new showVideoHelper(context).showDemo("txtImages",BTNMenuSelectd);
                }
            });
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1010");
        }
    }

    void addImages() {
        try {
            // Opens makePicture with an empty "text" extra and waits for a result under
            // RESULT_Make_IMG.
            Intent openMake_IMG = new Intent(this, makePicture.class);
            Bundle bundle_IMG = new Bundle();
            bundle_IMG.putString("text", "");
            openMake_IMG.putExtras(bundle_IMG);
            startActivityForResult(openMake_IMG, RESULT_Make_IMG);
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1011");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == RESULT_Make_IMG) {
                String str_backMake_IMG = intent.getStringExtra("key");
                // The grid is reloaded only when makePicture returns the "key" extra "yes"; other
                // answers leave it as it is.
                if (str_backMake_IMG.equals("yes")) {
                    GetListImages();
                }
            }
            // For every result, whatever the request code, the advice entry for action 'img_m' is
            // passed to update_table with a select that matches it only while its show is still
            // '0'.
            String qri = "UPDATE advice SET show = '1' where action = 'img_m'";
        new AdaptrUpdateAdvice(context).update_table(qri, "select id from advice  where action ='img_m' and show ='0'");
        } catch (Exception e) {
            e.printStackTrace();
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1012");
        }

        // The superclass is called after this screen's handling, also after an exception was
        // caught.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Opens the content URI read-only, decodes the full image and closes the descriptor; on any
     * exception it shows the error dialog and returns null.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {

        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1013");
        }
        return image;
    }

    /**
     * Collects the two storage permissions not yet granted and requests them together under
     * request code 100, showing a notice and returning false; returns true when both are already
     * granted.
     */
    private boolean checkPermissions() {

        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
            showalert("", "Please provide the necessary permissions to the aplication", "");
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when base/zaldanor/.img/strImgName exists, else 0, and also 0 after an exception;
     * for example on SDK 29 or later "a.png" is checked at <filesDir>/zaldanor/.img/a.png.
     */
    private int checkExistFile(String strImgName) {

        try {

            // This first value is replaced in both branches below.
            String path = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();

            // From SDK 29 on, images are looked up in app-private storage. Older versions use the
            // public external directory. Both look under "/zaldanor/.img/".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                path = context.getFilesDir().toString();
            }else{
                path = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
            }

            File file = new File (path +"/zaldanor/.img/"+ strImgName);

            if (file.exists()) {
                Log.e("path img name", file.getPath());
                return 1;
            }
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1015");
        }
        return 0;
    }
}
