/*
 * Exercises the support screens against the test server. server.received(name) lists the
 * parameters of each request by name, so tests check both what the app sent and what it stored.
 * follwUp sends a question and lists the user's questions. NotificationActivity merges the
 * server's notifications into the local notification table and marks them read. Advice_Activity
 * lists tips from the advice table, where show '1' marks a retired tip. Network replies arrive on
 * other threads, so most steps wait with waitFor, and settle gives late replies time before a test
 * asserts that nothing more happened.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Support requests (follwUp), notifications and tips. */
public class SupportTest extends AppTestBase {

    /** The tips row with the given title (the list lays out up to it). */
    private static View tip(Advice_Activity a, String title) {
        // Rows exist only once they are laid out, so each position is scrolled into place before
        // its title is read.
        for (int i = 0; i < Ui.count(a.recyclerView); i++) {
            a.recyclerView.scrollToPosition(i);
            View row = Ui.row(a.recyclerView, i);
            if (Ui.text(row, R.id.RowAdviceTitle).equals(title)) return row;
        }
        throw new AssertionError("no tip " + title);
    }

    /**
     * Returns the show column as text, which is '1' once the tip has been closed or acted on.
     */
    private String tipShown(int id) {
        return dbValue("select show from advice where id = " + id);
    }

    @Test
    public void aQuestionIsStoredListedAndItsAnswerShownAndMarkedRead() throws Exception {
        // A pending answer notification. Reading the answer below must remove it, leaving a count
        // of 0.
        sql("INSERT INTO notification (title, text) VALUES ('Your request has been answered', 'x')");
        onTop(context, follwUp.class);
        follwUp f = Robolectric.buildActivity(follwUp.class).setup().get();
        // The empty-list text shows that the first query for the user's questions has answered
        // with none.
        assertTrue(waitFor(() -> f.txtFounded.getText().toString().equals("List of my requests (item not found) :")));

        // The surrounding spaces are trimmed. The server receives the number under fcmToken and
        // the device ANDROID_ID as userId.
        Ui.type(f, R.id.FragmentMyFAQphone, " 0912345678 ");
        Ui.type(f, R.id.FragmentMyFAQEdittext1, "How long is the trial?");
        f.findViewById(R.id.FragmentMyFAQBTNSubmit).performClick();
        assertTrue(waitFor(() -> Ui.count(f.recyclerViewMyFAQ) == 1));
        Map<String, String> asked = server.received("inserQuestion").get(0);
        assertEquals("How long is the trial?", asked.get("soal"));
        assertEquals("0912345678", asked.get("fcmToken"));
        assertEquals("robolectric-device", asked.get("userId"));
        assertTrue(Ui.lastAlert().contains("answered in the next 12 hours at the latest"));
        // After a successful submit, the question field is cleared for the next question.
        assertEquals("", f.txtQuestion.getText().toString());

        View row = Ui.row(f.recyclerViewMyFAQ, 0);
        assertEquals("How long is the trial?", Ui.text(row, R.id.row_help_title));
        assertTrue(Ui.text(row, R.id.row_help_comment).startsWith("Thank you for your question."));
        // Showing the answered row makes the app send updateFlagFAQ for request id 1.
        assertTrue(waitFor(() -> server.received("updateFlagFAQ").size() == 1));
        assertEquals("1", server.received("updateFlagFAQ").get(0).get("id"));
        assertEquals("0", dbValue("select count(*) from notification"));
        f.findViewById(R.id.NaviBTNBackto).performClick();
        // The back button returns key 'message' to the caller.
        assertEquals("message", shadowOf(f).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void aQuestionNeedsAPhoneATextAndTheInternet() throws Exception {
        follwUp f = Robolectric.buildActivity(follwUp.class).setup().get();
        assertTrue(waitFor(() -> server.received("getListMyQuestion").size() == 1));
        Ui.type(f, R.id.FragmentMyFAQEdittext1, "A question");
        f.findViewById(R.id.FragmentMyFAQBTNSubmit).performClick();
        // The checks run in order, phone first and then the text, and each has its own alert.
        assertEquals(" | Enter your mobile number", Ui.lastAlert());
        Ui.type(f, R.id.FragmentMyFAQphone, "0912345678");
        Ui.type(f, R.id.FragmentMyFAQEdittext1, "");
        f.findViewById(R.id.FragmentMyFAQBTNSubmit).performClick();
        assertEquals(" | Please type your question or request", Ui.lastAlert());

        // Offline, a submit warns before sending anything, and opening a new follwUp warns as
        // well.
        goOffline();
        Ui.type(f, R.id.FragmentMyFAQEdittext1, "A question");
        f.findViewById(R.id.FragmentMyFAQBTNSubmit).performClick();
        assertTrue(Ui.lastAlert().startsWith("Lack of internet access... | "));
        Robolectric.buildActivity(follwUp.class).setup();
        assertTrue(Ui.lastAlert().endsWith(" | No internet connection"));
        // After 300 ms, no question has been sent and the list was fetched only once, by the first
        // online open.
        settle(300);
        assertEquals(0, server.received("inserQuestion").size());
        assertEquals(1, server.received("getListMyQuestion").size());
    }

    @Test
    public void aQuestionTheServerCannotTakeEndsInTheErrorWithoutTheLoading() throws Exception {
        follwUp f = Robolectric.buildActivity(follwUp.class).setup().get();
        assertTrue(waitFor(() -> server.received("getListMyQuestion").size() == 1));
        // Stopping the server after the list has loaded makes the submit fail. The loading image
        // must show while the request runs and be hidden once the error alert appears.
        server.stop();
        Ui.type(f, R.id.FragmentMyFAQphone, "0912345678");
        Ui.type(f, R.id.FragmentMyFAQEdittext1, "A question");
        f.findViewById(R.id.FragmentMyFAQBTNSubmit).performClick();
        assertEquals(View.VISIBLE, f.imgLoad.getVisibility());
        assertTrue(waitFor(() -> Ui.lastAlert().startsWith(context.getString(R.string.title_execution1) + " | ")));
        assertEquals(View.GONE, f.imgLoad.getVisibility());
    }

    @Test
    public void notificationsMergeOnceListAndATapMarksReadOpensTheLinkAndLowersTheCount() throws Exception {
        // One row is appended to the stock TSV: title, text, status ALL, flag 0 and a url. That
        // makes three notifications in all.
        serverWith("notifications.tsv", Files.readString(Paths.get("stubs/server/data/notifications.tsv"))
                + "News\tA new article is out.\tALL\t0\thttp://127.0.0.1:8787/news\n");

        ActivityController<NotificationActivity> first = Robolectric.buildActivity(NotificationActivity.class).setup();
        assertTrue(waitFor(() -> Ui.count(first.get().recyclerView) == 3));
        // The second open fetches again, yet the table still holds three rows, so each fetched
        // notification is stored once.
        first.destroy();
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity n = c.get();
        assertTrue(waitFor(() -> Ui.count(n.recyclerView) == 3));
        assertEquals(2, server.received("getListNotification").size());
        assertEquals("3", dbValue("select count(*) from notification"));
        View news = Ui.row(n.recyclerView, 0);
        assertEquals("News", Ui.text(news, R.id.row_notification_title));
        // Tapping the unread News row sets its flag to 1 and opens its url.
        news.performClick();
        assertEquals("1", dbValue("select flag from notification where title = 'News'"));
        assertEquals("http://127.0.0.1:8787/news", Ui.opened(n));
        c.destroy();
        // Reading notifications leaves the notification tip unread.
        assertEquals("0", dbValue("select show from advice where action = 'notification'"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main badge counts unread rows. Three stored minus the read News gives 2, and marking
        // Welcome read and refreshing gives 1.
        assertEquals("2", ((TextView) main.findViewById(R.id.NaviTXTIndexNotification)).getText().toString());
        sql("UPDATE notification SET flag = '1' WHERE title = 'Welcome'");
        new NotificationCMG(main).getCountNotification1();
        assertEquals("1", ((TextView) main.findViewById(R.id.NaviTXTIndexNotification)).getText().toString());
    }

    @Test
    public void theLocalNotificationsListWhenTheServerHasNoneAndOffline() throws Exception {
        // A read local row and a server list with only a header line. The local row must still be
        // listed online, with the server stopped, and offline.
        sql("INSERT INTO notification (title, text, flag) VALUES ('Old', 'kept', '1')");
        serverWith("notifications.tsv", "title\tmessage\tstatus\tflag\turl\n");
        NotificationActivity online = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(waitFor(() -> Ui.count(online.recyclerView) == 1));
        server.stop();
        NotificationActivity unreachable = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(waitFor(() -> Ui.count(unreachable.recyclerView) == 1));

        goOffline();
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Offline, the list is filled at once, without waiting.
        assertEquals(1, Ui.count(n.recyclerView));
        Ui.row(n.recyclerView, 0).performClick();
        // Tapping this row opens nothing.
        assertNull(shadowOf(n).getNextStartedActivity());
        settle(300);
        // Only the first open reached the server.
        assertEquals(1, server.received("getListNotification").size());
    }

    @Test
    public void leavingTheNotificationsBeforeTheServerAnswers() throws Exception {
        ActivityController<NotificationActivity> c;
        synchronized (server) { // the stand-in holds its answer until the user has left
            c = Robolectric.buildActivity(NotificationActivity.class).create();
            c.destroy();
        }
        // Once the late answer is in and handled, the destroyed activity's local_data is still
        // null.
        assertTrue(waitFor(() -> server.received("getListNotification").size() == 1));
        settle(300);
        assertNull(c.get().local_data);
    }

    @Test
    public void tipsListUnreadCloseRetiresAndButtonsOpenWhatTheySay() throws Exception {
        Advice_Activity a = Robolectric.buildActivity(Advice_Activity.class).setup().get();
        // Ten unread tips at the start. Closing one with its icon drops it from the list and sets
        // its show to 1.
        assertEquals(10, Ui.count(a.recyclerView));
        tip(a, "Choose images").findViewById(R.id.RowAdviceIcon).performClick();
        assertEquals(9, Ui.count(a.recyclerView));
        assertEquals("1", tipShown(7));

        tip(a, "Settings guide video").findViewById(R.id.RowAdviceBTN).performClick();
        // The video tip opens its url and is retired too.
        assertEquals("http://127.0.0.1:8787/help/video-setting", Ui.opened(a));
        assertEquals("1", tipShown(12));

        tip(a, "Purchase and activation").findViewById(R.id.RowAdviceBTN).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(paymentActivation.class.getName(), pay.intent.getComponent().getClassName());
        // The purchase tip opens paymentActivation for a result under request code 1000.
        assertEquals(1000, pay.requestCode);
        Object[][] opens = {{"Choose your messages", MessagesActivity.class}, {"Write your own messages", MessagesActivity.class},
                {"Listen to audio messages", VoiceMessages.class}, {"Read the help", help.class},
                {"Adjust the display", SettingActivity.class}, {"Questions and answers", QuestionActivity.class}};
        // Each listed title's button must start the activity class paired with it.
        for (Object[] o : opens) {
            tip(a, (String) o[0]).findViewById(R.id.RowAdviceBTN).performClick();
            Ui.started(a, (Class<?>) o[1]);
        }

        a.findViewById(R.id.NaviBTNSearch).performClick();
        // The search button lists 13 rows, more than the ten unread at the start.
        assertEquals(13, Ui.count(a.recyclerView));
        tip(a, "Permissions needed").findViewById(R.id.RowAdviceBTN).performClick();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        a.findViewById(R.id.NaviBTNBackto).performClick();
        // Back returns key 'advice' to the caller.
        assertEquals("advice", shadowOf(a).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void theStartTipTogglesTheOverlayInTheTrialAndAnUnknownActionIsSaid() throws Exception {
        // A tip with the action 'nothing', for which the alert at the end reports no event
        // defined.
        sql("INSERT INTO advice VALUES (20, 'Odd', 'x', '0', 'activity', 'nothing', 'Go')");
        goOffline(); // online, the stand-in ends the first-run trial and the licence refuses to start
        myLocalData.setIsActive(1);
        // MainActivity is built first so that its static txtStartEnd exists for the label check.
        Robolectric.buildActivity(MainActivity.class).setup();
        Advice_Activity a = Robolectric.buildActivity(Advice_Activity.class).setup().get();
        // The first click sets state 1, labels the button Stop, starts ForegroundServiceShow and
        // retires tip 4.
        tip(a, "Start showing messages").findViewById(R.id.RowAdviceBTN).performClick();
        assertEquals(1, StateShowingMessage.getState());
        assertEquals("Stop", MainActivity.txtStartEnd.getText().toString());
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(ForegroundServiceShow.class.getName(), started.getComponent().getClassName());
        assertEquals("1", tipShown(4));

        // The same tip toggles back: a second click sets state 0 and stops the service.
        tip(a, "Start showing messages").findViewById(R.id.RowAdviceBTN).performClick();
        assertEquals(0, StateShowingMessage.getState());
        assertEquals(ForegroundServiceShow.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());

        tip(a, "Odd").findViewById(R.id.RowAdviceBTN).performClick();
        assertEquals(" | No event has been defined for this warning...", Ui.lastAlert());
    }
}
