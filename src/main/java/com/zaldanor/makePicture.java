/*
 * Builds a picture with a caption from a solid colour, a downloaded background or a gallery photo.
 * The caption is drawn into a bitmap that the user can save. Every edit funnels into
 * writeTextOnDrawable: it takes the current background from img_main, draws main_matn onto a
 * mutable copy using the font, size, colour, alignment and opacity held in fields, and shows the
 * result in img_final. Dialogs and the horizontal settings strip only change those shared fields
 * and then ask for a redraw. saveImages writes img_final's bitmap as a JPEG and records it in the
 * local database. The outcome goes back to the caller as the "key" extra.
 */
package com.zaldanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity holding the editor state. The adapters below are inner classes, so they read and write
 * these fields and call the activity's methods directly.
 */
public class makePicture extends AppCompatActivity {


    //region Field

    DataBaseHelper dbHelper;
    /**
     * Assigned in init, not in onCreate. The dialogs, adapters and showalert all use it, so any of
     * them used before init runs get a null context.
     */
    Context context;
    /**
     * Times in milliseconds of the last two caption clicks, compared to detect a double tap. Both
     * go back to 0 once a double tap is recognised.
     */
    long lastTouchTime = 0, currentTouchTime = 0;

    /**
     * Offset between the caption view's position and the raw finger position, taken at ACTION_DOWN
     * and kept during ACTION_MOVE so the view does not jump under the finger.
     */
    float dX;
    float dY;
    int lastAction;

    /**
     * The first list shows the downloaded ready-made backgrounds; the second is the fixed strip of
     * six tool buttons.
     */
    RecyclerView recyclerView_backgroundmaker,recyclerView_bgms;
    /**
     * Visible, draggable caption. Its current text colour and paint style are what
     * writeTextOnDrawable uses to draw, so text colour is kept only in this view.
     */
    TextView txttitle_matn;
    /**
     * img_main holds the background (colour or bitmap); img_final shows the composed picture, and
     * its drawable is what gets saved.
     */
    ImageView img_main,img_colorPicer,img_final;
    /**
     * Reassigned each time the add-text dialog opens; the search result adapter writes a chosen
     * message into whichever instance is current.
     */
    EditText txtMatn;
    /**
     * Caption text. It may hold "\n" line breaks, which initView inserts and writeTextOnDrawable
     * splits on.
     */
    String main_matn="";
    /**
     * Kept invisible; screenShot sets it invisible again after each capture.
     */
    FrameLayout frameLayout_temp;
    /**
     * Request code for the gallery pick. onActivityResult does not check it.
     */
    private int RESULT_LOAD_IMG = 1;//load image
    /**
     * 0 means img_main shows a colour, so the background is captured with screenShot. Any other
     * value means img_main holds a bitmap drawable that is read directly.
     */
    private int fg_type=0;
    /**
     * Asset file name passed to Typeface.createFromAsset on each redraw; it must match one of the
     * names select_font assigns.
     */
    String font_name="test.ttf";//نام فونت پیش فرض
    /**
     * Text size in pixels for Paint.setTextSize, and the starting value of the size seek bar.
     */
    int font_size=35;//سایز فونت پیش فرض
    /**
     * Alignment key: "center", "right" or "left". Any other value draws centred.
     */
    String property="center";
    /**
     * opacity_txt goes straight to Paint.setAlpha, whose range is 0 to 255, so the default 100 is
     * about 39 % opaque.
     */
    int opacity_txt=100,opacity_img=100;
    /**
     * Set once a caption or background exists. saveImages refuses to run while it is false, and
     * clears it after a successful save.
     */
    boolean img_txt=false;
    /**
     * Returned to the caller in the "key" extra; it becomes "yes" only after an image is saved and
     * recorded.
     */
    String result_back="no";

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the font crawler walks the content view and before any
        // findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.makepicture_activity);
        // The whole setup is guarded; a failure anywhere reports code _1001.
        try
        {
            //****************************
            //جهت ایجاد فونت پیش فرض  در نام نایک ها
            FontChangeCrawler fontChanger=new FontChangeCrawler(getAssets(),getString(R.string.fontName));
            // Replaces the typeface of every view under the activity's content root with the app
            // font named in resources.
            fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
            //****************************

            dbHelper = new DataBaseHelper(this);

            // The temporary frame is hidden from the start.
            frameLayout_temp=(FrameLayout) findViewById(R.id.makeIMG_fragment);
            frameLayout_temp.setVisibility(View.INVISIBLE);
            // A caller can pass a starting caption in the "text" extra.
            Bundle extras = getIntent().getExtras();
            if(extras!=null)
            {
                main_matn=extras.getString("text");
            }
            // A caption passed in counts as content, so it can be saved straight away; saveImages
            // then draws it first, because img_final has no drawable yet.
            if (!main_matn.equals(""))
            {
                img_txt=true;
            }


            // init must run before setMenuNavigation and before the download, because both use
            // context and the recycler views that init sets up.
            init();
            setMenuNavigation();
            // Without a connection the background list is never requested and only an explanatory
            // dialog is shown; the other tools still work.
            if (InternetConnection.checkConnection(this)) {
                GetListBackground();
            } else {
                showalert("No internet connection...", "To get the list of ready-made backgrounds, you must be connected to the Internet." + " " +
                        "If you want to use ready-made backgrounds, connect your phone to the Internet and refer to this section again.", "");
            }
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1001");
        }
    }

    /**
     * Puts result_back in the "key" extra with RESULT_OK. It is called on both exit paths, the
     * hardware back key and the toolbar back button, so the caller always receives a value.
     */
    void set_resulte()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("key", result_back);
        setResult(Activity.RESULT_OK, resultIntent);
    }




    /**
     * On back, the result is set before super handles the key, so it is in place when the activity
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            set_resulte();
        }
        return super.onKeyDown(keyCode, event);
    }

    //دیالوگ نهایی
    void showalert(String Title,String Message, String err){
        // Shows a customShowalert dialog. When err is not empty it also sends err to ReportError.
        // Each call site appends its own code such as " _1002", so the report identifies where the
        // failure happened.
        try
        {
            customShowalert cs=new customShowalert(context,Title,Message,"");
            cs.show_dialog();
            if (err != "")
            {//گزارش خطا به سرور
                ReportError RE=new ReportError(context);
                RE.sendError(err);
            }
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Finds the views and wires their listeners. context is set first because the adapters and
     * dialogs created here depend on it.
     */
    void init(){
        try
        {
            context = this;

            img_final=(ImageView) findViewById(R.id.makeIMGTemp);


            recyclerView_backgroundmaker = findViewById(R.id.recyclerView_backgroundmaker);
            // Both lists scroll horizontally in a single row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_backgroundmaker.setLayoutManager(layoutManager);


            txttitle_matn =(TextView)findViewById(R.id.makeIMGTextTitle);
            img_main=(ImageView)findViewById(R.id.makeIMGImageview);

            img_colorPicer=(ImageView)findViewById(R.id.makeIMGColorPicer);
            // The colour icon switches to colour-background mode. fg_type becomes 0 before the
            // picker opens, so the redraw after a colour is chosen captures img_main as a
            // screenshot instead of casting its drawable.
            img_colorPicer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fg_type=0;
                    OpenColorPickerDialog(true,"bg");

                }
            });

            // onTouch_move returns true for down, move and up. The negation then returns false,
            // leaving the event unconsumed so the TextView still handles it and the click listener
            // below fires on release. Other actions return false from onTouch_move and are
            // consumed here.
            txttitle_matn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //درگ و دراپ
                    return !onTouch_move(view,motionEvent);
                }
            });

            // Two clicks within 250 ms open the text dialog. For example, clicks at t and t+180 ms
            // qualify. Resetting both times to 0 stops a third quick click from counting as
            // another double tap. On the first click lastTouchTime is 0, so the difference is
            // large.
            txttitle_matn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //دوتاب زدن
                    lastTouchTime = currentTouchTime;
                    currentTouchTime = System.currentTimeMillis();
                    if (currentTouchTime - lastTouchTime < 250)
                    {
                        lastTouchTime = 0;
                        currentTouchTime = 0;
                        show_dialogAddText();
                    }
                }
            });

            recyclerView_bgms = findViewById(R.id.recyclerView_bgmakerStting);
            LinearLayoutManager layoutManager_bgmakerStting = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_bgms.setLayoutManager(layoutManager_bgmakerStting);
            // Fills the tool strip now that recyclerView_bgms has its layout manager.
            get_list_bgms();

            Button saveIMG = (Button) findViewById(R.id.makeIMGColorSaveImage);
            // This button and the toolbar's save button both lead to saveImages.
            saveIMG.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View view)
                                           {
                                               saveImages();

                                           }
                                       }
            );




        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1002");

        }
    }


    /**
     * Moves the view with the finger using raw screen coordinates and the offset stored at press.
     * For example, with the view at x=100 and the finger at raw x=250, dX is -150; when the finger
     * reaches 300 the view goes to 150. Returns false only for actions other than down, move and
     * up.
     */
    public boolean onTouch_move(View sender, MotionEvent event) {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                dX = sender.getX() - event.getRawX();
                dY = sender.getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                // Position is set from raw coordinates plus the stored offset, so the offset must
                // already be set by an earlier ACTION_DOWN.
                sender.setY(event.getRawY() + dY);
                sender.setX(event.getRawX() + dX);
                lastAction = MotionEvent.ACTION_MOVE;
                break;

            case MotionEvent.ACTION_UP:
                // Do nothing
                break;

            default:
                return false;
        }
        return true;
    }



    /**
     * Opens the caption editor. Insert copies the typed text into main_matn and the visible
     * caption and redraws. Delete clears both and redraws but keeps the dialog open. Typing three
     * or more characters searches stored messages.
     */
    void show_dialogAddText(){
        try
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.dialog_addtextimagemaker, null);
            TextView TvTitle = (TextView) mView.findViewById(R.id.DialogAddTextMakerTitle);
            txtMatn = (EditText) mView.findViewById(R.id.DialogAddTextMakertxtMatn);
            ImageView btnInser = (ImageView) mView.findViewById(R.id.DialogAddTextMakerbtnInsert);
            ImageView btnClose = (ImageView) mView.findViewById(R.id.DialogAddTextMakerbtnClose);
            ImageView btnDelete = (ImageView) mView.findViewById(R.id.DialogAddTextMakerbtnDelete);
            ImageView btncolorPicer = (ImageView) mView.findViewById(R.id.DialogAddTextMakerbtnColorPicker);


            mBuilder.setView(mView);
            // The dialog is shown before the field is filled, so the editor opens on the current
            // caption.
            final AlertDialog dialog = mBuilder.create();
            dialog.show();
            //**************************************
            //در صورتی که دیالوگ باز شد و متن قبلا وارد شده بود، در EditText  هم متن ایجاد شود
            txtMatn.setText(main_matn);
            //**************************************
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.cancel();
                }
            });


            btnInser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is refused with a hint rather than clearing the caption;
                    // clearing is left to the delete button.
                    if (!txtMatn.getText().toString().equals("")){
                        main_matn =txtMatn.getText().toString();
                        txttitle_matn.setText(main_matn);
                        // Marks content present before the redraw and close, so a later save is
                        // allowed.
                        img_txt=true;
                        writeTextOnDrawable();
                        dialog.cancel();
                    }else {
                        showalert("No text entered...","Click the delete icon if you want to delete the text","");

                    }

                }
            });
            btncolorPicer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int col=OpenColorPickerDialog(true,"txt");//if you want no transparent color then change boolean "true" to "false"
                    txtMatn.setTextColor(ContextCompat.getColor(makePicture.this, col));

                }
            });
            // Delete does not reset img_txt, so a background chosen earlier can still be saved
            // without text.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    main_matn="";
                    txttitle_matn.setText(main_matn);
                    txtMatn.setText("");
                    writeTextOnDrawable();

                }
            });

            //******************************************
            ImageView imgHelp = (ImageView) mView.findViewById(R.id.DialogAddTextMakerHelp);
            // Opens the help page whose address is stored in resources, through ShareData.
            imgHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareData shareData=new ShareData(context);
                    shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
                }
            });
            //******************************************
            //region search
            final LinearLayout LinearLayoutSearch = (LinearLayout) mView.findViewById(R.id.DialogAddTextMakerLinearMessages);
            final RecyclerView recyclerViewSearch = (RecyclerView) mView.findViewById(R.id.DialogAddTextMakerRecyclerView);
            // Gives the result list its layout before any search can put an adapter on it.
            intiRecyclerview(recyclerViewSearch);

            // Only onTextChanged does work. It fires for typing and also for setText, including
            // the initial fill with main_matn and a tap on a search result, so those also run a
            // search.
            txtMatn.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // At least three characters are needed; shorter text leaves the previous
                    // results in place.
                    if (s.length() > 2)
                    {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        String stringsql = "select * from mess where matn like '%" + txtMatn.getText().toString().trim().replace("'", "''") + "%'";
                        // The trimmed text is matched anywhere inside the matn column; for "sun",
                        // rows containing "sunday" or "tsunami" match.
                        SerachTextMessages(stringsql, recyclerViewSearch);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //endregion
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1002");

        }
    }
    //********************************search
    public void SerachTextMessages(String sql, RecyclerView recyclerViewSearch) {
        // Runs sql on the message database and shows the rows in recyclerViewSearch. The database
        // is prepared (chackdatacopydatabase) and opened before the query and closed after
        // reading. A new adapter replaces the old one on every search.
        try {
            ArrayList<row_TextMessage> data = new ArrayList<row_TextMessage>();
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();

            Cursor cursor = dbHelper.queraydata(sql);
            // Each row is built from five columns read by index, so the query's column order must
            // match these indexes.
            while (cursor.moveToNext())
            {
                row_TextMessage rowTextMessage=new row_TextMessage();
                //idGroupmessage, show, idSubGruupmessage, matn, idmessage

                rowTextMessage.setIdGroup(cursor.getString(4));
                rowTextMessage.setShow(cursor.getString(3));
                rowTextMessage.setIdSubGroup(cursor.getString(2));
                rowTextMessage.setMessage(cursor.getString(1));
                rowTextMessage.setIdMessage(cursor.getString(0));
                // -1 marks a row as a search result; DataAdapter_TextMessages then uses a 14 sp
                // text size and hides the divider.
                rowTextMessage.setPosition(-1);
                data.add(rowTextMessage);
            }
            dbHelper.close();
            DataAdapter_TextMessages dataAdapter_messages = new DataAdapter_TextMessages(context, data);
            recyclerViewSearch.setAdapter(dataAdapter_messages);
            dataAdapter_messages.notifyDataSetChanged();
            cursor.close();
        } catch (SQLException sqlEx) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), sqlEx.getMessage() + " _1003");

        }
    }
    //region search- initRecyclerSearch
    void intiRecyclerview(RecyclerView recyclerView) {
        // One column with 4 dp spacing. SampleRecycler serves as the adapter until the first
        // search sets a DataAdapter_TextMessages.
        try {
            recyclerView.setHasFixedSize(true);
            int numberOfColumns = 1;
            recyclerView.setLayoutManager(new GridLayoutManager(context, numberOfColumns));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));


            recyclerView.setAdapter(new SampleRecycler());
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1004");
        }
    }

    /**
     * Converts dp to whole pixels with the screen density. On a 2.75 density screen, 4 dp is 11.0
     * and rounds to 11.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
    //endregion

    void setMenuNavigation()
    {
        // Sets up the shared toolbar. Back returns the result and finishes, the highlighted button
        // shows the "image_maker" demo, and the search button gets a save icon and saves.
        try
        {
            ImageButton naviBTNBackto = (ImageButton) findViewById(R.id.NaviBTNBackto);
            naviBTNBackto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result must be set before finish so the caller receives it.
                    set_resulte();

                    finish();

                }
            });


            ImageButton BTNMenuSelectd;
            BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(getResources().getDrawable(R.drawable.help1));
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVideoHelper showVideoHelper=new showVideoHelper(makePicture.this);
                    showVideoHelper.showDemo("image_maker",BTNMenuSelectd);

                }
            });

            ImageButton BTNSearch;
            BTNSearch = (ImageButton) findViewById(R.id.NaviBTNSearch);
            BTNSearch.setVisibility(View.VISIBLE);
            BTNSearch.setBackground(getResources().getDrawable(R.drawable.save_alt_24));
            BTNSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImages();

                }
            });
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1005");
        }
    }
    /**
     * Drops the helper reference when the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        dbHelper=null;
        super.onDestroy();


    }


    /**
     * Posts an empty form to the server's getbackgroundmaker.php. The reply should be a JSON
     * object whose "my_info" array holds items with "id", "name" and "url". Each becomes an
     * unloaded row_backgroundmaker in the horizontal list.
     */
    protected void GetListBackground() {
        try {
            // The base address comes from the urlCTDB string resource.
            String url = getString(R.string.urlCTDB)+"getbackgroundmaker.php/";
            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Volley delivers this callback on the main thread, so the adapter can
                            // be set here directly.
                            try {
                                JSONObject jObj = new JSONObject(response);
                                JSONArray jArr = jObj.getJSONArray("my_info");

                                // An empty array leaves the list without an adapter, and nothing
                                // is shown to the user.
                                if (jArr.length() > 0) {
                                    ArrayList<row_backgroundmaker> data = new ArrayList<row_backgroundmaker>();
                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject obj = jArr.getJSONObject(i);
                                        row_backgroundmaker rowBackgroundmaker = new row_backgroundmaker();
                                        // id arrives as a string and is parsed; a non-numeric id
                                        // throws NumberFormatException, which the JSONException
                                        // catch does not handle.
                                        rowBackgroundmaker.setId(Integer.parseInt(obj.getString("id")));
                                        rowBackgroundmaker.setName(obj.getString("name"));
                                        rowBackgroundmaker.setUrl(obj.getString("url"));
                                        rowBackgroundmaker.setLoaded(false);
                                        data.add(rowBackgroundmaker);


                                    }
                                    DataAdapter_backgroundmaker dataAdapter_backgroundmaker = new DataAdapter_backgroundmaker(context, data);
                                    recyclerView_backgroundmaker.setAdapter(dataAdapter_backgroundmaker);
                                    dataAdapter_backgroundmaker.notifyDataSetChanged();

                                }
                            } catch (JSONException err) {
                                // Malformed JSON is only printed, not shown to the user.
                                err.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A dialog appears only when the server answered with a body, such as an error
                    // page. Timeouts and connection failures have no networkResponse and pass
                    // silently.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), " _1006");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The POST carries no fields.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            //region Retry Policy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    90000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //endregion

            // Add the request to the RequestQueue.
            VolleyRequestQueue.getInstance().getRequestQueue(this).add(stringRequest);
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1007");

        }
    }
    /**
     * Shows one downloaded background per row. The per-row loaded flag is set when Picasso
     * finishes the thumbnail, and a row can be chosen only after that.
     */
    public class DataAdapter_backgroundmaker extends RecyclerView.Adapter<DataAdapter_backgroundmaker.ViewHolder> {
        public Context context;
        private ArrayList<row_backgroundmaker> data_info;


        public DataAdapter_backgroundmaker(Context context, ArrayList<row_backgroundmaker> data_info) {
            this.data_info = data_info;
            this.context = context;


        }

        @NonNull
        @Override
        public DataAdapter_backgroundmaker.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_backgroundmaker, parent, false);
            return new DataAdapter_backgroundmaker.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DataAdapter_backgroundmaker.ViewHolder holder, final int position) {
            try {
                holder.name.setText(data_info.get(position).getName());
                // Loads the thumbnail. onSuccess marks the row loaded; onError leaves it unloaded,
                // so that row keeps showing the wait message when tapped.
                Picasso.get().load(data_info.get(position).getUrl()).into(holder.img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        data_info.get(position).setLoaded(true);
                    }
                    @Override
                    public void onError(Exception e) {

                    }
                });
                // Tapping the picture behaves exactly like tapping the name below.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data_info.get(position).isLoaded())
                            setonClick(position);
                        else
                            showalert("The image is being downloaded...",
                                    "Please wait while the image is downloading then select it","");
                    }
                });
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the name, like tapping the image, selects the background only
                        // after Picasso has loaded its thumbnail, which is marked in onSuccess
                        // above; setonClick then finds the picture in Picasso's memory cache.
                        if (data_info.get(position).isLoaded())
                        {
                            setonClick(position);
                        }
                        else {
                            showalert("The image is being downloaded...",
                                    "Please wait while the image is downloading then select it","");
                        }

                    }
                });
            } catch (Exception ex) {
                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1009");

            }
        }


        @Override
        public int getItemCount() {
            return data_info.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.rowBackgroundMaker_name);
                img = (ImageView) itemView.findViewById(R.id.rowBackgroundMaker_img);

            }
        }

        /**
         * Switches to bitmap-background mode with row id's picture. fg_type=1 makes the redraw
         * read img_main's drawable. The colour and colour filter left by colour mode are cleared
         * first so they do not tint the picture.
         */
        void setonClick(int id)
        {
            try
            {
                fg_type=1;
                img_main.setBackgroundColor(Color.TRANSPARENT);
                img_main.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                // The same url as the thumbnail, so after a successful thumbnail load the picture
                // is expected from Picasso's cache.
                Picasso.get().load(data_info.get(id).getUrl()).into(img_main);
                // The redraw uses whatever img_main shows at this point, then img_txt is set so
                // the result can be saved.
                writeTextOnDrawable();
                img_txt=true;

            }
            catch (Exception ex)
            {
                // Any failure from the load or the redraw shows a wait message and skips the error
                // report.
                showalert("Warning...","Default backgrounds are being downloaded\n\n Please wait... ","");
            }
        }

    }

    /**
     * Opens the colour picker with alpha support as requested. On OK, flag "bg" replaces
     * img_main's image with a solid colour, drawn both as background and as a SRC_ATOP filter.
     * Flag "txt" sets the caption colour, which is what the redraw then paints with. Either way
     * the picture is redrawn.
     */
    private int OpenColorPickerDialog(boolean AlphaSupport,String flag)
    {
        // A one-element array, so the anonymous listener can write the chosen colour into a
        // variable of the enclosing method.
        final int[] col = {R.color.colorPrimary};
        try
        {
            final yuku.ambilwarna.AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, R.color.colorPrimary, AlphaSupport, new AmbilWarnaDialog.OnAmbilWarnaListener()
            {
                @Override
                public void onCancel(AmbilWarnaDialog dialog)
                {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // color is the color selected by the user.
                    col[0] = color;
                    if (flag.equals("bg"))
                    {
                        // Resource 0 clears any picture so only the colour remains. The bg caller
                        // has already set fg_type to 0, so the redraw captures this view as a
                        // screenshot.
                        img_main.setImageResource(0);
                        img_main.setBackgroundColor(color);
                        img_main.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                    if (flag.equals("txt"))
                    {
                        txttitle_matn.setTextColor(color);
                    }
                    // Runs for both flags after the fields are updated, so the composed picture
                    // always shows the new colour.
                    writeTextOnDrawable();
                }
            });

            dialog.show();
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1008");
        }
        return col[0];
    }

    //region DataAdapter_TextMessages
    public class DataAdapter_TextMessages extends RecyclerView.Adapter<DataAdapter_TextMessages.ViewHolder> {
        public Context context;
        private ArrayList<row_TextMessage> data_info;


        public DataAdapter_TextMessages(Context context, ArrayList<row_TextMessage> data_info) {
            this.data_info = data_info;
            this.context = context;


        }

        /**
         * Same as the activity's showalert but uses the adapter's context for the dialog and the
         * report.
         */
        void showalert(String Title,String Message, String err){
            try
            {
                customShowalert cs=new customShowalert(context,Title,Message,"");
                cs.show_dialog();
                if (err != "")
                {//گزارش خطا به سرور
                    ReportError RE=new ReportError(context);
                    RE.sendError(err);
                }
            }
            catch (Exception ex)
            {
            }
        }
        @NonNull
        @Override
        public DataAdapter_TextMessages.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_textmessages, parent, false);
            return new DataAdapter_TextMessages.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DataAdapter_TextMessages.ViewHolder holder, final int position) {
            try {
                // Text colour is set on every bind.
                holder.NameMessage.setTextColor(ContextCompat.getColor(context, R.color.blockText));//در صورتی که متن یا آیکون جستحو باشد
                if (data_info.get(position).getPosition()==-1){
                    holder.NameMessage.setTextSize(14);
                    holder.splitLine.setVisibility(View.GONE);
                }
                holder.NameMessage.setText("" +data_info.get(position).getMessage());
                // Copies the tapped message into the dialog's edit field. This replaces what was
                // typed, and because setText triggers the text watcher, a new search runs on the
                // copied message.
                holder.NameMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtMatn.setText(data_info.get(position).getMessage());
                    }
                });







            } catch (Exception ex) {
                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1010");
            }
        }


        @Override
        public int getItemCount() {
            return data_info.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView NameMessage;
            private View splitLine;
            private CheckBox ChSelectAll;
            public ViewHolder(View itemView) {
                super(itemView);
                NameMessage = (TextView) itemView.findViewById(R.id.RowTextMessagesName);
                splitLine=(View) itemView.findViewById(R.id.RowTextMessagesSplitLine);
                ChSelectAll=(CheckBox) itemView.findViewById(R.id.RowTextMessagesCHSelected);
                // The selection checkbox in the shared row layout is never shown in this list.
                ChSelectAll.setVisibility(View.GONE);

            }
        }



    }
    //endregion



    //****************************************
    //region Background Setting
    public class DataAdapter_bgms extends RecyclerView.Adapter<DataAdapter_bgms.ViewHolder> {
        public Context context;
        private ArrayList<row_bgmakersetting> data_info;


        /**
         * Holds the six tool entries built by get_list_bgms. Each entry's id picks both its icon
         * and its action.
         */
        public DataAdapter_bgms(Context context, ArrayList<row_bgmakersetting> data_info) {
            this.data_info = data_info;
            this.context = context;


        }

        @NonNull
        @Override
        public DataAdapter_bgms.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bgmakerstting, parent, false);
            return new DataAdapter_bgms.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DataAdapter_bgms.ViewHolder holder, final int position) {
            try {
                holder.name.setText(data_info.get(position).getName());
                // Ids 1 to 6 each get a top icon; any other id keeps the name with no icon.
                switch (data_info.get(position).getId())
                {
                    case 1:
                        Drawable d1 =  getResources().getDrawable(R.drawable.image_24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);

                        break;

                    case 2:
                        Drawable d2 =  getResources().getDrawable(R.drawable.text_format_24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);

                        break;

                    case 3:
                        Drawable d3 =  getResources().getDrawable(R.drawable.font_download24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d3, null, null);

                        break;

                    case 4:
                        Drawable d4 =  getResources().getDrawable(R.drawable.color_lens_24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d4, null, null);
                        break;
                    case 5:
                        Drawable d5 =  getResources().getDrawable(R.drawable.align_center_24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d5, null, null);
                        break;

                    case 6:
                        Drawable d6 =  getResources().getDrawable(R.drawable.brightness_4_24);
                        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, d6, null, null);
                        break;

                }

                // The click passes the entry's id, not its position, so the order of the list does
                // not affect the action.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setonClick_bgms(data_info.get(position).getId());
                    }
                });





            } catch (Exception ex) {
                showalert("", "An error has occurred in the application...", ex.getMessage() + "_090");

            }
        }


        @Override
        public int getItemCount() {
            return data_info.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.rowbgms_name);

            }
        }

        /**
         * Maps a tool id to its action: 1 gallery background, 2 caption dialog, 3 font and size, 4
         * caption colour, 5 alignment, 6 transparency. Each branch reports its own failure with
         * code _1017; unknown ids do nothing.
         */
        void setonClick_bgms(int id)
        {
            switch (id)
            {
                case 1://image
                    try {
                        upload_background();
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;
                case 2://text
                    try {
                        show_dialogAddText();
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;
                case 3://Font
                    try {
                        show_dialogSetSetting(1);
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;
                case 4://color
                    try {
                        // Uses the "txt" flag and leaves fg_type as it is, so the background mode
                        // is kept.
                        OpenColorPickerDialog(true,"txt");
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;

                case 5://property
                    try {
                        show_dialogSetSetting(2);
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;
                case 6://opacity
                    try {
                        show_dialogSetSetting(3);
                    }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1017");}
                    break;

            }
        }

    }


    /**
     * Builds the fixed tool list. The ids here must match the icon switch in onBindViewHolder and
     * the action switch in setonClick_bgms.
     */
    void get_list_bgms(){
        try {

            ArrayList<row_bgmakersetting> data = new ArrayList<row_bgmakersetting>();
            data.add(new row_bgmakersetting(1, "background"));
            data.add(new row_bgmakersetting(2, "Add text"));
            data.add(new row_bgmakersetting(3, "Font"));
            data.add(new row_bgmakersetting(4, "Color"));
            data.add(new row_bgmakersetting(5, "Text alignment"));
            data.add(new row_bgmakersetting(6, "Transparency"));
            DataAdapter_bgms dataAdapter_bm = new DataAdapter_bgms(context, data);
            recyclerView_bgms.setAdapter(dataAdapter_bm);
            dataAdapter_bm.notifyDataSetChanged();

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1011");
        }
    }

    //endregion

    //****************************************

    void upload_background(){
        // Starts the system image picker on the shared image collection; the choice comes back in
        // onActivityResult.
        try
        {
            //تصویر گالری را ایجاد می کند

            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMG);

        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1012");
        }
    }

    /**
     * Saves only after a caption or background has been set (img_txt). The source is img_final's
     * drawable, which must be the BitmapDrawable produced by writeTextOnDrawable. Text passed in
     * has not been drawn yet, so it is drawn here first.
     */
    void saveImages(){

        // Without img_txt only a warning appears and nothing is written.
        if (img_txt)
        {
            try {
                // Draws the caption first when nothing has been composed yet, for example when the
                // text came in the starting intent.
                if (img_final.getDrawable() == null)
                    writeTextOnDrawable();
                // The cast holds because writeTextOnDrawable always puts a BitmapDrawable into
                // img_final.
                BitmapDrawable drawable = (BitmapDrawable)img_final.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                // The bitmap is copied before compressing, so the saved file comes from a separate
                // copy and not from the one shown in img_final.
                Bitmap bitmap_copy=bitmap.copy(Bitmap.Config.ARGB_8888, true);



                // Ten digits (month, day, hour, minute, second) after "MS". Two saves in the same
                // second of the same day get the same name.
                String date = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());//to avoid duplicates and names not accepted by Android and iOS
                String fname = "MS" + date + ".jpg";

                String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                // Directory where the image is stored
                String path;
                // From Android 10 (API 29) on the file goes to the app's private files directory;
                // on older versions it goes under the public storage directory built from the data
                // directory's path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = context.getFilesDir().toString();
                } else {
                    path = Environment.getExternalStoragePublicDirectory(Environment.getDataDirectory().toString()).toString();
                }
                // Files go into a "zaldanor/.img" subfolder, which mkdirs creates on first use.
                File storagePath = new File(path + "/zaldanor/.img");
                storagePath.mkdirs();
                File mediaFile = new File(storagePath, fname);

                boolean success = true;
                // An existing file with the same name is deleted and then overwritten. success
                // stays false, so the error dialog is shown and no database row is added for it.
                if (mediaFile.exists()) {
                    success = false; //check if the file already exists
                    mediaFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(mediaFile);
                    // JPEG at quality 80, so transparent areas are not kept in the saved file.
                    bitmap_copy.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                    if (success) {
                        dbHelper.chackdatacopydatabase();
                        dbHelper.opendatabase();
                        // Records the file name with show set to '1'. The name contains only
                        // letters, digits and ".jpg", so it fits the quoted literal.
                        String query = "INSERT INTO image (name,show) VALUES('"
                                + fname + "','1')";
                        dbHelper.exqutdatabase(query);
                        // When StateShowingMessage reports state 1, a reload flag is set through
                        // setReloadService.
                        if (StateShowingMessage.getState()==1)
                        {
                            StateShowingMessage.setReloadService(1);
                        }

                        // After a save img_txt is cleared, so the same picture cannot be saved
                        // again until something changes, and the caller is told an image was
                        // added.
                        img_txt=false;
                        result_back="yes";
                        showalert("The image was saved correctly", "The image was saved correctly, you can see it in the image messages section", "");
                    }
                    else
                    {
                        showalert("Error ...", "Image could not be saved properly", "");
                    }
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1013");
                }

                // Asks the media scanner to index the file after the write attempt, whatever its
                // outcome; the completion callback does nothing.
                MediaScannerConnection.scanFile(context, new String[] {mediaFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

            }catch (Exception ex){showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1014");}
        }
        else
        {
            showalert("Warning...", "No image or text was selected to create the subliminal image. Please try again","");
        }
    }

    /**
     * Treats any returned data as a picked image, whatever the request or result code; a cancelled
     * pick returns null data and is skipped. The picture becomes img_main's bitmap and the caption
     * is redrawn over it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
        {
            try {
                // When an Image is picked
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the Image from data
                Uri selectedImage = data.getData();


                // The DATA column is read from the picked item, but the bitmap itself is decoded
                // from the uri through a file descriptor below.
                Cursor cursor = context.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);

                // When decoding fails this is null, so the size check below throws and the failure
                // is reported as _1015.
                Bitmap bitmap_temp=getBitmapFromUri(selectedImage);
                //******************************
                //Reduction in background volume height 1200
                if (bitmap_temp.getHeight()>1200 || bitmap_temp.getHeight()>1000  ){
                    // Any height over 1000 px meets this test. Both sides go to two thirds with
                    // integer math, so 1600x1200 becomes 1066x800.
                    bitmap_temp = Bitmap.createScaledBitmap(bitmap_temp, bitmap_temp.getWidth()*2/3,
                            bitmap_temp.getHeight()*2/3,  false);
                }
                //*****************************
                img_main.setImageResource(0);
                img_main.setBackgroundColor(Color.TRANSPARENT);
                img_main.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                // setImageBitmap wraps the bitmap in a BitmapDrawable, which writeTextOnDrawable
                // relies on when it casts img_main's drawable.
                img_main.setImageBitmap(bitmap_temp);
                img_txt=true;
                cursor.close();
                // Bitmap mode must be set before the redraw so the picture is read directly rather
                // than captured from the view.
                fg_type=1;
                writeTextOnDrawable();
            } catch (Exception e) {
                e.printStackTrace();
                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1015");


            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the uri read-only through the content resolver and decodes it at full size. Returns
     * null after reporting _1016 if opening fails; it also returns null when the data cannot be
     * decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException
    {
        Bitmap image=null;
        try
        {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1016");
        }

        return image;
    }

    /**
     * Composes the saved picture. It takes the background bitmap, copies it as mutable ARGB_8888,
     * sets up a Paint from the caption view's colour and style plus font_name, opacity_txt,
     * property and font_size, and draws main_matn line by line. The result is set as img_final's
     * drawable. It must run after any change to those fields for the change to reach the saved
     * image.
     */
    private void writeTextOnDrawable()
    {
        Bitmap bitmap;
        // In bitmap mode img_main's drawable must be a BitmapDrawable; in colour mode the view is
        // rendered instead, which needs it laid out with a non-zero size.
        if (fg_type!=0)
        {
            BitmapDrawable drawable = (BitmapDrawable)img_main.getDrawable();
            bitmap =drawable.getBitmap();
        }
        else
        {
            bitmap=screenShot(img_main);
        }



        // Canvas needs a mutable bitmap, and the copy keeps img_main's own bitmap untouched.
        Bitmap b= bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Loaded from assets on every redraw, so a font_name missing from assets fails here.
        Typeface tf=Typeface.createFromAsset(getAssets(), font_name);


        Paint paint=new Paint();
        paint.setStyle(txttitle_matn.getPaint().getStyle());
        // Text colour comes from the visible caption, which OpenColorPickerDialog's "txt" branch
        // sets.
        paint.setColor(txttitle_matn.getCurrentTextColor());
        paint.setTypeface(tf);
        // Set before the other paint settings; setColor earlier already replaced the alpha, so
        // this value is the one that applies.
        paint.setAlpha(opacity_txt);

        switch (property)
        {
            case "center":
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case "right":
                paint.setTextAlign(Paint.Align.RIGHT );
                break;

            case "left":
                paint.setTextAlign(Paint.Align.LEFT);
                break;

            default:
                paint.setTextAlign(Paint.Align.CENTER);

        }

        paint.setTextSize(font_size);
        Rect boundsource = new Rect();
        Canvas canvas = new Canvas(b);

        // Measures the full caption as one line, including any existing "\n", at the size set just
        // above.
        paint.getTextBounds(main_matn, 0, main_matn.length(), boundsource);
        // If the whole caption, measured as one line, is within 4 px of the canvas width or wider,
        // initView inserts a line break into main_matn. This has to run before main_matn is split
        // further down so the new break shows in this same drawing. The break is stored, so it
        // stays for later redraws, which leave a caption that already has one as it is.
        if (boundsource.width() >= (canvas.getWidth() - 4) && !main_matn.contains("\n"))
        {
            initView();
        }
        // x follows the alignment: 5 px in from the left edge for LEFT, from the right edge for
        // RIGHT, and the horizontal centre minus 5 for CENTER.
        int x = (canvas.getWidth() / 2)-5;
        // With a 1080 px canvas: CENTER draws at 535, LEFT at 5 and RIGHT at 1075, each relative
        // to the anchor that the alignment selects.
        if (paint.getTextAlign() == Paint.Align.LEFT)
            x = 5;
        else if (paint.getTextAlign() == Paint.Align.RIGHT)
            x = canvas.getWidth() - 5;


        // ascent is negative, so subtracting half of descent+ascent moves the baseline down to
        // centre the first line. For example, height 800 with ascent -32 and descent 9 gives 400 +
        // 11 = 411 with integer division.
        int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));



        // Only the first line is centred vertically; each further line goes lower by descent minus
        // ascent (41 px with the figures above), so a multi-line caption extends below the middle.
        String[] result = main_matn.split("\n");
        for (String s:result)
        {

            canvas.drawText(s, x, y, paint);
            y = (int) (y + (paint.descent() - paint.ascent()));
        }

        BitmapDrawable b_Drawable = new BitmapDrawable(getResources(), b);

        // This drawable is what saveImages reads and casts.
        img_final.setImageDrawable(b_Drawable);
    }

    /**
     * Renders view into a new ARGB_8888 bitmap of its current size. createBitmap throws if the
     * view has not been laid out and its width or height is 0. It also leaves frameLayout_temp
     * invisible.
     */
    public Bitmap screenShot(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        frameLayout_temp.setVisibility(View.INVISIBLE);
        return bitmap;
    }


    private String split_matn(int len)
    {
        String splitstrin="";
        for(int i=0;i<=main_matn.length();i+=len)
        {

            splitstrin +=main_matn.substring(i,len)+"\n";
        }
        return splitstrin;
    }

    /**
     * Adds one line break to main_matn, after the word at about 60 % of the word count, and shows
     * the result on the caption view. For "one two three four five", mid is round(3.0) = 3, giving
     * "one two three four\n five": the second line begins with the joining space. A one-word
     * caption gives mid 1, which is lowered to 0, so the break ends up after that single word.
     */
    private void initView()
    {

        Paint textPaint =new Paint();
        textPaint.measureText(main_matn);
        // Splits on every single whitespace character, so double spaces produce empty items that
        // still count as words.
        List<String> items = Arrays.asList(main_matn.split("\\s"));

        // break the text into two lines at about 60% of its words
        int mid = (int) Math.round(items.size() * 0.6);
        // Keeps mid inside the list; rounding can reach items.size() only when the list has one
        // element.
        if (mid >= items.size())
        {
            mid = items.size() - 1;
        }

        // Arrays.asList gives a fixed-size list that allows set, so the break is appended to the
        // chosen word in place.
        String col = items.get(mid);
        items.set(mid,col + "\n");


        // Words are rejoined with single spaces, so tabs that matched \s are turned into spaces. A
        // caption that already has a break never gets here (see writeTextOnDrawable).
        main_matn =  TextUtils.join(" ", items);
        // The visible caption is updated so it matches the text that is drawn and saved.
        txttitle_matn.setText(main_matn);
    }


    //region DialogAddTextImageMaker_StmiSala
    void show_dialogSetSetting(int id){
        // Opens one settings panel: 1 font and size, 2 alignment, 3 opacity. All three panels are
        // hidden first and only the requested one is shown. Apply redraws and closes; any other id
        // leaves an empty dialog.
        try {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.dialog_imgmakerstting, null);
                TextView TvTitle = (TextView) mView.findViewById(R.id.DialogIMGmakerSettingTitle);
                ImageView btnApplay = (ImageView) mView.findViewById(R.id.DialogIMGmakerSettingApplay);

                ImageView btnClose = (ImageView) mView.findViewById(R.id.DialogIMGmakerSettingClose);
                LinearLayout linearFont=(LinearLayout)mView.findViewById(R.id.DialogIMGmakerFontLinear);
                LinearLayout linearProperty=(LinearLayout)mView.findViewById(R.id.DialogIMGmakerPropertyLinear);
                LinearLayout linearOpacity=(LinearLayout)mView.findViewById(R.id.DialogIMGmakerOpacityLinear);
                linearFont.setVisibility(View.GONE);
                linearProperty.setVisibility(View.GONE);
                linearOpacity.setVisibility(View.GONE);

                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();
                dialog.show();
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // Apply redraws with the current fields; the controls below have already changed
                // those fields.
                btnApplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        writeTextOnDrawable();
                        dialog.cancel();
                    }
                });
                switch (id)
                {
                    case 1://Text setting
                        {
                            TvTitle.setText("Select text font...");
                            linearFont.setVisibility(View.VISIBLE);

                            RadioButton rb1=(RadioButton)mView.findViewById(R.id.DialogIMGmakerSetting_rb1);
                            RadioButton rb2=(RadioButton)mView.findViewById(R.id.DialogIMGmakerSetting_rb2);
                            RadioButton rb3=(RadioButton)mView.findViewById(R.id.DialogIMGmakerSetting_rb3);
                            RadioButton rb4=(RadioButton)mView.findViewById(R.id.DialogIMGmakerSetting_rb4);
                            RadioButton rb5=(RadioButton)mView.findViewById(R.id.DialogIMGmakerSetting_rb5);

                            // Checks the radio button for the current font; a font_name outside
                            // these five leaves none checked.
                            switch (font_name)
                            {
                                case "test.ttf":
                                    rb1.setChecked(true);
                                    break;
                                case "Shabnam.ttf":
                                    rb2.setChecked(true);
                                    break;
                                case "Arbaeen.ttf":
                                    rb3.setChecked(true);
                                    break;
                                case "Kamran3.ttf":
                                    rb4.setChecked(true);
                                    break;
                                case "BaranOutline.ttf":
                                    rb5.setChecked(true);
                                    break;
                                default:
                            }
                            TextView txtSize=(TextView)mView.findViewById(R.id.DialogIMGmakerSetting_simpletxtSize);
                            SeekBar seekBarTxt=(SeekBar)mView.findViewById(R.id.DialogIMGmakerSetting_seektxtSize);
                            //**************************************************
                            seekBarTxt.setProgress(font_size);
                            txtSize.setText(""+font_size);
                            txtSize.setTextSize(font_size);
                            // font_size follows the bar on every change, but the picture is
                            // redrawn only when the finger lifts. The preview label grows with the
                            // value, in sp.
                            seekBarTxt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    font_size=seekBar.getProgress();
                                    txtSize.setTextSize(progress);
                                    txtSize.setText(""+ seekBar.getProgress());

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    writeTextOnDrawable();
                                }
                            });

                        }
                        break;
                    case 2://alignment setting
                        {
                            TvTitle.setText("Text location alignment...");
                            linearProperty.setVisibility(View.VISIBLE);
                            final TextView TvTitletxtpreview= (TextView)mView.findViewById(R.id.DialogIMGmakerSetting_simpleproperty) ;
                            // An empty caption keeps the layout's own preview text.
                            if (main_matn.length()>0)
                            {
                                TvTitletxtpreview.setText(main_matn);
                            }
                            switch (property)
                            {
                                case "center":
                                    TvTitletxtpreview.setGravity(Gravity.CENTER);
                                    break;
                                case "right":
                                    TvTitletxtpreview.setGravity( Gravity.RIGHT);
                                    break;
                                case "left":
                                    TvTitletxtpreview.setGravity( Gravity.LEFT);
                                    break;
                                default:

                            }
                            ImageView pCenter =(ImageView)mView.findViewById(R.id.DialogIMGmakerSetting_pCenter);
                            ImageView pRight =(ImageView)mView.findViewById(R.id.DialogIMGmakerSetting_pRight);
                            ImageView pLeft =(ImageView)mView.findViewById(R.id.DialogIMGmakerSetting_pLeft);
                            // Each alignment button sets property, moves the preview and redraws
                            // the picture at once, without waiting for Apply.
                            pRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    property="right";
                                    TvTitletxtpreview.setGravity( Gravity.RIGHT);
                                    writeTextOnDrawable();
                                    TvTitletxtpreview.setText(TvTitletxtpreview.getText().toString());

                                }
                            });
                            pCenter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    property="center";
                                    TvTitletxtpreview.setGravity(Gravity.CENTER);
                                    writeTextOnDrawable();
                                    TvTitletxtpreview.setText(TvTitletxtpreview.getText().toString());

                                }
                            });
                            pLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    property="left";
                                    TvTitletxtpreview.setGravity( Gravity.LEFT);
                                    writeTextOnDrawable();
                                    TvTitletxtpreview.setText(TvTitletxtpreview.getText().toString());

                                }
                            });



                        }
                        break;
                    case 3://Transparency
                        {
                            // Both bars are set from the stored fields before their listeners are
                            // attached.
                            final TextView opacityimgval=(TextView)mView.findViewById(R.id.DialogIMGmakerSetting_ValueOpacityImages);
                            final SeekBar opacityimg=(SeekBar)mView.findViewById(R.id.DialogIMGmakerSetting_OPacityImages);
                            TvTitle.setText("Text and background transparency...");

                            linearOpacity.setVisibility(View.VISIBLE);

                            //************************
                            opacityimgval.setText(""+opacity_img);
                            opacityimg.setProgress(opacity_img);
                            //*************************

                            final TextView opacitytxtsimple=(TextView)mView.findViewById(R.id.DialogIMGmakerSetting_SimpleOpasityText);
                            final SeekBar opacitytxt=(SeekBar)mView.findViewById(R.id.DialogIMGmakerSetting_OpacityText);

                            //*****************************
                            //اختصاص ارزش
                            opacitytxtsimple.setText(""+opacity_txt);
                            opacitytxt.setProgress(opacity_txt);
                            //*****************************
                            opacityimg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    opacity_img =seekBar.getProgress();
                                    // The image value goes to the alpha of img_main and img_final
                                    // only when img_main has a background. It is not used by
                                    // writeTextOnDrawable.
                                    if (img_main.getBackground() != null)
                                    {
                                        img_main.setAlpha(opacity_img);
                                        img_final.setAlpha(opacity_img);
                                    }
                                    opacityimgval.setText(""+ opacity_img);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    writeTextOnDrawable();

                                }
                            });
                            opacitytxt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // The preview and the on-screen caption use progress/max as a
                                    // fraction, e.g. 128 of 255 gives about 0.5. opacity_txt keeps
                                    // the raw progress, which writeTextOnDrawable passes to
                                    // Paint.setAlpha.
                                    opacity_txt =seekBar.getProgress();
                                    opacitytxtsimple.setAlpha((float)opacitytxt.getProgress()/seekBar.getMax());
                                    txttitle_matn.setAlpha(opacitytxtsimple.getAlpha());
                                    opacitytxtsimple.setText(""+opacity_txt);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    writeTextOnDrawable();
                                }
                            });

                        }
                        break;
                }

            }
            catch (Exception ex){
                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1018");}
    }
    /**
     * Takes the clicked font radio button's id, stores the matching asset name in font_name, and
     * redraws immediately. An id outside the five leaves the font unchanged but still redraws.
     */
    public void select_font(View v){
        try {
            switch (v.getId())
            {
                case R.id.DialogIMGmakerSetting_rb1:
                    font_name="test.ttf";
                    break;
                case R.id.DialogIMGmakerSetting_rb2:
                    font_name="Shabnam.ttf";
                    break;
                case R.id.DialogIMGmakerSetting_rb3:
                    font_name="Arbaeen.ttf";
                    break;
                case R.id.DialogIMGmakerSetting_rb4:
                    font_name="Kamran3.ttf";
                    break;
                case R.id.DialogIMGmakerSetting_rb5:
                    font_name="BaranOutline.ttf";
                    break;
            }
            writeTextOnDrawable();
        }
        catch (Exception ex){
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1019");}
    }

    //endregion


}
