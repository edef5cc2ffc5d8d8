/*
 * Exercises the FAQ, the built-in help list, the articles screen and the per-screen video guide
 * buttons under Robolectric. Screens are built directly, their lists are read through the Ui
 * helpers, and links are checked through the URL each screen opens. Database side effects are
 * checked through dbValue, and network traffic through the server's request log. Server-backed
 * screens are waited on with waitFor, and the offline and unreachable cases check that the local
 * rows still show and that no request is sent.
 */
package com.zaldanor;

import static com.zaldanor.Ui.click;
import static com.zaldanor.Ui.count;
import static com.zaldanor.Ui.lastAlert;
import static com.zaldanor.Ui.opened;
import static com.zaldanor.Ui.row;
import static com.zaldanor.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** FAQ, built-in help, articles and the per-screen video guides. */
public class InfoScreensTest extends AppTestBase {

    @Test
    public void faqListsQuestionsWithAnswersAndLinks() {
        onTop(context, QuestionActivity.class);
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.FragmentFAQRecyclerView);
        // The database holds two questions before the test adds any.
        assertEquals(2, count(rv));
        View first = row(rv, 0);
        assertEquals("What does the app do?", text(first, R.id.row_help_title));
        assertEquals("It shows the messages you pick for a moment over other apps, again and again.", text(first, R.id.row_help_comment));
        // Answers stay collapsed until their title is tapped.
        assertEquals(View.GONE, first.findViewById(R.id.RowHelpLinearMain).getVisibility());
        click(first, R.id.row_help_title);
        assertEquals(View.VISIBLE, first.findViewById(R.id.RowHelpLinearMain).getVisibility());
        click(a.findViewById(android.R.id.content), R.id.FragmentFAQWebsite);
        assertEquals(context.getString(R.string.urlHomePageWeb), opened(a));
        click(a.findViewById(android.R.id.content), R.id.FragmentFAQHelp);
        assertEquals(context.getString(R.string.urlHelp), opened(a));
        // An empty string means no alert was raised along the way.
        assertEquals("", lastAlert());
    }

    @Test
    public void faqMarksShownAnswersReadAndUnansweredOnesWait() {
        // Question 3 has an answer and question 4 has an empty one, and both start unread with
        // flag '0'.
        sql("INSERT INTO question VALUES (3, 'Can I add images?', 'Yes, in Images.', '0'), (4, 'Is there a dark theme?', '', '0')");
        onTop(context, QuestionActivity.class);
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.FragmentFAQRecyclerView);
        // The answered question is shown expanded at position 2.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.RowHelpLinearMain).getVisibility());
        // An empty answer is replaced by a waiting text.
        assertEquals("waiting for an answer...", text(row(rv, 3), R.id.row_help_comment));
        // Showing an answer marks it read; the unanswered one stays '0'.
        assertEquals("1", dbValue("select flag from question where id = 3"));
        assertEquals("0", dbValue("select flag from question where id = 4"));
    }

    @Test
    public void helpListsLocalRowsOpensOnlineHelpAndRetiresTheTip() {
        help a = Robolectric.buildActivity(help.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.help_recyclview);
        assertEquals(3, count(rv));
        assertEquals("Showing messages", text(row(rv, 0), R.id.row_help_title));
        // When online, the help screen also opens the online help at start, alongside its three
        // local rows.
        assertEquals(context.getString(R.string.urlHelp), opened(a));
        // Opening help retires its tip by setting show '1' on the advice row for 'help'.
        assertEquals("1", dbValue("select show from advice where action = 'help'"));
    }

    @Test
    public void helpOfflineStaysLocalAndAnEmptyTableSaysNothingFound() {
        goOffline();
        help a = Robolectric.buildActivity(help.class).setup().get();
        assertEquals(3, count(a.findViewById(R.id.help_recyclview)));
        // Offline, the screen shows only the local rows and opens no link.
        assertNull(opened(a));
        sql("DELETE FROM help");
        Robolectric.buildActivity(help.class).setup();
        // The second screen finds the help table empty and shows this alert, with its trailing
        // space.
        assertEquals(" | Nothing found ", lastAlert());
    }

    @Test
    public void articlesMergeTheServerDefinitionsOnceAndLink() throws Exception {
        ConsceinceActivity a = Robolectric.buildActivity(ConsceinceActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.ConsceinceRecyclerview);
        // The articles come from the server's definitions, so the list is polled until both
        // arrive.
        assertTrue(waitFor(() -> count(rv) == 2));
        assertEquals("Affirmation", text(row(rv, 0), R.id.RowConscienceNameGroup));
        assertEquals("Subliminal message", text(row(rv, 1), R.id.RowConscienceNameGroup));
        assertEquals(View.GONE, a.findViewById(R.id.ConsceinceimgLoading).getVisibility());
        click(row(rv, 1), R.id.RowConscienceShare);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, the article text, another newline, and the home
        // page link.
        assertEquals("Subliminal message\nA short message shown or played briefly and often, below the level of close attention.\n"
                + context.getString(R.string.urlHomePageWeb), share.getStringExtra(Intent.EXTRA_TEXT));
        View screen = a.findViewById(android.R.id.content);
        click(screen, R.id.ConsceinceBTNMyWebsite);
        assertEquals(context.getString(R.string.urlHomePageWeb), opened(a));
        click(screen, R.id.ConsceinceBTNHelps);
        assertEquals(context.getString(R.string.urlHelp), opened(a));
        click(screen, R.id.ConsceinceBTNAricle);
        assertEquals(context.getString(R.string.urlBlog), opened(a));

        ConsceinceActivity again = Robolectric.buildActivity(ConsceinceActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.ConsceinceimgLoading).getVisibility() == View.GONE));
        // The second visit merges the same definitions again and leaves two rows, not four.
        assertEquals("2", dbValue("select count(*) from definition"));
        assertEquals(2, count(again.findViewById(R.id.ConsceinceRecyclerview)));
    }

    @Test
    public void articlesOfflineShowTheLocalRowsAndHelpOpensTheBuiltInHelp() throws Exception {
        sql("INSERT INTO definition (title, text, imgname) VALUES ('Kept', 'A stored article.', 'brn1')");
        goOffline();
        ConsceinceActivity a = Robolectric.buildActivity(ConsceinceActivity.class).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.ConsceinceimgLoading).getVisibility() == View.GONE));
        RecyclerView rv = a.findViewById(R.id.ConsceinceRecyclerview);
        assertEquals(1, count(rv));
        assertEquals("Kept", text(row(rv, 0), R.id.RowConscienceNameGroup));
        // Offline, the screen makes no definitions request and shows only the stored row.
        assertEquals(0, server.received("getListDefinition").size());
        click(a.findViewById(android.R.id.content), R.id.ConsceinceBTNHelps);
        // Offline, the help button starts the built-in help screen rather than a web link.
        Ui.started(a, help.class);
    }

    @Test
    public void articlesLeftBeforeTheServerAnswersAddNothingAndDoNotCrash() throws Exception {
        // The screen's poll sends the fetch, and the screen is left while the stand-in holds its answer.
        synchronized (server) {
            ActivityController<ConsceinceActivity> c = Robolectric.buildActivity(ConsceinceActivity.class).setup();
            // The pause gives the screen's poll time to send the fetch before the screen is torn
            // down.
            settle(1000);
            c.pause().stop().destroy();
        }
        assertTrue(waitFor(() -> server.received("getListDefinition").size() == 1));
        settle(500);
        // The answer arrives after destroy and is dropped, so nothing is stored.
        assertEquals("0", dbValue("select count(*) from definition"));
    }

    @Test
    public void articlesWhoseLocalLoadFailedCloseWithoutACrash() throws Exception {
        // Without the table the local load fails, which should raise the execution alert.
        sql("DROP TABLE definition");
        ActivityController<ConsceinceActivity> c = Robolectric.buildActivity(ConsceinceActivity.class).setup();
        settle(300);
        assertTrue(lastAlert().startsWith(context.getString(R.string.title_execution1)));
        c.pause().stop().destroy();
        settle(300);
        // A screen whose local load failed sends no fetch, and it closes without a crash.
        assertEquals(0, server.received("getListDefinition").size());
    }

    @Test
    public void videoGuideOpensTheLinkTheServerHasForTheScreen() throws Exception {
        // Storage permissions are granted so the voice screen opens without the permission alert.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VoiceMessages a = Robolectric.buildActivity(VoiceMessages.class).setup().get();
        click(a.findViewById(android.R.id.content), R.id.NaviBTNSelected);
        // A one-element array lets the lambda keep the URL it read, since a lambda cannot assign a
        // local variable.
        String[] url = new String[1];
        assertTrue(waitFor(() -> (url[0] = opened(a)) != null));
        assertEquals("http://127.0.0.1:8787/guide/voiceMessage", url[0]);
        // The request names the screen the guide is wanted for.
        assertEquals("voiceMessage", server.received("getvideoHelper").get(0).get("name"));
    }

    @Test
    public void videoGuideMissingShowsNotFoundWithTheAppGuideAndNeedsTheInternet() throws Exception {
        Activity a = Robolectric.buildActivity(Advice_Activity.class).setup().get();
        click(a.findViewById(android.R.id.content), R.id.NaviBTNSelected);
        // The server has no guide for the advice screen, so the answer is a not-found alert.
        assertTrue(waitFor(() -> lastAlert().startsWith("The requested guide was not found")));
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // The alert's button offers the app's general guide, which opens the help link.
        assertEquals("Guide application", text(dialog, R.id.showalert_txtOky));
        click(dialog, R.id.showalert_txtOky);
        assertEquals(context.getString(R.string.urlHelp), opened(a));

        // The server unreachable: an alert, and the help icon comes back in place of the hourglass.
        server.stop();
        View icon = a.findViewById(R.id.NaviBTNSelected);
        icon.performClick();
        assertTrue(waitFor(() -> lastAlert().startsWith(context.getString(R.string.title_execution1))));
        // After the error the hourglass animation is cleared and the help1 background is restored.
        assertNull(icon.getAnimation());
        assertEquals(R.drawable.help1, shadowOf(icon.getBackground()).getCreatedFromResId());

        goOffline();
        click(a.findViewById(android.R.id.content), R.id.NaviBTNSelected);
        // Offline, the alert comes at once with no request, so the log still holds only the first
        // click's request.
        assertTrue(lastAlert().startsWith("Internet connection error"));
        assertEquals(1, server.received("getvideoHelper").size());
    }
}
