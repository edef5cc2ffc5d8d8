/*
 * Screen where the user submits a question together with a mobile number and sees their earlier
 * questions with their answers. onCreate wires the toolbar buttons, calls init to bind views and
 * set up the list and loading image, and then loads the list when online. Submitting checks the
 * connection, then check_phone, then addRequest, which posts the question and reloads the list
 * through GetlistMyQuestion on a "save" reply. Both requests identify the user by the device's
 * unique id from MyDeviceInfo. Alerts go through showalert, which also reports a non-empty error
 * code. Leaving by the back key or the toolbar button returns RESULT_OK with "key"="message".
 */
package com.zaldanor;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class follwUp extends AppCompatActivity {

    ImageView imgLoad ;
    TextView txtFounded;
    EditText txtQuestion,txtmobile;
    /**
     * Created in onCreate before any request is queued, because both requests' getParams read it.
     */
    MyDeviceInfo deviceInfo;

    /**
     * Detaches the list adapter and drops view and helper references when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        recyclerViewMyFAQ.setAdapter(null);
        deviceInfo=null;
        imgLoad=null;
        super.onDestroy();
    }
    /**
     * Bound in init. It shows one column, and GetlistMyQuestion replaces its adapter on each load.
     */
    RecyclerView recyclerViewMyFAQ;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key the caller receives the same "key"="message" result as from the
        // toolbar back button. Calling super keeps the normal back handling,
        // which finishes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra("key", "message");
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All the view ids used in init and onCreate come from this layout.
        setContentView(R.layout.activity_paytracks);
        try
        {
            ImageButton BTNMenuBackTo = (ImageButton) findViewById(R.id.NaviBTNBackto);
            BTNMenuBackTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish_activity();
                }
            });
            deviceInfo=new MyDeviceInfo(this);
            init();
            // The list loads once on entry, and again only after a successful submit.
            if (InternetConnection.checkConnection(this)) {
                GetlistMyQuestion();
            } else {
                showalert(getString(R.string.title_execution1), "No internet connection", "");
            }

            // Checks run in order: connection, then the phone field, then addRequest, which also
            // requires non-empty question text.
            Button btnReg=(Button)findViewById(R.id.FragmentMyFAQBTNSubmit);
            btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(InternetConnection.checkConnection(follwUp.this)){
                        if(check_phone())
                        {
                            addRequest();
                        }
                    }else {
                        showalert("Lack of internet access...","You must be connected to the Internet to submit your questions and requests" +
                                "\nPlease connect your phone to the internet and re-enter this section",""
                        );
                    }
                }
            });

            // The help button plays the demo keyed "paytrak", anchored on this button.
            ImageButton BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(getResources().getDrawable(R.drawable.help1));
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVideoHelper help=new showVideoHelper(follwUp.this);
                    help.showDemo("paytrak",BTNMenuSelectd);
                }
            });

            // The R.id.NaviBTNSearch slot is shown with the instagram drawable and opens
            // R.string.urlInstagram.
            ImageButton BTNMenuInstagram = (ImageButton) findViewById(R.id.NaviBTNSearch);
            BTNMenuInstagram.setVisibility(View.VISIBLE);
            BTNMenuInstagram.setBackground(getResources().getDrawable(R.drawable.instagram));
            BTNMenuInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareData shareData=new ShareData(follwUp.this);
                    shareData.OpenUrl(getString(R.string.urlInstagram));
                }
            });


        }
        catch (Exception ex)
        {
            // Each catch in this class sends its own numeric suffix, _1002 to _1010, so a report
            // shows which step failed.
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1002");
        }
    }

    /**
     * Only an empty field is rejected. A value of " " passes here because there is no trim, and
     * addRequest then sends it trimmed to "". It also returns true after an exception.
     */
    boolean check_phone() {
        try{
            if (this.txtmobile.getText().toString().equals("")) {
                txtmobile.setFocusable(true);
                showalert("", "Enter your mobile number", "");
                return false;
            }
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1003");
        }
        return true;
    }

    /**
     * The loading animation is started once and the image is then hidden. The animation stays
     * attached, so addRequest only needs to make the image visible.
     */
    void initImageLoading(){
        try{

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
            anim.setDuration(1200);
            // Step the animation in 8 discrete frames
            anim.setInterpolator(new Interpolator() {
                private final int frameCount = 8;

                @Override
                public float getInterpolation(float input) {
                    // Snaps progress down to eighths. For example, input 0.3 gives floor(2.4) / 8
                    // = 0.25, so over 1200 ms each step is held for 150 ms.
                    return (float) Math.floor(input * frameCount) / frameCount;
                }
            });

            imgLoad.startAnimation(anim);
            imgLoad.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1012");
        }
    }

    /**
     * Binds the views, sets a one-column grid with 4 dp spacing, and starts the loading image. An
     * exception is shown with code _1004.
     */
    void init(){
        try{

            imgLoad = (ImageView) findViewById(R.id.imgLoading);
            txtmobile = (EditText) findViewById(R.id.FragmentMyFAQphone);
            txtFounded = (TextView) findViewById(R.id.FragmentMyFAQtxtFounded);
            txtQuestion = (EditText) findViewById(R.id.FragmentMyFAQEdittext1);
            recyclerViewMyFAQ = (RecyclerView) findViewById(R.id.FragmentMyFAQRecyclerView);



            recyclerViewMyFAQ.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            recyclerViewMyFAQ.setLayoutManager(gridLayoutManager);

            // The list gets a SampleRecycler adapter before the first server reply replaces it.
            SampleRecycler sampleRecycler=new SampleRecycler();

            recyclerViewMyFAQ.setAdapter(sampleRecycler);
            int spanCount = 1;
            int spacing = 4; // dp
            boolean includeEdge = true;

            // The 4 dp spacing is converted to pixels, and includeEdge adds spacing on the outer
            // edges too.
            GridSpacingItemDecoration decorItem = new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge);
            recyclerViewMyFAQ.addItemDecoration(decorItem);


            initImageLoading();

        }
        catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1004");
        }
    }
    /**
     * Multiplies dp by the screen density and rounds. For example, 4 dp at density 2.75 gives
     * 11.0, which becomes 11 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Posts the question text, time stamp, device id and mobile number. On a "save" reply it
     * clears the question and reloads the list.
     */
    void addRequest() {
        try {
            if (!this.txtQuestion.getText().toString().equals("")) {
                imgLoad.setVisibility(View.VISIBLE);

                // The stamp is built once at tap time as "HH:mm", a space, then
                // MyDeviceInfo.ShamsiDate(). It is copied into a final variable so getParams can
                // read it.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentDateandTime =sdf.format(Calendar.getInstance().getTime());
                 currentDateandTime+=" "+deviceInfo.ShamsiDate();
                String urlStr = getString(R.string.urlCTDB) +"inserQuestion.php/";
                final String finalCurrentDateandTime = currentDateandTime;
                StringRequest request = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            imgLoad.clearAnimation();
                            imgLoad.setVisibility(View.GONE);
                            String result = response.toString();
                            // Only the exact reply "save" counts as success. Any other text shows
                            // the retry message.
                            if (result.equals("save")) {
                                showalert("", " The question was recorded correctly and will be answered as soon as possible" +
                                                " To see your answer and request, refer to this section. Your question and request will be answered in the next 12 hours at the latest." +
                                                ""
                                        , "");
                                txtQuestion.setText("");
                                GetlistMyQuestion();
                            } else {
                                showalert("", "Error registering question .Please try again ", "");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
             error.printStackTrace();
                            // onDestroy nulls imgLoad; an error that comes after leaving only alerts.
                            if (imgLoad != null) {
                                imgLoad.clearAnimation();
                                imgLoad.setVisibility(View.GONE);
                            }
                            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), error.getMessage() + " _1005");

                        }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("dateTime", finalCurrentDateandTime);
                        // getParams reads the text fields when Volley builds the request, not at
                        // the moment of the tap.
                        params.put("soal", follwUp.this.txtQuestion.getText().toString());
                        params.put("userId", deviceInfo.getDeviceUniqueID());
                        // The trimmed mobile number is sent under the key fcmToken.
                        params.put("fcmToken", follwUp.this.txtmobile.getText().toString().trim());
                        return params;
                    }
                };
                // maxRetries -1 means no retry at all. A stalled server ends in the error alert
                // after 15 s.
                request.setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1.0f));
                VolleyRequestQueue.getInstance().getRequestQueue(this).add(request);
            } else {
                // An empty question stops here, and nothing is sent.
                showalert("", "Please type your question or request", "");
                this.txtQuestion.setFocusable(true);
            }
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1006");
        }
    }

    /**
     * The empty keyword gives a plain dialog with an "Ok" button. The third argument is error text
     * for ReportError, and an empty value means nothing is reported.
     */
    void showalert(String title, String messages, String ex) {
        try {
            customShowalert cus_alert = new customShowalert(this, title, messages, "");
            cus_alert.show_dialog();
            if (ex != "")
                new ReportError(this).sendError(ex);
        } catch (Exception e) {

        }
    }

    /**
     * Expects a JSON object whose "my_info" array holds objects with string fields id, soal, javab
     * and flag. Each becomes a row_FAQ, shown through a new DataAdapter_FAQ. A missing key throws
     * JSONException and shows the alert with _1007.
     */
    protected void GetlistMyQuestion() {
        try {
            if (InternetConnection.checkConnection(this)) {
                String urlStr = getString(R.string.urlCTDB) +"getListMyQuestion.php/";

                StringRequest request = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonResponse = new JSONObject(response.toString());
                            JSONArray jsonArray = jsonResponse.getJSONArray("my_info");
                            // With an empty array only the header text changes, and the adapter
                            // already in the list stays in place.
                            if (jsonArray.length() > 0) {
                                txtFounded.setText("List of my requests : ");
                                ArrayList<row_FAQ> fetch_val = new ArrayList<row_FAQ>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject menuObject = jsonArray.getJSONObject(i);
                                    row_FAQ rowItem = new row_FAQ();
                                    rowItem.setId(menuObject.getString("id").toString());
                                    rowItem.setSoal(menuObject.getString("soal").toString());
                                    rowItem.setJavab(menuObject.getString("javab").toString());
                                    rowItem.setFlag(menuObject.getString("flag").toString());
                                    fetch_val.add(rowItem);
                                }

                                // A new adapter is built on every load, so the rows always match
                                // the latest server reply.
                                DataAdapter_FAQ adapter = new DataAdapter_FAQ(follwUp.this,fetch_val);
                                recyclerViewMyFAQ.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                txtFounded.setText("List of my requests (item not found) :");

                            }
                        } catch (JSONException e) {
                            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1007");
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // An alert appears only when the server sent a response body, and that
                        // body is reported with the suffix _1009. Timeouts and no-connection
                        // errors pass silently.
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), jsonError + " _1009");
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", deviceInfo.getDeviceUniqueID());
                        return params;
                    }
                };
                // The timeout is 15 000 ms with one retry. Volley raises the second attempt's
                // timeout to 30 000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                VolleyRequestQueue.getInstance().getRequestQueue(this).add(request);

            } else {
                // This branch runs when the connection is lost between the caller's own check and
                // this one, such as after a save.
                showalert("", "You must be connected to the Internet to receive and send your questions...", "");
            }
        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1010");
        }
    }


    /**
     * Gives the caller the same "key"="message" result as the back key, then closes the screen.
     */
    void finish_activity() {
        Intent intent = new Intent();
        intent.putExtra("key", "message");
        setResult(RESULT_OK, intent);
        finish();

    }

}
