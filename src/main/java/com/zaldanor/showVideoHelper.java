/*
 * Finds the help video for a named section of the app and opens it, spinning an hourglass on the
 * tapped button while the request runs. The method first checks connectivity. It then swaps the
 * button background, starts a stepped rotation and posts the name to the server through the shared
 * Volley queue. Either listener later stops the animation and restores the help icon. If the
 * "my_info" array has entries, the first one's url is opened through ShareData; an empty array
 * shows a not-found alert. Failures go through showalert, which shows a dialog and, when given a
 * tagged description, also sends an error report.
 */
package com.zaldanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showVideoHelper {
    Context context;
    Drawable image_bg;
    public showVideoHelper(Context context) {
        this.context=context;

    }

    /**
     * The listeners capture img_icon_tool and run after this method has returned, so the button
     * stays spinning until the server answers, fails or times out.
     */
    public void showDemo(String name,ImageButton img_icon_tool){
        try {
            if (InternetConnection.checkConnection(context) == true) {
                image_bg = context.getResources().getDrawable(R.drawable.hourglass_24);
                img_icon_tool.setBackground(image_bg);
                Animation startRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
                startRotateAnimation.setDuration(1200);
                // time taken to complete 1 cycle

                // step the rotation in discrete frames
                startRotateAnimation.setInterpolator(new Interpolator() {

                    private final int frameCount = 8;

                    @Override

                    public float getInterpolation(float input) {

                        // Quantises progress into eighths. For example, input 0.3 gives
                        // floor(2.4)=2, which returns 0.25. Each step is therefore held for 150 ms
                        // of the 1200 ms cycle, so the hourglass jumps instead of turning
                        // smoothly.
                        return (float) Math.floor(input * frameCount) / frameCount;

                    }

                });

                img_icon_tool.startAnimation(startRotateAnimation);

                // The server endpoint is the base URL from resources plus "getvideoHelper.php/";
                // the section name travels in the POST body from getParams, not in the URL.
                String url = context.getString(R.string.urlCTDB)  + "getvideoHelper.php/";
                StringRequest myReq = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response.toString());
                                    //get result
                                    JSONArray array = object.getJSONArray("my_info");
                                    // Only the first entry is used; any further entries in the
                                    // array are ignored.
                                    if (array.length() > 0)
                                    {
                                        JSONObject json_data = array.getJSONObject(0);
                                        new ShareData(context).OpenUrl(json_data.getString("url").trim());
                                    }
                                    else {
                                        // showalert matches this exact title to pass the "help"
                                        // flag to the dialog, so rewording it here changes the
                                        // dialog's behaviour.
                                        showalert("The requested guide was not found", "The guide in this section is not available at the moment. Click on the thumbnail button for a complete guide to using the application.", "");
                                    }
                                    // Runs after both branches, so the spinner stops whether a
                                    // video was found or not.
                                    img_icon_tool.clearAnimation();
                                    image_bg = context.getResources().getDrawable(R.drawable.help1);
                                    img_icon_tool.setBackground(image_bg);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    // The suffixes tell the error reports apart: _1001 for an
                                    // unparsable reply, _1003 for a Volley failure and _1002 for
                                    // an exception while setting the request up.
                                    showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1001");
                                    img_icon_tool.clearAnimation();
                                    image_bg = context.getResources().getDrawable(R.drawable.help1);
                                    img_icon_tool.setBackground(image_bg);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                img_icon_tool.clearAnimation();
                                image_bg = context.getResources().getDrawable(R.drawable.help1);
                                img_icon_tool.setBackground(image_bg);
                                showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), error + " _1003");
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("name", name);
                        return parameters;
                    }
                };
                // Each attempt may wait 10 seconds, with Volley's default retry count and backoff
                // multiplier applied on top.
                myReq.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                VolleyRequestQueue.getInstance().getRequestQueue(context).add(myReq);

                // Only drops this object's reference to the hourglass drawable; the button keeps
                // showing it, and the listeners assign the field again when they run.
                image_bg=null;
            }
            else
            {
                // An empty description means showalert shows the dialog but sends no error report.
                showalert("Internet connection error ","You must be connected to the Internet to use this part of the application. Please connect your phone to the Internet and try again.","");
            }
        }
        catch (Exception e) {
            // Catches only failures raised while building or queuing the request; problems in the
            // network call itself arrive through the error listener instead.
            img_icon_tool.clearAnimation();
            image_bg = context.getResources().getDrawable(R.drawable.help1);
            img_icon_tool.setBackground(image_bg);
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1002");

        }
    }

    /**
     * The dialog is always shown. The report is sent only for a non-empty description, and any
     * exception inside is swallowed so alerts never disturb the caller.
     */
    void showalert(String title,String text,String bug_description)
    {
        try {
            String error_toleranca="";
            if (title.equals("The requested guide was not found")) {
                error_toleranca="help";
            }
            customShowalert report=new customShowalert(context,title,text,error_toleranca);
            report.show_dialog();
            if (bug_description != "") {
                new ReportError(context).sendError(bug_description);
            }
        }
        catch (Exception e){

        }
    }

}
