/*
 * Builds and shows a modal dialog from the showalert layout, and the keyword passed as ok decides
 * both which buttons appear and what the main button does. show_dialog inflates the view, sets
 * button visibility and labels, shows the dialog and only then calls onclick_btn, which wires
 * listeners onto the button fields show_dialog has just filled. On click the keyword picks the
 * action: finish the host, open the payment or messages screen, open a web page, or ask for
 * permissions. A separate free-renewal button posts the device id and reports the server's answer
 * in a snackbar. The context must be an Activity, because several paths cast it.
 */
package com.zaldanor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class customShowalert {

    Context context;
    /**
     * All three strings are set once by the constructor. ok works as a keyword, and an empty ok
     * gives a plain "Ok" dialog.
     */
    String message,title,ok;

    /**
     * These stay null until show_dialog runs. onclick_btn and updateFreeTwoDay read them, so
     * show_dialog has to come first.
     */
    TextView btnOky,btnAlredyPay ,btnUpdateFree;
    ImageView btnClose;

    /**
     * Set in show_dialog. cancel_dialog depends on it, so the dialog must be shown before any
     * cancel.
     */
    AlertDialog alertDialog;
    public customShowalert(Context context,String title,String messages,String ok){
        this.context=context;
        this.message=messages;
        this.title=title;
        this.ok=ok;
    }
        /**
         * The keyword checks below are separate ifs on exact, case-sensitive text. A keyword that
         * matches none keeps the main button visible with the layout's own label.
         */
        void show_dialog(){
                Activity activity=(Activity)context;
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // The inflate uses a null root because the AlertDialog builder later becomes the
                // view's parent.
                final View dialoglayout = inflater.inflate(R.layout.showalert, null);

                TextView txtTitle = (TextView) dialoglayout.findViewById(R.id.showalert_txttitle);
                TextView txtMessage = (TextView) dialoglayout.findViewById(R.id.showalert_txtmessage);
                btnOky = (TextView) dialoglayout.findViewById(R.id.showalert_txtOky);
                btnAlredyPay = (TextView) dialoglayout.findViewById(R.id.showalert_txtPayment);
                btnUpdateFree = (TextView) dialoglayout.findViewById(R.id.showalert_txtUpdateFree);
                btnClose = (ImageView) dialoglayout.findViewById(R.id.showalert_btnClose);

                // Default state: only the main button is shown. The Go_pay and Go_pgi branches
                // below switch it to the two alternate buttons.
                btnAlredyPay.setVisibility(View.GONE);
                btnUpdateFree.setVisibility(View.GONE);
                btnOky.setVisibility(View.VISIBLE);

                // ok must be non-null, because this first equals call would throw on null before
                // the dialog exists.
                if(ok.equals("Go_pay")){
                    btnOky.setText("پرداخت و فعال سازی");
                    btnOky.setVisibility(View.GONE);
                    btnAlredyPay.setVisibility(View.VISIBLE);
                    btnUpdateFree.setVisibility(View.VISIBLE);
                }

                if(ok.equals("Go_pgi")){
                    btnOky.setText(context.getString(R.string.pay_title));
                    btnOky.setVisibility(View.GONE);
                    btnAlredyPay.setVisibility(View.VISIBLE);
                    btnUpdateFree.setVisibility(View.VISIBLE);
                }
                if(ok.equals("finish")){
                    btnOky.setText("Back");
                }
                if(ok.equals("")){
                    btnOky.setText("Ok");
                }

                if(ok.equals("select")){
                    btnOky.setText("Select message");
                }
                if(ok.equals("DownloadUpdate")){
                    btnOky.setText("Download new version");
                }
                if(ok.equals("permision")){
                    btnOky.setText("Set permission");
                }
                if(ok.equals("help")){
                    btnOky.setText("Guide application");
                }
                // The string concatenation turns a null message or title into the visible text
                // "null" and does not throw.
                txtMessage.setText(""+message);
                txtTitle.setText(""+title);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialoglayout);
                // The dialog is created and shown before onclick_btn runs, so the listeners attach
                // to views that are already on screen.
                alertDialog = builder.create();
                alertDialog.show();
                onclick_btn();
        }

        /**
         * Any exception while the listeners are being attached is caught and ignored, which leaves
         * the buttons after it without handlers.
         */
        void onclick_btn(){
            try {
                btnOky.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every keyword closes the dialog before it acts, including keywords such
                        // as "" that take no further action.
                        cancel_dialog();
                        if (ok.equals("finish")) {
                            ((Activity) context).finish();
                        }
                        if (ok.equals("Go_pay")) {
                            // Go_pay and Go_pgi both open paymentActivation and differ only in the
                            // "index" extra: 0 here, 1 for Go_pgi. Both use request code 1000, so
                            // the host's onActivityResult receives 1000 either way.
                            Intent intent = new Intent(context, paymentActivation.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", 0);
                            intent.putExtras(bundle);
                            ( (Activity) context).startActivityForResult(intent, 1000);
                        }
                        if (ok.equals("select")) {
                            // The messages screen is started without a result, with the "Flag"
                            // extra set to 0.
                            Intent intent = new Intent(context, MessagesActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Flag", 0);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        if (ok.equals("Go_pgi")) {
                            Intent intent = new Intent(context, paymentActivation.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", 1);
                            intent.putExtras(bundle);
                            ( (Activity) context).startActivityForResult(intent, 1000);

                        }
                        if (ok.equals("DownloadUpdate")) {
                            // DownloadUpdate opens R.string.urlHomePageWeb through ShareData. The
                            // help branch opens R.string.urlHelp the same way.
                            ShareData shareData = new ShareData(context);
                            String myWebLink = context.getString(R.string.urlHomePageWeb);
                            shareData.OpenUrl(myWebLink);
                        }
                        if (ok.equals("permision")) {
                            // This asks the host activity for every permission in the list that is
                            // not yet granted.
                            checkPermissions();
                        }
                        if (ok.equals("help")) {
                            ShareData shareData = new ShareData(context);
                            String myWebLink = context.getString(R.string.urlHelp);
                            shareData.OpenUrl(myWebLink);
                        }
                    }
                });

                // The close icon only dismisses the dialog and never runs a keyword action.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancel_dialog();
                    }
                });
                // This button leaves the dialog open and starts paymentActivation with no extras,
                // under the same request code 1000 as the keyword paths.
                btnAlredyPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context,paymentActivation.class);
                        ((Activity) context).startActivityForResult(intent,1000);
                    }
                });
                // The free-renewal button does its own network work. See updateFreeTwoDay for how
                // it disables and re-enables itself.
                btnUpdateFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        updateFreeTwoDay();
                    }
                });

            }catch (Exception ex){

            }

        }


    /**
     * If show_dialog has not run yet, alertDialog is still null.
     */
    void cancel_dialog(){
        alertDialog.cancel();
    }

    /**
     * Collects each listed permission that checkSelfPermission does not report as granted, then
     * requests all of them in one call with request code 100 and returns false. It returns true
     * only when nothing is missing. For example, if READ_PHONE_STATE and both storage permissions
     * are missing, a single request carries those three, and the answer reaches the activity's
     * onRequestPermissionsResult with code 100.
     */
    private boolean checkPermissions() {

        int result;
        String[] Listpermision = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.VIBRATE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.WAKE_LOCK,
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : Listpermision) {
            result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);

            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) this.context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
            return false;
        }
        return true;
    }


    /**
     * The snackbar is anchored to the host activity's R.id.content view, so the host layout needs
     * that id.
     */
    private void updateFreeTwoDay(){
        customSnackbar my_snackbar=new customSnackbar(context,((Activity)context).findViewById(R.id.content));
        try {

            String url = context.getString(R.string.urlCTDB) + "updateTest.php/";
            // The button is disabled so a second tap cannot queue a duplicate request. Each
            // outcome below turns it back on.
            btnUpdateFree.setEnabled(false);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("respone",response);
                    // Only three exact replies have an effect. "update" refreshes the local state
                    // through myActive.check_local, shows success and closes the dialog.
                    // "notUpdate" hides this button for good. "error" shows a warning. Any other
                    // reply only re-enables the button.
                    if (response.equals("update")) {
                        new myActive(context).check_local();
                        my_snackbar.showSnackbar("Request result...","Your account has been renewed for two days ...",R.drawable.success);
                        cancel_dialog();
                    }
                    if(response.equals("notUpdate"))
                        {
                        btnUpdateFree.setVisibility(View.GONE);
                            my_snackbar.showSnackbar("Request result...","You have already used this deadline ...",R.drawable.warning);
                        }

                    if(response.equals("error"))
                    {

                        my_snackbar.showSnackbar("Request result..","Error sending request...",R.drawable.warning);

                    }
                    btnUpdateFree.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    btnUpdateFree.setEnabled(true);
                    // A snackbar appears only when the server returned a response body. Timeouts
                    // and no-connection errors leave networkResponse null and only re-enable the
                    // button.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null)
                    {
                        my_snackbar.showSnackbar("Request result...","Error sending request...",R.drawable.warning);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The device's unique id is the only value sent, under the key userId.
                    Map<String, String> params = new HashMap<String, String>();
                    MyDeviceInfo deviceInfo=new MyDeviceInfo(context);
                    params.put("userId", deviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            // The first attempt has a 150 000 ms timeout, and one retry is allowed. Volley adds
            // timeout × multiplier before the retry, so the second attempt gets 300 000 ms. The
            // worst case is about 450 s before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);
        } catch (Exception ex) {
            // Failures while building or queuing the request are reported with the suffix "_1
            // update free test". The user sees the same warning, and the button is turned back on.
            new ReportError(context).sendError(ex + "_1" +" update free test");
            my_snackbar.showSnackbar("Request result...","Error sending request...",R.drawable.warning);
            btnUpdateFree.setEnabled(true);
        }
    }
}
