/*
 * Robolectric tests for the purchase screen paymentActivation, the billing screen
 * google_play_billing and the pay dialog customShowalert, run against requests recorded by the
 * server field. open builds the screen with index 0 and waits for the price "Fee: 6 $ " to arrive;
 * sendPhone presses a button, fills the phone sheet and waits for checkAlreadyAct2 with that
 * number. A purchase starts google_play_billing for a result, with request code 1 and the Mobile
 * and price extras. The tests check that leaving without buying keeps the licence unpaid, that a
 * billing result fills in the receipt and returns the key "active", that phone and price are
 * required, and the already-paid lookup and trial extension through updateTest.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Purchase and activation: paymentActivation, google_play_billing, customShowalert. */
public class PurchaseTest extends AppTestBase {

    /** paymentActivation as the home card and the tips open it (index 0), once the price has come. */
    private paymentActivation open() throws InterruptedException {
        Intent i = new Intent(context, paymentActivation.class).putExtra("index", 0);
        paymentActivation pay = Robolectric.buildActivity(paymentActivation.class, i).setup().get();
        // The price arrives asynchronously, so the text is polled until it matches.
        assertTrue(waitFor(() -> pay.txtMonyPayment.getText().toString().equals("Fee: 6 $ ")));
        return pay;
    }

    /** A button of the sheet, or of the screen when the sheet has none of that id, then a phone number. */
    private void sendPhone(paymentActivation pay, int button, String phone) throws InterruptedException {
        // The sheet is searched first through linear_main's root view, and the activity is
        // searched when the sheet has no view with that id.
        View own = pay.linear_main.getRootView().findViewById(button);
        (own != null ? own : pay.findViewById(button)).performClick();
        View sheet = pay.linear_main.getRootView();
        // The request-code panel being visible shows that the phone entry step is open.
        assertEquals(View.VISIBLE, pay.linearRequestCode.getVisibility());
        ((EditText) sheet.findViewById(R.id.dialog_paymet_txtPhoneNumber)).setText(phone);
        Ui.click(sheet, R.id.dialog_paymet_btnInsertPhone);
        assertTrue(waitFor(() -> server.received("checkAlreadyAct2").size() == 1));
        assertEquals(phone, server.received("checkAlreadyAct2").get(0).get("phone"));
    }

    @Test
    public void buyFindsNoStoreAndTheLicenceStaysUnpaid() throws Exception {
        paymentActivation pay = open();
        View sheet = pay.linear_main.getRootView();
        // Opening the rules panel and closing it again returns the main layout to view.
        Ui.click(sheet, R.id.dialog_paymet_btnRool);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.dialog_paymet_linearRool).getVisibility());
        Ui.click(sheet, R.id.dialog_paymet_btnCloseRool);
        assertEquals(View.VISIBLE, pay.linear_main.getVisibility());

        sendPhone(pay, R.id.dialog_paymet_btnPayment, "0912345678");
        // The billing screen is started only after the checkAlreadyAct2 reply, so the start is
        // polled for.
        assertTrue(waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult buy = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(1, buy.requestCode);
        assertEquals("0912345678", buy.intent.getStringExtra("Mobile"));
        assertEquals("6", buy.intent.getStringExtra("price"));

        google_play_billing store = Robolectric.buildActivity(google_play_billing.class, buy.intent).setup().get();
        // With no store available, the billing screen only shows the price it was given.
        settle(300);
        assertEquals("Payment 6", store.txt_price.getText().toString());
        store.findViewById(R.id.NaviBTNBackto).performClick();
        assertTrue(store.isFinishing());
        // Leaving billing sets no result, and leaving paymentActivation afterwards returns an
        // empty key.
        assertNull(shadowOf(store).getResultIntent());

        pay.findViewById(R.id.NaviBTNBackto).performClick();
        assertEquals("", shadowOf(pay).getResultIntent().getStringExtra("key"));
        assertNotEquals(1, myLocalData.getIsActive());
        assertNotEquals("active", dbValue("select state from userinfo where id = 1"));
    }

    @Test
    public void billingResultShowsTheReceiptAndBackReturnsTheKey() throws Exception {
        paymentActivation pay = open();
        sendPhone(pay, R.id.dialog_paymet_btnPayment, "0912345678");
        assertTrue(waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
        Intent buy = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Billing finds no store here, so the test stands in for a paid purchase's result.
        google_play_billing store = Robolectric.buildActivity(google_play_billing.class, buy).setup().get();
        // initResultBack takes a transaction code, a message and a button label; it finishes the
        // screen and stores a notification whose text ends with the code.
        store.initResultBack("GPA.1", "Payment is done", "Back");
        assertTrue(store.isFinishing());
        assertEquals("Payment and activation result", dbValue("select title from notification where text like '%GPA.1'"));
        // The billing result is delivered to paymentActivation as if it came back from the started
        // screen.
        shadowOf(pay).receiveResult(buy, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        assertEquals(View.VISIBLE, pay.linearResult.getVisibility());
        assertEquals("Transaction code : GPA.1", pay.txtCodeTrk.getText().toString());
        assertEquals("Purchase and activation completed successfully", pay.txtResulte.getText().toString());
        pay.btnReturns.performClick();
        assertTrue(pay.isFinishing());
        assertEquals("active", shadowOf(pay).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void buyNeedsAPhoneAndAPrice() throws Exception {
        paymentActivation pay = open();
        // An empty number is still sent to checkAlreadyAct2, but no activity starts and the screen
        // asks for a number.
        sendPhone(pay, R.id.dialog_paymet_btnPayment, "");
        settle(300);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("Enter your mobile number", pay.txtResulte.getText().toString());

        goOffline();
        // Built offline and without extras, the screen alerts at setup, and a later
        // StartFinalBuyApp call alerts that purchase information is missing.
        ActivityController<paymentActivation> c = Robolectric.buildActivity(paymentActivation.class).setup();
        assertEquals("not connected to the internet... | You are not connected to the internet. Please connect your phone's note and resubmit your request", Ui.lastAlert());
        c.get().StartFinalBuyApp();
        assertEquals("Error receiving information... | Purchase information not found correctly Please try again", Ui.lastAlert());
    }

    @Test
    public void alreadyPaidFindsNoDetails() throws Exception {
        paymentActivation pay = open();
        // The server finds no payment for this number, so the licence stays inactive and nothing
        // is started.
        sendPhone(pay, R.id.payment_activation_btnShowAlready, "0912345678"); // the screen's own button
        assertTrue(waitFor(() -> pay.txtResulte.getText().toString().equals("No details found with this number")));
        assertTrue(Ui.lastAlert().startsWith("No details found with this number | "));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertNotEquals(1, myLocalData.getIsActive());
    }

    @Test
    public void trialExtensionIsRefusedAsAlreadyUsed() throws Exception {
        paymentActivation pay = open();
        // The server refuses the trial extension as already used; the request carries the device's
        // userId.
        pay.findViewById(R.id.payment_activation_btnshowTestTime).performClick(); // the screen's own button
        assertTrue(waitFor(() -> pay.txtResulte.getText().toString().equals("You have already used this deadline")));
        assertEquals("Request result... | You have already used this deadline", Ui.lastAlert());
        assertEquals("robolectric-device", server.received("updateTest").get(0).get("userId"));
        pay.findViewById(R.id.NaviBTNBackto).performClick();
        assertEquals("", shadowOf(pay).getResultIntent().getStringExtra("key"));

        goOffline();
        // Offline, the sheet's retest button reports the missing connection and sends no second
        // updateTest.
        Ui.click(pay.linear_main.getRootView(), R.id.dialog_paymet_btnRetest);
        assertTrue(pay.txtResulte.getText().toString().startsWith("You are not connected to the internet"));
        assertEquals(1, server.received("updateTest").size());
    }

    @Test
    public void trialExtensionFromThePayDialogHidesItsButton() throws Exception {
        Activity host = Robolectric.buildActivity(Advice_Activity.class).setup().get();
        // The Go_pay kind hides the OK button; the free-update button calls updateTest and hides
        // itself once the reply arrives, and the already-paid button starts an activity for a
        // result with request code 1000.
        customShowalert alert = new customShowalert(host, "The application has not been purchased...", "", "Go_pay");
        alert.show_dialog();
        assertEquals(View.GONE, alert.btnOky.getVisibility());
        alert.btnUpdateFree.performClick();
        assertTrue(waitFor(() -> alert.btnUpdateFree.getVisibility() == View.GONE));
        assertEquals(1, server.received("updateTest").size());
        alert.btnAlredyPay.performClick();
        assertEquals(1000, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }
}
