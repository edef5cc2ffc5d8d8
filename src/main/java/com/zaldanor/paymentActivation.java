/*
 * Drives account activation in one activity: on creation it loads local data and opens a bottom
 * sheet whose panels (main menu, rules, phone entry, code entry, result) are switched by
 * visibility, and every sheet opening also fetches the app price from the server. Entering a phone
 * number posts it to the account check, and the exact text reply decides the next step: mark the
 * account active, report a saved request, show a not-found message, or start the purchase activity
 * with phone and price. The purchase activity reports back through onActivityResult into
 * resultPayForm, which fills the result panel. Fields such as flag_pay, phoneNumber, mainPrice,
 * marketType and codeTRK1 carry state between these callbacks, and set_resulte turns codeTRK1 into
 * the result handed to the caller.
 */
package com.zaldanor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller learns the outcome only through set_resulte, which runs on the back key, the toolbar
 * back button, a result button labelled "Back" and an "active" reply from the account check.
 */
public class paymentActivation extends AppCompatActivity {

    //region define
    String phoneNumber = "";
    /**
     * Holds "pay" or "alreadypay"; set by showMyDialog flags 2 and 1 or by the sheet's payment
     * buttons, and read when the account-check reply arrives to decide whether "not_found" starts
     * a purchase or shows a not-found message.
     */
    String flag_pay = "pay";
    boolean valid_phone = false;
    /**
     * Panels inside the current sheet; they are rebound on every showMyDialog call, so they always
     * refer to the most recently opened sheet.
     */
    LinearLayout linear_main, linearRequestCode, linearReciveCode, linearResult;
    EditText txtReciveCode;
    /**
     * Price kept as text; "0" means no usable price, and StartFinalBuyApp refuses to start a
     * purchase while it is "0".
     */
    String mainPrice = "0";
    /**
     * Static, so its value is shared by every instance of this activity; StartFinalBuyApp launches
     * a purchase only for 0, and getPriceApp sets 0 in each of its branches.
     */
    public static int marketType = 0;
    Context context;
    MyDeviceInfo deviceInfo;
    /**
     * Result-panel views filled by resultPayForm; the label of btnReturns later decides what
     * ReturnOrRetry does.
     */
    public TextView txtCodeTrk, txtState, btnReturns;
    TextView txtResulte, txtMonyPayment;
    /**
     * set_resulte reports "active" whenever this is non-empty, whatever its value; it becomes
     * "1001" after a trial extension or an "active" reply, or the transaction code passed to
     * resultPayForm.
     */
    String codeTRK1 = "";
    /**
     * Matched in onActivityResult so only the purchase activity's result is handled.
     */
    int ACTIVITY_REQUEST_CODE = 1;

    //endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activation);
        //region variable
        context = this;
        deviceInfo = new MyDeviceInfo(context);

        // All setup steps share one try, so a failure in any step skips the ones after it and is
        // shown and reported with its own suffix tag.
        try {
            // Only views already under the activity content at this point get the font, which
            // happens before the sheet is built.
            new FontChangeCrawler(getAssets(), getString(R.string.fontName)).replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
            setMenuNavigation();
            new infoMyDB(context).loadMyData();
            // Flag 0 opens the sheet on its main menu panel.
            showMyDialog(0);
        } catch (Exception e) {
            // A non-empty third argument makes showalert also send the text as an error report.
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1001");
        }
        //endregion

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling closes the activity, so the caller
        // still receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            set_resulte();
        }
        // Returning the superclass value keeps normal back behaviour, including finishing the
        // activity.
        return super.onKeyDown(keyCode, event);
    }


    void setMenuNavigation() {
        try {
            ((ImageButton) findViewById(R.id.NaviBTNBackto)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The result must be set before finish(), otherwise the caller would not see
                    // an "active" outcome.
                    set_resulte();
                    finish();
                }
            });
        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1017");

        }
    }

    /**
     * flag selects the first panel: 0 and 3 show the main menu, 1 phone entry for recovery, 2
     * phone entry for payment, 4 the rules; other values keep the layout's default visibility.
     * Each call builds a new sheet, rebinds the shared view fields to it and, when online, fetches
     * the price again.
     */
    public void showMyDialog(int flag) {
        try {
            // Because a root is passed, LayoutInflater attaches the layout to that root and
            // returns the root, so the lookups below search the root's whole tree.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_active_payment, ((LinearLayout) findViewById(R.id.layout_root_payment_activation)));

            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
            // Not cancelable, so outside taps and the back key leave it open; the close image is
            // the sheet's own way out.
            bottomSheetDialog.setCancelable(false);


            ImageView btnclose = ((ImageView) view.findViewById(R.id.dialog_paymet_btnClose));
            // Most methods write status text into this view, so they rely on showMyDialog having
            // run at least once.
            txtResulte = (TextView) view.findViewById(R.id.dialog_paymet_txtError);
            txtMonyPayment = (TextView) view.findViewById(R.id.dialog_paymet_txtMoneyPayments);
            TextView btnRetest = (TextView) view.findViewById(R.id.dialog_paymet_btnRetest);
            TextView btnRool = (TextView) view.findViewById(R.id.dialog_paymet_btnRool);
            TextView btnPayment = (TextView) view.findViewById(R.id.dialog_paymet_btnPayment);
            TextView btnAlreadyPay = (TextView) view.findViewById(R.id.dialog_paymet_btnAlreadyPay);
            TextView btnCloseRool = (TextView) view.findViewById(R.id.dialog_paymet_btnCloseRool);
            TextView btnClosePayment = (TextView) view.findViewById(R.id.dialog_paymet_btnClosePayment);
            txtCodeTrk = (TextView) view.findViewById(R.id.ResultPaymentTxtCodeTrk);
            txtState = (TextView) view.findViewById(R.id.ResultPaymentTxtState);
            btnReturns = (TextView) view.findViewById(R.id.ResultPaymentBTNAction);

            linear_main = (LinearLayout) view.findViewById(R.id.dialog_paymet_linearMain);
            LinearLayout linear_rool = (LinearLayout) view.findViewById(R.id.dialog_paymet_linearRool);
            linearRequestCode = (LinearLayout) view.findViewById(R.id.dialog_paymet_linearRequestCode);
            linearReciveCode = (LinearLayout) view.findViewById(R.id.dialog_paymet_linearReciveCode);
            linearResult = (LinearLayout) view.findViewById(R.id.dialog_paymet_ResultPayment);
            txtReciveCode = (EditText) view.findViewById(R.id.dialog_paymet_txtCodeNumber);

            EditText txtPhone = (EditText) view.findViewById(R.id.dialog_paymet_txtPhoneNumber);
            TextView btnInsertPhone = (TextView) view.findViewById(R.id.dialog_paymet_btnInsertPhone);
            TextView txtFormPhone = (TextView) view.findViewById(R.id.dialog_paymet_txtFromPhone);
            switch (flag) {
                //start for main page, also for show free test (its request is sent below, as the sheet's "Free trial" does)
                case 0:
                // Trial mode shares the main-menu layout; its request is fired after the sheet is
                // shown by simulating the retest tap.
                case 3:
                    linear_main.setVisibility(View.VISIBLE);
                    linear_rool.setVisibility(View.GONE);
                    linearRequestCode.setVisibility(View.GONE);
                    linearReciveCode.setVisibility(View.GONE);
                    linearResult.setVisibility(View.GONE);
                    break;
                //end for main page

                //start for Already payment
                case 1:
                    // Preset so that a "not_found" reply is treated as account recovery instead of
                    // starting a purchase.
                    flag_pay = "alreadypay";
                    linear_main.setVisibility(View.GONE);
                    linear_rool.setVisibility(View.GONE);
                    linearRequestCode.setVisibility(View.VISIBLE);
                    linearReciveCode.setVisibility(View.GONE);
                    linearResult.setVisibility(View.GONE);
                    break;
                //end for Already payment

                //start for payment
                case 2:
                    // Preset so that a "not_found" reply leads on to the purchase.
                    flag_pay = "pay";
                    linear_main.setVisibility(View.GONE);
                    linear_rool.setVisibility(View.GONE);
                    linearRequestCode.setVisibility(View.VISIBLE);
                    linearReciveCode.setVisibility(View.GONE);
                    linearResult.setVisibility(View.GONE);
                    break;
                //end for payment

                //start for show roll
                case 4:
                    linear_main.setVisibility(View.GONE);
                    linear_rool.setVisibility(View.VISIBLE);
                    linearRequestCode.setVisibility(View.GONE);
                    linearReciveCode.setVisibility(View.GONE);
                    linearResult.setVisibility(View.GONE);
                    break;
                //end for show roll
                default:
                    break;
            }


            // Stores the trimmed number in the shared field and posts it to the account check; an
            // empty value is still sent, and emptiness is only tested later in StartFinalBuyApp.
            btnInsertPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    phoneNumber = txtPhone.getText().toString().trim();
                    checkMyAccount();
                }
            });
            txtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Done key only hides the keyboard and does not submit; returning true
                    // consumes it, while other actions return false and keep their default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(v.getRootView());
                        return true;
                    }
                    return false;
                }
            });

            // Without this fetch mainPrice stays "0" or keeps an earlier value, and purchase start
            // is refused while it is "0".
            if (InternetConnection.checkConnection(context)) {
                getPriceApp();
            } else {
                // An empty warning shows the dialog without sending a report.
                showalert("not connected to the internet...", "You are not connected to the internet. Please connect your phone's note and resubmit your request", "");
            }

            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();

                }
            });
            // When offline the message goes into the sheet's status text instead of an alert, and
            // no request is sent.
            btnRetest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetConnection.checkConnection(context)) {
                        updateFreeTwoDay();
                    } else {
                        txtResulte.setText("You are not connected to the internet. Please connect your phone's note and resubmit your request");

                    }
                }
            });

            // Rules and main menu swap visibility; each of these buttons also clears the status
            // text so old messages do not linger.
            btnRool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtResulte.setText("");
                    linear_main.setVisibility(View.GONE);
                    linear_rool.setVisibility(View.VISIBLE);
                }
            });
            btnCloseRool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtResulte.setText("");
                    linear_main.setVisibility(View.VISIBLE);
                    linear_rool.setVisibility(View.GONE);

                }
            });
            btnClosePayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtResulte.setText("");
                    linear_main.setVisibility(View.VISIBLE);
                    linearRequestCode.setVisibility(View.GONE);

                }
            });

            // Both entry buttons set flag_pay before showing the phone panel, because the flag is
            // read only when the account-check reply arrives.
            btnPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag_pay = "pay";
                    txtResulte.setText("");
                    linear_main.setVisibility(View.GONE);
                    linearRequestCode.setVisibility(View.VISIBLE);
                    valid_phone = false;
                }
            });
            btnAlreadyPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag_pay = "alreadypay";
                    txtResulte.setText("");
                    linear_main.setVisibility(View.GONE);
                    linearRequestCode.setVisibility(View.VISIBLE);
                    valid_phone = false;
                }
            });

            TextView btnEditPhone = (TextView) view.findViewById(R.id.dialog_paymet_btnEditPhone);
            TextView btnSendCode = (TextView) view.findViewById(R.id.dialog_paymet_btnSendCode);

            // Returns from the code panel to the phone panel so the number can be entered again.
            btnEditPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearRequestCode.setVisibility(View.VISIBLE);
                    linearReciveCode.setVisibility(View.GONE);
                    txtResulte.setText("");

                }
            });
            btnSendCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // What the button does depends on the label resultPayForm gave it.
            btnReturns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReturnOrRetry();
                }
            });


            // Content must be set before show(), otherwise the sheet opens empty.
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
            // performClick reuses the retest handler, so the trial request gets the same
            // connection check and status handling.
            if (flag == 3)
                btnRetest.performClick();
        } catch (Exception e) {
            // The exception may occur before txtResulte is bound, hence the null check.
            if (txtResulte != null)
                txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1002");

        }


    }

    /**
     * Always shows the dialog; callers pass the literal "" as warning for plain user messages, and
     * any other text is also sent through ReportError.
     */
    public void showalert(String title, String msg, String warning) {
        new customShowalert(context,title,msg,"").show_dialog();
        if (warning != "") {
            new ReportError(context).sendError(warning);
        }

    }

    /**
     * Posts the device id to updateTest.php to request a trial extension; the reply "update"
     * extends the account, "notUpdate" means it was already used, "error" reports a failure, and
     * any other text only closes the progress dialog.
     */
    private void updateFreeTwoDay() {
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setMessage("Sending request please wait ...");
        asyncDialog.setCancelable(false);
        // The progress dialog cannot be cancelled by the user, so every callback path below closes
        // it.
        asyncDialog.show();
        try {
            final String url = context.getString(R.string.urlCTDB) + "updateTest.php/";
            txtResulte.setText("Sending request please wait...");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("respone", response);
                            // Replies are compared exactly, so text with extra whitespace or other
                            // casing matches none of the branches.
                            if (response.equals("update")) {
                                new myActive(context).check_local();
                                txtResulte.setText("Your account has been extended for two days.");
                                // Setting the code makes set_resulte report "active" to the
                                // caller.
                                codeTRK1 = "1001";
                                showalert("Request result...", "Your account has been renewed for two days. If you still see the deactivation message, exit the application and log in again", "");
                            }
                            if (response.equals("notUpdate")) {
                                txtResulte.setText("You have already used this deadline");
                                showalert("Request result...", "You have already used this deadline", "");

                            }

                            if (response.equals("error")) {
                                txtResulte.setText("Error sending request...");
                                showalert("Request result...", "Error sending request", "");

                            }
                            asyncDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // With no network response, for example on timeout or no connection,
                            // no message is shown and only the progress dialog is closed.
                            if (error.networkResponse == null || error.networkResponse.data == null) {

                            } else {
                                txtResulte.setText("Error sending request...");
                                showalert("Request result...", "Error sending request", "");
                            }
                            asyncDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("userId", deviceInfo.getDeviceUniqueID());

                    return params;
                }
            };
            // Timeout of 150000 ms (150 s) with one retry and multiplier 1.0, so the request can
            // take up to two attempts of 150 s each.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
            // Volley delivers both listeners on the main thread, which is why they update views
            // directly.
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);

        } catch (Exception e) {
            // Concatenating the exception adds its class name and message to the report.
            new ReportError(context).sendError(e + "_1 update free test");
            txtResulte.setText("Error sending request...");
            asyncDialog.cancel();
            showalert("Request result...", "Error sending request", "");

        }
    }

    /**
     * Returns false only for an empty string, writing a prompt into the status view; any other
     * text passes without format checks, and a null argument throws inside the try, is reported,
     * and the method still returns true.
     */
    boolean check_phone(String phone_number) {
        try {
            if (phone_number.equals("")) {
                txtResulte.setText("Enter your mobile number");
                return false;
            }else{
                return true;
            }
        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1003");

        }
        return true;
    }

    /**
     * The token comes from the given view's window, so the view must be attached for the keyboard
     * to hide.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Posts time-stamped date, device id and phone number to checkAlreadyAct2.php; the exact
     * replies "active", "not_found", "saved" and "error" each lead to their own branch, and
     * flag_pay decides how "not_found" is handled.
     */
    private void checkMyAccount() {
        final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setMessage("Checking account please wait ...");
        asyncDialog.setCancelable(false);
        asyncDialog.show();
        try {
            final String url = context.getString(R.string.urlCTDB) + "checkAlreadyAct2.php/";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closed first so the alerts and any purchase activity that follow
                            // appear without it.
                            asyncDialog.cancel();
                            Log.e("Responce", response);
                            if (response.equals("active")) {
                                // Records the active flag in myLocalData before the local recheck
                                // below.
                                myLocalData.setIsActive(1);
                                String titleAct = "Account status...";
                                // Title defaults to "Account status..." and is replaced according
                                // to flag_pay.
                                if (flag_pay.equals("pay")) {
                                    titleAct = "Your account is active and does not need to be reactivated";

                                }
                                if (flag_pay.equals("alreadypay")) {
                                    titleAct = "Your account is active";

                                }
                                showalert(titleAct, "Your account has been activated. If you encounter a deactivation message, open the application and reopen it.", "");
                                txtResulte.setText("Your account is active");
                                codeTRK1 = "1001";
                                new myActive(context).check_local();
                                // Sets the result now so it is in place however the activity later
                                // closes.
                                set_resulte();
                            }
                            if (response.equals("not_found")) {
                                // Payment mode goes on to StartFinalBuyApp, whose own checks may
                                // still stop the purchase; recovery mode reports the number that
                                // was not found.
                                if (flag_pay.equals("pay")) {
                                    txtResulte.setText("Connecting to the payment gateway");
                                    StartFinalBuyApp();
                                }
                                if (flag_pay.equals("alreadypay")) {
                                    showalert("No details found with this number", "Make sure the number is correct and contact support if you have already made a payment and have not been able to recover your account.\nYour phone Number : " + phoneNumber + "\nTo use the application, pay and activate", "");
                                    txtResulte.setText("No details found with this number");
                                }

                            }
                            if (response.equals("saved")) {
                                showalert("You have already activated your account. Your request has been registered. Wait for a response...", "See the \"Payment Tracking\" section to see the result of the request. This process may take several hours", "");
                                txtResulte.setText("You have already activated your account. Your request has been registered. Wait for a response");
                            }
                            if (response.equals("error")) {
                                txtResulte.setText("Error running app...");
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the trial request, the status text here is set to an error
                            // whether or not a network response exists.
                            if (error.networkResponse == null || error.networkResponse.data == null) {

                            } else {
                                Log.e("Error ", error.getMessage());
                                showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), error.getMessage() + " _1006");
                            }
                            txtResulte.setText("Error running app...");
                            asyncDialog.cancel();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Builds "HH:mm" time followed by ShamsiDate(), e.g. "14:05 " plus that date
                    // text.
                    String reg_date = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()) + " " + deviceInfo.ShamsiDate();
                    Map<String, String> params = new HashMap<>();
                    params.put("date", reg_date);
                    params.put("userId", deviceInfo.getDeviceUniqueID());
                    params.put("phone", phoneNumber);
                    return params;
                }
            };
            // Timeout of 15000 ms with one retry, so at most two attempts of 15 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(stringRequest);

        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1007");

        }
    }


    /**
     * Three gates in order: a price other than "0", an internet connection, and a non-empty phone
     * number via check_phone; only when all pass and marketType is 0 is the billing activity
     * started with extras "Mobile" and "price". Example: a price reply with an empty array leaves
     * mainPrice "0", so this only shows the purchase-information alert.
     */
    void StartFinalBuyApp() {

        try {
            if (!mainPrice.equals("0")) {
                if (InternetConnection.checkConnection(context)) {
                    if (check_phone(phoneNumber) == true) {
                        switch (marketType) {
                            case 0:
                                Intent intent = new Intent(context, google_play_billing.class);
                                intent.putExtra("Mobile", phoneNumber);
                                intent.putExtra("price", mainPrice);
                                // Started for a result so the outcome comes back to
                                // onActivityResult with ACTIVITY_REQUEST_CODE.
                                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    showalert("Your phone internet is not connected...", "Must be connected to the Internet to activate the application", "");
                }

            } else {
                showalert("Error receiving information...", "Purchase information not found correctly Please try again", "");
            }
        } catch (Exception e) {
            // The exception message with a suffix tag is reported along with the user alert.
            showalert("Error receiving information...", "Purchase information not found correctly Please try again\nMake sure the app and the store from which you downloaded the app are up to date", e.getMessage() + "_1016");
        }
    }


    /**
     * Posts the device id to getPrice.php; the reply "eror1" counts as failure, and anything else
     * must be JSON with a "my_info" array whose first object supplies the price fields and a
     * "type" field.
     */
    void getPriceApp() {
        try {
         final ProgressDialog asyncDialog = new ProgressDialog(context);
        asyncDialog.setMessage("Receiving the price please wait ...");
        asyncDialog.setCancelable(false);
        asyncDialog.show();
            String url = context.getString(R.string.urlCTDB) + "getPrice.php/";
            StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        asyncDialog.cancel();
                        // "eror1" is compared exactly, as the reply text the server sends for
                        // failure.
                        if (!response.equals("eror1")) {
                            // A reply that is not valid JSON or lacks "my_info" throws
                            // JSONException, which is handled by the catch below.
                            JSONObject jsonObj = new JSONObject(response.toString());
                            JSONArray value = jsonObj.getJSONArray("my_info");
                            // An empty array sets the price to "0", which blocks purchase start.
                            if (value.length() > 0) {
                                JSONObject c = value.getJSONObject(0);


                                // The sourceDownload string resource picks the field: "google"
                                // reads "pgoogle", while "website" and any other value read
                                // "pweb"; a missing key throws JSONException.
                                switch (context.getString(R.string.sourceDownload)) {


                                    case "website":
                                        marketType = 0;
                                        mainPrice = c.getString("pweb").toString();
                                        txtMonyPayment.setText(getString(R.string.fee_title) + deviceInfo.moneyFormat(mainPrice) + " $ ");
                                        break;
                                    case "google":
                                        marketType = 0;
                                        mainPrice = c.getString("pgoogle").toString();
                                        txtMonyPayment.setText(getString(R.string.fee_title) + deviceInfo.moneyFormat(mainPrice) + " $ ");
                                        break;
                                    default:
                                        marketType = 0;
                                        mainPrice = c.getString("pweb").toString();
                                        txtMonyPayment.setText(getString(R.string.fee_title) + deviceInfo.moneyFormat(mainPrice) + " $ ");
                                        break;
                                }

                                // "type" must be present, otherwise getString throws and the catch
                                // reports an error even though the price was already stored.
                                if (c.getString("type").toString().equals("website"))
                                    marketType = 0;
                                txtMonyPayment.setText(getString(R.string.fee_title) + deviceInfo.moneyFormat(mainPrice) + " $ ");
                            } else {
                                mainPrice = "0";
                                // The zero price is shown without moneyFormat.
                                txtMonyPayment.setText(getString(R.string.fee_title) + mainPrice + " $ ");
                            }
                        } else {
                            txtResulte.setText("Error running app...");
                            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), "price _1009");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        txtResulte.setText("Error running app...");
                        Log.e("Error ", ex.getMessage());
                        showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage() + " _1008");

                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This error listener always alerts and reports, even when there is no network
                    // response.
                    error.printStackTrace();
                    asyncDialog.cancel();
                    txtResulte.setText("Error running app...");
                    Log.e("Error ", error.getMessage());
                    showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), error.getMessage() + " _1010");

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", deviceInfo.getDeviceUniqueID());
                    return params;
                }
            };
            // Timeout of 10000 ms with one retry.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(request);

        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1011");

        }
    }

    /**
     * Always sets RESULT_OK; the extra "key" is "active" when codeTRK1 is non-empty and ""
     * otherwise, and a later call replaces an earlier result.
     */
    void set_resulte(){
        String rets = "";
        if (!codeTRK1.equals("")) {
            rets = "active";

        }


        Intent mIntent = new Intent();
        mIntent.putExtra("key", rets);
        setResult(RESULT_OK, mIntent);
    }
    /**
     * Handles only the purchase request returning RESULT_OK; a cancelled purchase changes nothing,
     * and missing data throws and is reported by the catch.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                // The empty warning passes through to showalert, so the payment result is shown
                // without an error report.
                resultPayForm(data.getStringExtra("codeTrk"), data.getStringExtra("stateTxt"), data.getStringExtra("statebtn"), "");

            }


        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1012");

        }
    }

    /**
     * Acts on the exact label set by resultPayForm: "Back" sets the result and closes the
     * activity, "Retry" shows the code panel again, and any other label does nothing.
     */
    void ReturnOrRetry() {
        try {
            if (btnReturns.getText().toString().equals("Back")) {
                set_resulte();
                finish();
            }
            if (btnReturns.getText().toString().equals("Retry")) {

                linearReciveCode.setVisibility(View.VISIBLE);
                linearResult.setVisibility(View.GONE);


            }
        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1013");

        }
    }



    /**
     * Shows the result panel, sets the button label from statebtn and stores codeTrk in codeTRK1;
     * a label of "Back" counts as success and triggers a local activation check.
     */
    void resultPayForm(String codeTrk, String stateTxt, String statebtn, String warningError) {
        try {

            linearReciveCode.setVisibility(View.GONE);
            linearResult.setVisibility(View.VISIBLE);

            // The label drives ReturnOrRetry later, so it must be "Back" or "Retry" for the button
            // to act.
            btnReturns.setText(statebtn);

            txtCodeTrk.setText("Transaction code : " + codeTrk);
            // Stored so set_resulte later reports "active" when the code is non-empty.
            codeTRK1 = codeTrk;
            txtState.setText("Payment status : " + stateTxt);
            if (statebtn.equals("Back")) {
                txtResulte.setText("Purchase and activation completed successfully");
                new myActive(context).check_local();
            } else {
                txtResulte.setText("Purchase and activation failed");
            }
            // Local data is reloaded after the outcome so later reads see the new state.
            new infoMyDB(context).loadMyData();
            showalert("Payment result ...", stateTxt + "\nTransaction code : " + codeTrk, warningError);

            if (marketType > 0) {
                // Same time-and-date format as the account-check request.
                String date_ = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()) + " " + deviceInfo.ShamsiDate();
                String massege = "The result of paying for the application and activating it is as follows\n" + stateTxt + "\nTransaction code : " + codeTrk + "\nTransaction date :" + date_;
                new NotificationCMG(context).insertIntoLocalDB("Payment and activation result", massege, "0", "THAP", "");
            }
        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1014");

        }
    }

    /***
     * Click on screen
     * @param view
     */
    public void setOnClick_pay(View view) {
        // Dispatches clicks from the activity layout's buttons by view id; the first four open a
        // new sheet with the matching flag.
        try {
            switch (view.getId()) {
                case R.id.payment_activation_btnShowPay:
                    showMyDialog(2);
                    break;
                case R.id.payment_activation_btnShowAlready:
                    showMyDialog(1);
                    break;
                case R.id.payment_activation_btnshowTestTime:
                    showMyDialog(3);
                    break;
                case R.id.payment_activation_btnshowRoll:
                    showMyDialog(4);
                    break;
                case R.id.payment_activation_btnSendmessages:
                    // Opens the follow-up screen without waiting for a result.
                    startActivity(new Intent(this,follwUp.class));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            txtResulte.setText("Error running app...");
            Log.e("Error ", e.getMessage());
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1015");

        }
    }

}
