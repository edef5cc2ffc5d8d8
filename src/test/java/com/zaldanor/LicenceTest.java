/*
 * Checks how the licence state in myLocalData is decided, from the server's answer and the
 * userinfo row through to the Start button. One test registers the device on the server and lets
 * the main screen fetch its status; another calls myActive.check_data directly with chosen install
 * dates, states, purchase codes and values. Two more cover the offline local rule and a device the
 * server does not know. Every path is judged by isActive (1 or -1), the cards the main screen
 * shows, the advice and notification rows, and the server's request log.
 */
package com.zaldanor;

import static com.zaldanor.HomeTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Licence status: the server's answer, the local rule, and the gate on Start. */
public class LicenceTest extends AppTestBase {

    private String today() {
        // Returns today's date as a digit string, in the form userinfo stores; one test parses it
        // as an integer and adds 1 to get a later date.
        return new MyDeviceInfo(context).getCurrentDate();
    }

    @Test
    public void aRegisteredDeviceEndsInactiveAndStartOpensPurchase() throws Exception {
        // The device is registered on the server with state install before the app starts.
        HomeTest.post("saveUserInfo", "userId=robolectric-device&state=install");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> cards(a).contains("active")));
        assertEquals(-1, myLocalData.getIsActive());
        assertTrue(cards(a).contains("message"));
        // The row keeps today as its install date, the state install, and payment 0.
        assertEquals(today() + "|install|0", dbValue("select d_ins || '|' || state || '|' || pyment from userinfo"));

        // Forcing active lets the test check that Start runs its own check rather than trusting
        // the stored flag.
        myLocalData.setIsActive(1);
        TextView start = a.findViewById(R.id.MainactivityBTNStartEnd);
        start.performClick();
        assertEquals("Purchase and activation", start.getText().toString());
        assertEquals(paymentActivation.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A refused Start opens the purchase screen and starts no service.
        assertNull(shadowOf(a.getApplication()).getNextStartedService());
        assertEquals(-1, myLocalData.getIsActive());
        assertEquals("1", dbValue("select count(*) from notification where title = 'The free trial of the app has expired' and flag = '0'"));
        // The expiry is stored as an unread notification and also posted with id 1.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("The free trial of the app has expired", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("0", dbValue("select show from advice where id = 2"));
    }

    @Test
    public void trialDateCodePaymentAndStateDecide() {
        dbValue("select 1");
        myActive m = new myActive(context);
        // An install date one above today, with state install and payment '0', counts as a running
        // trial, so isActive is 1.
        m.check_data(String.valueOf(Integer.parseInt(today()) + 1), "install", "0", "0", "");
        assertEquals(1, myLocalData.getIsActive());
        // State active with code GPA.1234 and value 100 is accepted, and advice 1 is shown.
        m.check_data(today(), "active", "GPA.1234", "100", "");
        assertEquals(1, myLocalData.getIsActive());
        assertEquals("1", dbValue("select show from advice where id = 1"));
        // Each case changes one field from the accepted one: value 99, a bare code GPA, or state
        // deactive.
        String[][] refused = {{"active", "GPA.1234", "99"}, {"active", "GPA", "100"}, {"deactive", "GPA.1234", "100"}};
        for (String[] r : refused) {
            // The flag is reset to 1 before each case, so -1 can only come from that case alone.
            myLocalData.setIsActive(1);
            m.check_data(today(), r[0], r[1], r[2], "");
            assertEquals(-1, myLocalData.getIsActive());
        }
        assertEquals("0", dbValue("select show from advice where id = 1"));
    }

    @Test
    public void offlineTheLocalRuleDecides() throws Exception {
        // The stored install date is old and sendinfo is '1', so offline the local rule alone
        // marks the device inactive.
        sql("UPDATE userinfo SET sendinfo = '1', d_ins = '20200101' WHERE id = 1");
        goOffline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        assertEquals(-1, myLocalData.getIsActive());
        assertTrue(cards(a).containsAll(java.util.List.of("message", "active")));
        // No status request is made while offline.
        assertTrue(server.received("getDataAc").isEmpty());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowRegistersAgain() throws Exception {
        sql("UPDATE userinfo SET sendinfo = '1', userId = 'robolectric-device', d_ins = '20200101' WHERE id = 1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> !server.received("saveUserInfo").isEmpty()));
        // The server does not know this userId, so the app registers it again, reporting state
        // deactive.
        assertEquals("deactive", server.received("saveUserInfo").get(0).get("state"));
        settle(300);
        assertEquals(-1, myLocalData.getIsActive());
        assertFalse(cards(a).isEmpty());
    }
}
