/*
 * Sells the one-time in-app product "firstsub" through the Play Billing client, then records the
 * purchase locally and on a server. onCreate reads the "Mobile" and "price" extras, builds the
 * billing client and connects. Once connected, getProducts fetches the product's details and turns
 * the price label into the button that starts the purchase flow. onResume queries owned in-app
 * purchases and consumes each purchased, unacknowledged one. A consumed "firstsub" marks the app
 * active, writes the order id and price into the local userinfo table and posts the same data to
 * the server; those steps report back through initResultBack, which returns a result to the caller
 * and finishes the activity.
 */
package com.zaldanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class google_play_billing extends AppCompatActivity {

    /**
     * Built once in onCreate and shared by the connection, product query, purchase flow, purchase
     * query and consume calls.
     */
    private BillingClient billingClient;
    TextView txt_price;
    /**
     * Amount passed in by the caller; it is shown in the label, stored in the userinfo table and
     * sent as the server's payment field.
     */
    String price="0";
    /**
     * Taken from the "Mobile" extra and sent to the server as the phone field.
     */
    String mobile="";
    /**
     * Holds the server reply or a non-empty marker; the dialog timer in sabt_kharid keeps polling
     * until this is non-empty, so every exit path of the request sets it.
     */
    String stend="";
    MyDeviceInfo deviceInfo;Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_play_billing);
        context = this;
    try {
        deviceInfo = new MyDeviceInfo(this);
        // If the activity was started without extras, getExtras returns null and the resulting
        // exception is caught below and reported as _1001.
        mobile = getIntent().getExtras().getString("Mobile");

     price =getIntent().getExtras().getString("price");

        txt_price =findViewById(R.id.googleplay_txtpayment);
        // Placeholder text; getProducts replaces it with the store's localized price once product
        // details arrive.
        txt_price.setText("Payment "+price);


        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
        fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));

        setMenuNavigation();

        // Purchase results reported here are not processed; purchases are picked up by the
        // queryPurchasesAsync call in onResume.
        billingClient = BillingClient
                .newBuilder(getApplicationContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                     if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list !=null){
                         for(Purchase purchase :list){
                         }
                     }
                    }
                }).enablePendingPurchases().build();
         connectGooglePlayBilling();
     }catch(Exception ex){
        showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1001");
     }
    }


    /**
     * Shows a dialog and, when err is non-empty, sends it to ReportError; callers pass "" to skip
     * the report. Exceptions are swallowed so this can be called from other catch blocks without
     * throwing again.
     */
    void showalert(String title, String message,String err){
        try {
            customShowalert show = new customShowalert(context,title,message,"");
            show.show_dialog();
            if(err!="") {
                ReportError errReport = new ReportError(context);
                errReport.sendError(err);
            }
        }catch (Exception e){
        }
    }
    /**
     * The back button finishes without setting a result, so the caller sees the activity's default
     * result.
     */
    void setMenuNavigation(){
        try {
            ImageButton btn = (ImageButton) findViewById(R.id.NaviBTNBackto);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    google_play_billing.this.finish();
                }
            });
        }catch(Exception ex){
          showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1005");
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        deviceInfo=null;
    }

    /**
     * On disconnect this calls itself again at once, so reconnection retries with no delay or
     * limit; a successful setup loads the product, a failed one only logs.
     */
    void connectGooglePlayBilling(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
               if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                   Log.d("TAG","Connected 0");
                   getProducts();
               }
               else
               {
                   Log.d("TAG","not Connected 1");
               }
            }
        });
    }

    /**
     * Asks for "firstsub" as an INAPP product; the matching details set the label to the localized
     * price plus " Buy and active" and make a tap on it launch the purchase flow with those
     * details.
     */
    void getProducts(){
        List<String> skulist = new ArrayList<>();
        skulist.add("firstsub");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skulist).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
             if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list !=null){
                 for(SkuDetails skuDetails : list){
                     if(skuDetails.getSku().equals("firstsub")){
                         txt_price.setText(skuDetails.getPrice()+" Buy and active");
                         txt_price.setOnClickListener(view -> launchPurchaseFlow(skuDetails));
                     }
                 }
             }
            }
        });
    }
    /**
     * The flow runs in the store's own screen; when it closes this activity resumes, and onResume
     * then picks up the new purchase.
     */
    void launchPurchaseFlow(SkuDetails skuDetails){
     BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
     billingClient.launchBillingFlow(google_play_billing.this,flowParams);
    }

    /**
     * Consumes the purchase so it is no longer owned and can be bought again. On OK with first SKU
     * "firstsub", it sets the active flag, runs save_activation and then sabt_kharid; any other
     * SKU gives a _1009 alert; a failed consume does nothing. If save_activation fails it already
     * calls initResultBack, and sabt_kharid still runs afterwards.
     */
    void verifyPayment(Purchase purchase){
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){

                    Log.d("TAG",purchase.getSkus().get(0)+" sku");

                    if((purchase.getSkus().get(0)).equals("firstsub")){
                        myLocalData.setIsActive(1);
                        save_activation(purchase.getOrderId());
                        sabt_kharid(purchase.getOrderId());
                    }
                    else
                    {   showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),purchase.getPurchaseState()+" _1009");
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams,consumeResponseListener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the purchase flow. A purchased,
        // unacknowledged item goes to verifyPayment; a pending or already acknowledged one raises
        // an alert whose code is its state number plus _1009.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            verifyPayment(purchase);
                        }
                        else
                        {   showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),purchase.getPurchaseState()+" _1009");
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes state 'active', the order id and the price into the userinfo row with id '1', then
     * has infoMyDB reload its data. A null order id or price is written as the text "null" because
     * of String.valueOf. On failure it returns an error result through initResultBack before
     * showing alert _1002.
     */
    void save_activation( String id_trk){
        try {
            DataBaseHelper DB = new DataBaseHelper(this);
            DB.chackdatacopydatabase();
            DB.opendatabase();
            // Quotes are doubled so the values stay inside their SQL literals
            String safeTrk = String.valueOf(id_trk).replace("'", "''");
            String safePrice = String.valueOf(price).replace("'", "''");
            DB.exqutdatabase("UPDATE userinfo SET state = 'active', codeTrk = '" + safeTrk + "' , pyment ='"+safePrice+"'  where id = '1'");
            DB.close();
            infoMyDB api = new infoMyDB(this);
            api.loadMyData();
        }catch(Exception ex){
             initResultBack(id_trk,"Payment was made but invoice details were not stored on the server"+" Payment error ","Back");
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1002");
         }
    }

    /**
     * Shows a non-cancelable progress dialog and posts the purchase and device fields as a form to
     * the urlCTDB string plus "saveUserInfo.php/". A reply of "save" or one starting with "su"
     * counts as success; any other reply, a network error or an exception returns the error text
     * through initResultBack.
     */
    private void sabt_kharid(final String id_trk) {
        try {
            // Cleared first so the new timer waits for this request's own reply.
            stend="";
            final ProgressDialog asyncDialog =new ProgressDialog(context);
            asyncDialog.setTitle("please wait...");
            asyncDialog.setMessage("Registering account information...");
            asyncDialog.setCancelable(false);
            // Dismiss the dialog as soon as the server request has finished
            final Timer tm =new Timer();
            // The timer thread fires after 1 ms and then every 10 ms; the check is posted to the
            // UI thread because the dialog must be dismissed there, and cancelling stops the
            // polling.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!stend.equals("")){
                                asyncDialog.dismiss();
                                tm.cancel();
                            }
                        }
                    });
                }
            },1,10);
            // Shown after the timer is scheduled; the timer cannot dismiss it early because stend
            // stays empty until the request ends.
            asyncDialog.show();

            // date is the current time as "HH:mm", a space, then the device info's ShamsiDate
            // text.
            final DateFormat df = new SimpleDateFormat("HH:mm");
            final String date =df.format(Calendar.getInstance().getTime())+" "+deviceInfo.ShamsiDate();
            final String deviceDetails = deviceInfo.getDeviceDetails();
            final String fcmToken=df+"_"+deviceInfo.getCurrentDate();
            final String userId=deviceInfo.getDeviceUniqueID();
            final String state="active";
            final String source = getString(R.string.sourceDownload);
            // Joins versionName and versionCode; for example, "1.2" and 5 give "1.2 C5".
            final String verSion =getPackageManager().getPackageInfo(getPackageName(), 0).versionName+" C"+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            final String description="Installing \n"+" active and pay "+date;

            final String SendUrl=  getString(R.string.urlCTDB)+"saveUserInfo.php/";
            StringRequest sr=new StringRequest(Request.Method.POST, SendUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                   try{
                       stend=response;
                       // "save" passes the first test; "success" passes the second because its
                       // first two characters are "su". A reply shorter than two characters that
                       // is not "save" makes substring throw, which lands in the catch and reports
                       // _1007.
                       if(response.equals("save") || (response.substring(0,2).equals("su"))){
                           initResultBack(id_trk,"Payment is done","Back");
                           AdaptrUpdateAdvice update = new AdaptrUpdateAdvice(google_play_billing.this);
                           // Marks the 'pay' advice rows as shown; the select passes
                           // AdaptrUpdateAdvice the rows whose show is still '0'.
                           update.update_table("UPDATE advice SET show = '1' where action = 'pay'","select id from advice  where action ='pay' and show ='0'");
                       }
                       else {
                         initResultBack(id_trk,"Payment was made but invoice details were not stored on the server"+" Payment error ","Back");
                       }
                   }catch(Exception ex){
                       initResultBack(id_trk,"Payment was made but invoice details were not stored on the server"+" Payment error ","Back");
                       showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1007");
                       // Any non-empty marker lets the dialog timer dismiss and stop.
                       stend="fdgf";
                       ex.printStackTrace();
                   }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    initResultBack(id_trk,"Payment was made but invoice details were not stored on the server"+" Payment error ","Back");
                    showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),error.getMessage()+" _1006");
                    stend="fdgf";
                }
            }){
                // Volley sends these as the form-encoded body of the POST; state is always
                // "active".
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("date", date);
                    params.put("deviceDetails", deviceDetails);
                    params.put("fcmToken", fcmToken);
                    params.put("state", "active");
                    params.put("source", source);
                    params.put("version", verSion);
                    params.put("description", description);
                    params.put("phone", mobile);
                    params.put("codeTrk", id_trk);
                    params.put("payment", price);
                    params.put("userId", userId);

                    return params;
                }
            };
            // 20 s timeout with one retry and a backoff multiplier of 1, so the retry also waits
            // 20 s.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000,
                    1,
                    1f));
            // The request goes on the app's shared Volley queue, which delivers replies on the
            // main thread.
            VolleyRequestQueue.getInstance().getRequestQueue(this).add(sr);
        }catch(Exception ex){
                initResultBack(id_trk,"Payment was made but invoice details were not stored on the server"+" Payment error ","Back");
              showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1004");
            // Non-empty so the dialog timer stops even though no request was sent.
            stend="yuyu";
          }
    }

    /**
     * Stores a local notification with the outcome and returns RESULT_OK with codeTrk, stateTxt
     * and statebtn extras, then finishes. RESULT_OK is used for failures too, so the caller has to
     * read stateTxt to tell them apart.
     */
    protected void initResultBack(String codeTrk,String stateTxt,String statebtn) {
        try {

            final DateFormat df = new SimpleDateFormat("HH:mm");
            final String date = df.format(Calendar.getInstance().getTime()) + " " + deviceInfo.ShamsiDate();
            String txt = "The result of paying for the application and activating it is as follows\n"+ stateTxt +"\nTransaction code : "+codeTrk;
            NotificationCMG notificationCMG = new NotificationCMG(this);
            notificationCMG.insertIntoLocalDB("Payment and activation result", txt, "0", "THAP", "");
            final Intent intent = new Intent();
            intent.putExtra("codeTrk", codeTrk);
            intent.putExtra("stateTxt", stateTxt);
            intent.putExtra("statebtn", statebtn);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (Exception ex) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1008");
        }
    }
}
