/*
 * Drives the VoiceMessages screen through Robolectric the way a user reaches it, from
 * MainActivity's Voices button, and checks both what it shows and what it writes to the local
 * database. The helpers open the screen and wait until the catalogue rows are in audiomessages and
 * audiosubgroups and in the list. They then tap through nested RecyclerViews: a group row holds a
 * subgroup list, and a subgroup row holds a message list. Dialog helpers act on the latest dialog
 * shown, so each fill or click has to follow the tap that opened that dialog.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Audio library and audio subgroups of VoiceMessages, against the server stand-in. */
public class VoicesTest extends AppTestBase {

    /** The Voices button of the main screen, as a user opens the screen, with storage granted. */
    static VoiceMessages openFromMainScreen(Application app) {
        // The permissions are granted before MainActivity is built, so both screens start with
        // storage access already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Mainactivity_btnvoice).performClick();
        // Ui.started checks that the button started VoiceMessages and returns its intent. Building
        // from that intent gives the screen the extras the real start carries.
        return Robolectric.buildActivity(VoiceMessages.class, Ui.started(main, VoiceMessages.class)).setup().get();
    }

    /** Opens the library and waits for the stand-in's catalogue (3 messages, 3 groups listed). */
    static VoiceMessages openSynced(AppTestBase t) throws InterruptedException {
        VoiceMessages v = openFromMainScreen((Application) t.context);
        // All three conditions must hold at once. Waiting only on the tables could return before
        // the group list shows its three rows.
        assertTrue(t.waitFor(() -> "3".equals(t.dbValue("select count(*) from audiomessages"))
                && "3".equals(t.dbValue("select count(*) from audiosubgroups")) && Ui.count(v.recyclerViewVoice) == 3));
        // both screens' licence checks are answered before a test lets itself in
        assertTrue(t.waitFor(() -> t.server.received("getDataAc").size() == 2));
        t.settle(300);
        return v;
    }

    /** The nested list of a row (group row → subgroups, subgroup row → messages). */
    static RecyclerView nested(View row, int id) {
        // Gives null when the row has no view with that id.
        return row.findViewById(id);
    }

    /** Taps the name of the group row at the position (expanding it) and gives its list of subgroups. */
    static RecyclerView expand(VoiceMessages v, int group) {
        Ui.click(Ui.row(v.recyclerViewVoice, group), R.id.RowGroupAudiosTextGroupName);
        // The row is fetched again after the click, so the nested list is read from the row as
        // laid out after expanding.
        return nested(Ui.row(v.recyclerViewVoice, group), R.id.RowGroupAudiosRecyclerViewSubGroup);
    }

    static String names(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        // Names are joined with commas in list order. An empty list gives "", which the delete
        // steps below compare against.
        for (int i = 0; i < Ui.count(rv); i++) sb.append(i > 0 ? "," : "").append(Ui.text(Ui.row(rv, i), R.id.RowVoiceMessagesName));
        return sb.toString();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into a dialog's name field and presses its Save. */
    static void fillAndSave(String text) {
        ((EditText) dialogView().findViewById(R.id.DialogAddSubGroupTXTName)).setText(text);
        Ui.click(dialogView(), R.id.DialogAddSubGroupBTNInsert);
    }

    @Test
    public void voicesButtonMergesTheCatalogueAndBrowsesGroupsSubgroupsAndMessages() throws Exception {
        sql("INSERT INTO audiogroups VALUES (1, 'Calm (kept)')");
        VoiceMessages v = openSynced(this);
        myLocalData.setIsActive(1); // after the screens' own licence checks, which the stand-in refuses

        assertEquals("Calm (kept)", dbValue("select name from audiogroups where id = 1"));
        // Position 0 is "My messages", so the catalogue groups follow from position 1.
        assertEquals("My messages", Ui.text(Ui.row(v.recyclerViewVoice, 0), R.id.RowGroupAudiosTextGroupName));
        assertEquals("Focus", Ui.text(Ui.row(v.recyclerViewVoice, 1), R.id.RowGroupAudiosTextGroupName));
        RecyclerView calm = expand(v, 2);
        assertEquals("Sleep", Ui.text(Ui.row(calm, 0), R.id.RowSubGroupAudioNameSubGroup));
        Ui.click(Ui.row(calm, 0), R.id.RowSubGroupAudioNameSubGroup);
        assertEquals("Deep sleep", names(nested(Ui.row(calm, 0), R.id.RowSubGroupAudioRecyclerViewMessage)));
        assertEquals(1, server.received("getlistaudiomessages").size());
    }

    @Test
    public void aGroupRowReusedWhileScrollingShowsOnlyItsOwnSubgroups() throws Exception {
        // Offline, the list comes only from local rows: the ten inserted groups plus the "My
        // messages" group at position 0. The subgroup with id_g 11 belongs to that position-0
        // group.
        goOffline();
        for (int id = 1; id <= 10; id++) sql("INSERT INTO audiogroups VALUES (?, ?)", id, "Group " + id);
        sql("INSERT INTO audiosubgroups (id, id_g, name) VALUES (30, 11, 'Evening')");
        VoiceMessages v = openFromMainScreen((Application) context);
        RecyclerView rv = v.recyclerViewVoice;
        // One row's height is measured with the tall layout and then used as the screen height, so
        // only about one row is bound at a time and the views are recycled.
        int oneRow = Ui.row(rv, 1).getHeight();
        // Row 0 is expanded first, so its open state could leak into views reused for other rows.
        expand(v, 0);
        // a screen one row high, scrolled down a row at a time and back: the rows' views are reused
        for (int p : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}) {
            Ui.scrollTo(rv, p, oneRow);
            View row = rv.findViewHolderForAdapterPosition(p).itemView;
            // Groups below row 0 are listed from the highest id down. For example, p = 1 gives
            // "Group 10" and p = 10 gives "Group 1", hence 11 - p in the message.
            if (p > 0) assertEquals("Group " + (11 - p), View.GONE, row.findViewById(R.id.RowGroupAudiosLinerSubgroup).getVisibility());
        }
        View mine = rv.findViewHolderForAdapterPosition(0).itemView;
        // After the scroll round trip, row 0 must still show only its own subgroup, Evening, and
        // exactly one of it.
        Ui.click(mine, R.id.RowGroupAudiosTextGroupName);
        RecyclerView subgroups = nested(mine, R.id.RowGroupAudiosRecyclerViewSubGroup);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.RowGroupAudiosLinerSubgroup).getVisibility());
        assertEquals("Evening", Ui.text(Ui.row(subgroups, 0), R.id.RowSubGroupAudioNameSubGroup));
        assertEquals(1, Ui.count(subgroups));
    }

    @Test
    public void spinnerViewsAndSearchListTheMatchingMessages() throws Exception {
        VoiceMessages v = openSynced(this);
        sql("UPDATE audiomessages SET selected = 1 WHERE id = 103");
        // With id_s 0 this message sits in no subgroup. It still counts in the filtered lists
        // below.
        sql("INSERT INTO audiomessages (id, id_g, id_s, name, url) VALUES (120, 11, 0, 'Mine', 'SAEV0101120000.mp3')");
        Spinner sp = v.findViewById(R.id.spinnerFilterVoice);
        // The expected names are indexed by spinner position, and null entries are skipped.
        // Position 1 is checked separately after the loop. For example, position 8 lists all four
        // in reverse order and must store filter code 8.
        String[] expected = {null, null, "Deep sleep,Calm mind,Easy learning,Mine", "Deep sleep,Calm mind,Mine",
                "Easy learning", "Mine", null, "Easy learning", "Mine,Easy learning,Calm mind,Deep sleep"};
        int[] codes = {0, 0, 1, 2, 3, 4, 0, 5, 8};
        for (int pos = 2; pos < 9; pos++) {
            if (expected[pos] == null) continue;
            sp.setSelection(pos);
            // Idling the main looper runs the spinner's selection callback before the list is
            // read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("position " + pos, expected[pos], names(v.recyclerViewSearch));
            assertEquals(codes[pos], StateShowingMessage.getFilter_voice());
        }
        // Position 1 switches back to the main grouped view.
        sp.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.VoiceMessageLinearMain).getVisibility());

        v.findViewById(R.id.NaviBTNSearch).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.NaviLinerSearchBar_messages).getVisibility());
        EditText search = v.findViewById(R.id.NaviSearchBartxtSearch1);
        search.setText("ca");
        // After "ca" the search results area is still hidden.
        assertEquals(View.GONE, v.findViewById(R.id.VoiceMessageLinearSearch).getVisibility());
        search.setText("rested");
        // "rested" is not in the name "Deep sleep", so the search matches more than the name
        // shown.
        assertEquals("Deep sleep", names(v.recyclerViewSearch));
        search.setText("nothing like it");
        assertEquals("Nothing found...", v.txtCountFound.getText().toString());
        search.setText("");
        // An empty search, submitted with the search action, lists all four messages: the three
        // from the catalogue plus "Mine".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("4 items found ", v.txtCountFound.getText().toString());
    }

    @Test
    public void offlineListsLocalGroupsAndShowEmptyHidesGroupsWithoutMessages() throws Exception {
        goOffline();
        VoiceMessages v = openFromMainScreen((Application) context);
        settle(300);
        // Offline, only the local "My messages" group is listed, and no group list is requested.
        assertEquals(1, Ui.count(v.recyclerViewVoice));
        assertEquals(0, server.received("getlistaudiogroups").size());
        assertEquals(View.GONE, v.findViewById(R.id.VoiceMessageLinerEmpty).getVisibility());

        // The flag is read when a screen is created, which is why a new screen is opened after
        // setting it. With showEmpty set, the group without messages is hidden and the empty
        // notice shows.
        Keystore.getInstance(context).putInt("showEmpty", 1);
        v = openFromMainScreen((Application) context);
        assertEquals(0, Ui.count(v.recyclerViewVoice));
        assertEquals(View.VISIBLE, v.findViewById(R.id.VoiceMessageLinerEmpty).getVisibility());
    }

    @Test
    public void aFailedGroupsRequestStillListsTheLocalGroups() throws Exception {
        serverWith("audiogroups.tsv", ""); // the stand-in fails the groups request
        VoiceMessages v = openFromMainScreen((Application) context);
        assertTrue(waitFor(() -> Ui.count(v.recyclerViewVoice) == 1));
        assertEquals("My messages", Ui.text(Ui.row(v.recyclerViewVoice, 0), R.id.RowGroupAudiosTextGroupName));
        // The loading indicator must be hidden even after the failed request.
        assertEquals(View.GONE, v.findViewById(R.id.voiceMessageLinearLoading1).getVisibility());
    }

    @Test
    public void closingTheScreenBeforeTheCatalogueArrivesKeepsTheAppRunning() throws Exception {
        synchronized (server) { // the stand-in holds its answer until the screen is closed
            // The whole lifecycle runs to destroy while the server's answer is held, so every
            // answer reaches an already destroyed activity.
            Robolectric.buildActivity(VoiceMessages.class).create().start().resume().pause().stop().destroy();
        }
        // The request was still sent, exactly once.
        assertTrue(waitFor(() -> server.received("getlistaudiogroups").size() == 1));
        settle(500); // the answers reach the closed screen
    }

    @Test
    public void inactiveUserIsSentToPurchaseFromASubgroupAndFromAMessage() throws Exception {
        // The user is never made active here, so taps that need a licence lead to payment.
        VoiceMessages v = openSynced(this);
        View sleep = Ui.row(expand(v, 2), 0);
        Ui.click(sleep, R.id.RowSubGroupAudioNameSubGroup);
        Ui.started(v, paymentActivation.class);
        // The subgroup still expands, but its message list stays empty.
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.RowSubGroupAudioLinerMessage).getVisibility());
        assertEquals(0, Ui.count(nested(sleep, R.id.RowSubGroupAudioRecyclerViewMessage)));

        ((Spinner) v.findViewById(R.id.spinnerFilterVoice)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Ui.click(Ui.row(v.recyclerViewSearch, 0), R.id.RowVoiceMessagesPlay);
        Ui.started(v, paymentActivation.class);
        // A play tap from an inactive user starts no download.
        assertEquals(0, server.received("downloadAudios").size());
    }

    @Test
    public void subgroupIsAddedToAGroupAndItsRowAddsRenamesAndDeletes() throws Exception {
        VoiceMessages v = openSynced(this);
        myLocalData.setIsActive(1); // after the screens' own licence checks, which the stand-in refuses
        // Focus (row 1, group id 2) is expanded first, so the new subgroup can be read from the
        // same nested list.
        RecyclerView focus = expand(v, 1);
        Ui.click(Ui.row(v.recyclerViewVoice, 1), R.id.RowGroupAudiosAddToSubGroup);
        fillAndSave("Exams");
        // Splitting on " | " keeps only the message part of the alert.
        assertEquals("Audio subgroup saved...", Ui.lastAlert().split(" \\| ")[1]);
        assertEquals("2", dbValue("select id_g from audiosubgroups where name = 'Exams'"));
        // The new subgroup takes position 1, after the existing subgroup at 0.
        View exams = Ui.row(focus, 1);
        assertEquals("Exams", Ui.text(exams, R.id.RowSubGroupAudioNameSubGroup));

        Ui.click(exams, R.id.RowSubGroupAudioBTNAddMessage);
        ((CheckBox) dialogView().findViewById(R.id.DialogAddSubGroupCheckboxSelected)).setChecked(true);
        fillAndSave("I stay calm in exams");
        // The checked box is stored as selected = 1.
        assertEquals("1", dbValue("select selected from audiomessages where name = 'I stay calm in exams' and id_g = 2"));
        assertEquals("I stay calm in exams", names(nested(Ui.row(focus, 1), R.id.RowSubGroupAudioRecyclerViewMessage)));

        Ui.click(exams, R.id.RowSubGroupAudioBTNEditeSub);
        fillAndSave("  Finals ");
        // The name is saved trimmed. "id > 23" picks the new subgroup, because the existing Focus
        // subgroup has id 23.
        assertEquals("Finals", dbValue("select name from audiosubgroups where id_g = 2 and id > 23"));
        // The same row view, held since it was added, shows the new name.
        assertEquals("Finals", Ui.text(exams, R.id.RowSubGroupAudioNameSubGroup));

        Ui.click(exams, R.id.RowSubGroupAudioBTNDeleteSub);
        ((CheckBox) dialogView().findViewById(R.id.DialogDeleteSubGroupCheckboxOnlyMessages)).setChecked(true);
        Ui.click(dialogView(), R.id.DialogDeleteSubGroupBTNAplay);
        // With only "messages" checked, the subgroup's messages are deleted but the subgroup
        // stays.
        assertNull(dbValue("select id from audiomessages where id_g = 2 and id_s > 23"));
        assertEquals("", names(nested(Ui.row(focus, 1), R.id.RowSubGroupAudioRecyclerViewMessage)));

        Ui.click(exams, R.id.RowSubGroupAudioBTNDeleteSub);
        ((CheckBox) dialogView().findViewById(R.id.DialogDeleteSubGroupCheckboxOnlyMessages)).setChecked(true);
        ((CheckBox) dialogView().findViewById(R.id.DialogDeleteSubGroupCheckboxMessagesAndSub)).setChecked(true);
        Ui.click(dialogView(), R.id.DialogDeleteSubGroupBTNAplay);
        // With both boxes checked, the subgroup goes too. The message count is back to the three
        // from the catalogue.
        assertNull(dbValue("select id from audiosubgroups where id > 23"));
        assertEquals("3", dbValue("select count(*) from audiomessages"));
        assertEquals(1, Ui.count(focus));

        Ui.click(Ui.row(focus, 0), R.id.RowSubGroupAudioBTNDeleteSub);
        ((CheckBox) dialogView().findViewById(R.id.DialogDeleteSubGroupCheckboxMessagesAndSub)).setChecked(true);
        Ui.click(dialogView(), R.id.DialogDeleteSubGroupBTNAplay);
        // Deleting the original subgroup 23 with its messages leaves Focus with no subgroups.
        assertNull(dbValue("select id from audiosubgroups where id = 23"));
        assertNull(dbValue("select id from audiomessages where id_s = 23"));
        assertEquals(0, Ui.count(focus));
    }

    @Test
    public void subgroupDialogsRefuseEmptyInput() throws Exception {
        VoiceMessages v = openSynced(this);
        myLocalData.setIsActive(1); // after the screens' own licence checks, which the stand-in refuses
        Ui.click(Ui.row(v.recyclerViewVoice, 1), R.id.RowGroupAudiosAddToSubGroup);
        fillAndSave("");
        // These alerts have an empty title, so lastAlert begins with " | ". The message's own
        // leading spaces are kept exactly as shown.
        assertEquals(" |  Subgroup name not entered...", Ui.lastAlert());
        View study = Ui.row(expand(v, 1), 0);
        Ui.click(study, R.id.RowSubGroupAudioBTNAddMessage);
        fillAndSave("");
        assertEquals(" |  The text of the message has not been entered", Ui.lastAlert());
        Ui.click(study, R.id.RowSubGroupAudioBTNEditeSub);
        fillAndSave("");
        assertEquals(" | Subgroup name not entered", Ui.lastAlert());
        Ui.click(study, R.id.RowSubGroupAudioBTNDeleteSub);
        // Applying with neither box checked is refused.
        Ui.click(dialogView(), R.id.DialogDeleteSubGroupBTNAplay);
        assertEquals(" | Specify the subtype delete type", Ui.lastAlert());
        // Nothing was written by the refused dialogs: three subgroups remain, and subgroup 23
        // keeps its one message.
        assertEquals("3", dbValue("select count(*) from audiosubgroups"));
        assertEquals("1", dbValue("select count(*) from audiomessages where id_s = 23"));
    }
}
