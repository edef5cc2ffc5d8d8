/*
 * Drives the nested lists of MessagesActivity and its add, edit, delete, filter and search
 * dialogs, checking both the rows on screen and the table rows. Groups come from dasteh, subgroups
 * from zirdasteh and messages from mess. Each test calls open once, which sets the activity field
 * that the helpers then read. The fixtures insert positional rows: mess takes id, matn, zirid,
 * show and id_dasteh, where show '1' marks a selected message and zirid points at a subgroup id.
 * Tests that set the overlay state to 1 also check that the change sets the reload flag.
 */
package com.zaldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Text messages: groups, subgroups and messages of MessagesActivity. */
public class TextMessagesTest extends AppTestBase {
    /**
     * Set by open and read by every helper below, and null until a test calls open.
     */
    private MessagesActivity activity;

    /** A catalogue group 1 "Health" with subgroup 5 "Sleep" holding two unselected messages. */
    private void addHealthGroup() {
        // Subgroup row 5 names group 1 as its parent. Both messages name subgroup 5 and start with
        // show '0'.
        sql("INSERT INTO dasteh VALUES (1, 'Health')");
        sql("INSERT INTO zirdasteh VALUES (5, 'Sleep', '1')");
        sql("INSERT INTO mess VALUES (101, 'I sleep deeply', '5', '0', '1'), (102, 'My mind is calm', '5', '0', '1')");
    }

    private void open(Intent intent) {
        // A null intent opens the full group list. An intent taken from MainActivity opens the
        // screen the way the main screen asked for it.
        activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
    }

    private RecyclerView groups() {
        return activity.findViewById(R.id.TextMessageRecyclerView);
    }

    /** Group "Health" (row 0 of the group list) expanded, and its subgroup row "Sleep". */
    private View sleepRow() {
        // Clicking the name expands the group. Row 0 is fetched again after the click, so the
        // nested subgroup list is read from the row now laid out.
        Ui.row(groups(), 0).findViewById(R.id.RowGroupTextName).performClick();
        return Ui.row(Ui.row(groups(), 0).findViewById(R.id.RowGroupTextRecyclerViewSubGroup), 0);
    }

    /** The Health group of an active user (offline, so no server answer overrides it), "Sleep" expanded. */
    private View openSleepMessages() {
        addHealthGroup();
        // The active licence lets the subgroup click show messages. Without it the click opens
        // paymentActivation, as the first test shows.
        goOffline();
        open(null);
        myLocalData.setIsActive(1);
        View sleep = sleepRow();
        sleep.findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        return sleep;
    }

    private static View messageRow(View subgroupRow, int position) {
        // Returns null when the message list has no row at that position. The first test relies on
        // this to show that nothing opened.
        return Ui.row(subgroupRow.findViewById(R.id.RowSubGroupTextRecyclerViewMessage), position);
    }

    @Test
    public void browseGroupsFromTheMainScreenAndPickMessagesBehindTheLicence() throws Exception {
        addHealthGroup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Mainactivity_btntext).performClick();
        open(Ui.started(main, MessagesActivity.class));
        assertEquals("Health", Ui.text(Ui.row(groups(), 0), R.id.RowGroupTextName));
        // The count columns show one subgroup in Health and two messages in Sleep.
        assertEquals("1", Ui.text(Ui.row(groups(), 0), R.id.RowGroupTextCountG));
        View sleep = sleepRow();
        assertEquals("Sleep", Ui.text(sleep, R.id.RowSubGroupTextNameSubGroup));
        assertEquals("2", Ui.text(sleep, R.id.RowSubGroupTextCountMessage));
        // The stand-in gives no trial: the messages stay behind the purchase screen.
        assertTrue(waitFor(() -> myLocalData.getIsActive() == -1 && server.received("getDataAc").size() == 2));
        settle(500);
        sleep.findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        Ui.started(activity, paymentActivation.class);
        // Without a licence, the click opens paymentActivation and the subgroup lists no messages.
        assertNull(messageRow(sleep, 0));

        myLocalData.setIsActive(1);
        StateShowingMessage.setState(1);
        sleep.findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        sleep.findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        // Message 102 sorts second. Ticking it stores show 1 for it alone, sets the reload flag
        // because state is 1, and retires the txt_m tip.
        View message = messageRow(sleep, 1);
        assertEquals("My mind is calm", Ui.text(message, R.id.RowTextMessagesName));
        message.findViewById(R.id.RowTextMessagesCHSelected).performClick();
        assertEquals("0/1", dbValue("select group_concat(show, '/') from mess where zirid = '5' order by id"));
        assertEquals(1, StateShowingMessage.getReloadService());
        assertEquals("1", dbValue("select show from advice where action = 'txt_m'"));
        // Select all marks every message of the subgroup, giving '1/1', and ticks the first row's
        // checkbox on screen.
        sleep.findViewById(R.id.RowSubGroupTextSelectAllSubGroup).performClick();
        assertEquals("1/1", dbValue("select group_concat(show, '/') from mess where zirid = '5' order by id"));
        assertTrue(((CheckBox) messageRow(sleep, 0).findViewById(R.id.RowTextMessagesCHSelected)).isChecked());
    }

    @Test
    public void aGroupScrolledAwayAndBackListsItsOwnSubgroups() {
        addHealthGroup();
        // Forty more groups, ids 20 to 59, make the list long enough that rows are recycled while
        // scrolling to the end and back.
        for (int id = 20; id < 60; id++) sql("INSERT INTO dasteh VALUES (?, ?)", id, "Group " + id);
        open(null);
        sleepRow();
        RecyclerView rv = groups();
        for (int position : new int[]{Ui.count(rv) - 1, 0}) Ui.scrollTo(rv, position, 400);
        View health = Ui.row(rv, 0);
        health.findViewById(R.id.RowGroupTextName).performClick();
        // After coming back, Health expands to its own single subgroup Sleep.
        assertEquals(View.VISIBLE, health.findViewById(R.id.RowGroupTextLinerSubGroup).getVisibility());
        RecyclerView subgroups = health.findViewById(R.id.RowGroupTextRecyclerViewSubGroup);
        assertEquals(1, Ui.count(subgroups));
        assertEquals("Sleep", Ui.text(Ui.row(subgroups, 0), R.id.RowSubGroupTextNameSubGroup));
    }

    @Test
    public void addPersonalMessage() {
        open(null);
        // State 1, so a saved message sets the reload flag.
        StateShowingMessage.setState(1);
        activity.findViewById(R.id.TextMessageAddButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.DialogAddSubGroupTXTName);
        sheet.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        // An empty text is refused: no mess row is written and the reload flag stays 0, which
        // reads as '0/0'.
        assertEquals("Error recording message... |  The text of the message has not been entered", Ui.lastAlert());
        assertEquals("0/0", dbValue("select count(*) from mess") + "/" + StateShowingMessage.getReloadService());
        name.setText("I'm calm");
        sheet.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        // A personal message is stored in subgroup 70 of group 11 and is already selected. The
        // doubled quote escapes the apostrophe in SQL.
        assertEquals("70/11/1", dbValue("select zirid || '/' || id_dasteh || '/' || show from mess where matn = 'I''m calm'"));
        assertEquals(" | Your message has been saved", Ui.lastAlert());
        // The sheet stays open with its field cleared, so another message can be typed at once.
        assertTrue(sheet.isShowing() && name.getText().length() == 0 && StateShowingMessage.getReloadService() == 1);
        assertEquals("1", dbValue("select show from advice where action = 'txt_ma'"));
    }

    @Test
    public void addSubgroupToGroup() {
        addHealthGroup();
        open(null);
        sleepRow();
        // The group's add button opens the subgroup dialog, and an empty name is refused first.
        Ui.row(groups(), 0).findViewById(R.id.RowGroupTextAddToSubGroup).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        assertEquals(" |  Subgroup name not entered...", Ui.lastAlert());
        ((EditText) dialog.findViewById(R.id.DialogAddSubGroupTXTName)).setText("Focus");
        dialog.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        assertEquals(" | Subgroup registered...", Ui.lastAlert());
        // The new subgroup points at Health (zirid 1). The group count rises to 2, and the new row
        // is appended after Sleep.
        assertEquals("1", dbValue("select zirid from zirdasteh where maten = 'Focus'"));
        assertEquals("2", Ui.text(Ui.row(groups(), 0), R.id.RowGroupTextCountG));
        assertEquals("Focus", Ui.text(Ui.row(Ui.row(groups(), 0).findViewById(R.id.RowGroupTextRecyclerViewSubGroup), 1),
                R.id.RowSubGroupTextNameSubGroup));
    }

    @Test
    public void addMessageToSubgroupSelectedOrNot() {
        View sleep = openSleepMessages();
        // Only the first message ticks the selected box, so it is stored with show 1 and the
        // second with show 0. The filter id > 102 keeps the fixture rows out.
        for (String message : new String[]{"I wake up rested", "I dream well"}) {
            sleep.findViewById(R.id.RowSubGroupTextBTNAddMessage).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.DialogAddSubGroupTXTName)).setText(message);
            if (message.startsWith("I wake")) dialog.findViewById(R.id.DialogAddSubGroupCheckboxSelected).performClick();
            dialog.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
            assertEquals(" | Your message has been saved correctly...", Ui.lastAlert());
        }
        assertEquals("I wake up rested:1, I dream well:0",
                dbValue("select group_concat(matn || ':' || show, ', ') from mess where zirid = '5' and id_dasteh = '1' and id > 102"));
        // Two new messages bring Sleep to 4, with the last one appended at position 3.
        assertEquals("4", Ui.text(sleep, R.id.RowSubGroupTextCountMessage));
        assertEquals("I dream well", Ui.text(messageRow(sleep, 3), R.id.RowTextMessagesName));
    }

    @Test
    public void renameSubgroupAndSelectAllFromItsDialog() {
        View sleep = openSleepMessages();
        sleep.findViewById(R.id.RowSubGroupTextBTNEditeSub).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.DialogAddSubGroupTXTName);
        // The rename dialog starts with the current name, and an empty name is refused.
        assertEquals("Sleep", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        assertEquals(" | Subgroup name not entered", Ui.lastAlert());
        // Ticking select-all in the dialog updates mess at once, before the rename is applied.
        dialog.findViewById(R.id.DialogAddSubGroupCheckboxSelected).performClick();
        assertEquals("2", dbValue("select count(*) from mess where zirid = '5' and show = '1'"));
        name.setText("  Deep sleep ");
        dialog.findViewById(R.id.DialogAddSubGroupBTNInsert).performClick();
        assertEquals(" | Subgroup name editing was done", Ui.lastAlert());
        // The name is trimmed before it is saved and shown.
        assertEquals("Deep sleep", dbValue("select maten from zirdasteh where id = 5"));
        assertEquals("Deep sleep", Ui.text(sleep, R.id.RowSubGroupTextNameSubGroup));
        assertTrue(((CheckBox) sleep.findViewById(R.id.RowSubGroupTextSelectAllSubGroup)).isChecked());
    }

    /** Opens the subgroup's delete dialog, ticks the given boxes and applies. */
    private static AlertDialog delete(View sleep, int... boxes) {
        // Boxes are clicked in the order given, so passing both boxes tests what the dialog does
        // when both are ticked.
        sleep.findViewById(R.id.RowSubGroupTextBTNDeleteSub).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int box : boxes) dialog.findViewById(box).performClick();
        dialog.findViewById(R.id.DialogDeleteSubGroupBTNAplay).performClick();
        return dialog;
    }

    @Test
    public void deleteSubgroupFollowsTheChosenBoxes() {
        View sleep = openSleepMessages();
        int messages = R.id.DialogDeleteSubGroupCheckboxOnlyMessages, andSubgroup = R.id.DialogDeleteSubGroupCheckboxMessagesAndSub;
        // With no box ticked, the dialog stays open and asks for a deletion type.
        assertTrue(delete(sleep).isShowing());
        assertEquals(" | Specify the type of deletion", Ui.lastAlert());
        delete(sleep, messages);
        // Messages only: the subgroup keeps its name but has no messages, giving '0/Sleep', and
        // its counter shows 0.
        assertEquals("0/Sleep", dbValue("select (select count(*) from mess where zirid = '5') || '/' || maten from zirdasteh where id = 5"));
        assertEquals("0", Ui.text(sleep, R.id.RowSubGroupTextCountMessage));
        // Messages and subgroup: the zirdasteh row is gone, so dbValue returns null, and Health
        // lists no subgroups.
        delete(sleep, andSubgroup);
        assertNull(dbValue("select maten from zirdasteh where id = 5"));
        assertEquals(0, Ui.count(Ui.row(groups(), 0).findViewById(R.id.RowGroupTextRecyclerViewSubGroup)));
    }

    @Test
    public void deletingASubgroupLeavesTheNextOneItsOwnMessages() {
        sql("INSERT INTO zirdasteh VALUES (6, 'Focus', '1')");
        sql("INSERT INTO mess VALUES (201, 'I finish what I start', '6', '0', '1')");
        View sleep = openSleepMessages();
        RecyclerView subgroups = Ui.row(groups(), 0).findViewById(R.id.RowGroupTextRecyclerViewSubGroup);
        // Focus is expanded before Sleep is deleted. After the rows shift up, position 0 must list
        // Focus's own single message.
        Ui.row(subgroups, 1).findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        delete(sleep, R.id.DialogDeleteSubGroupCheckboxOnlyMessages, R.id.DialogDeleteSubGroupCheckboxMessagesAndSub);
        View focus = Ui.row(subgroups, 0);
        assertEquals("Focus", Ui.text(focus, R.id.RowSubGroupTextNameSubGroup));
        focus.findViewById(R.id.RowSubGroupTextNameSubGroup).performClick();
        assertEquals(View.VISIBLE, focus.findViewById(R.id.RowSubGroupTextLinerMessage).getVisibility());
        assertEquals(1, Ui.count(focus.findViewById(R.id.RowSubGroupTextRecyclerViewMessage)));
        assertEquals("I finish what I start", Ui.text(messageRow(focus, 0), R.id.RowTextMessagesName));
    }

    @Test
    public void oneMessageEditShareMakeImageDelete() {
        View sleep = openSleepMessages();
        View first = messageRow(sleep, 0);
        first.findViewById(R.id.RowTextMessagesName).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog names the group and subgroup of the message. The leading space is part of the
        // subgroup label text.
        assertEquals("Group name : Health", Ui.text(dialog, R.id.DialogMoreMessagesGroupName));
        assertEquals(" Subgroup name : Sleep", Ui.text(dialog, R.id.DialogMoreMessagesSubGroupName));
        ((EditText) dialog.findViewById(R.id.DialogMoreMessagesTXTMessageEdit)).setText(" I sleep well ");
        dialog.findViewById(R.id.DialogMoreMessagesBTNAplayEdit23).performClick();
        // The edited text is trimmed before it is saved, and the row shows the new text.
        assertEquals("I sleep well", dbValue("select matn from mess where id = 101"));
        assertEquals("I sleep well", Ui.text(first, R.id.RowTextMessagesName));
        first.findViewById(R.id.RowTextMessagesName).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.DialogMoreMessagesShare).performClick();
        // Share starts a chooser whose wrapped intent carries the text, a newline and
        // urlHomePageWeb.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I sleep well\n" + activity.getString(R.string.urlHomePageWeb), share.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.DialogMoreMessagesSubGroupMakeImages).performClick();
        // Make image passes the current text to makePicture under extra 'text'.
        assertEquals("I sleep well", Ui.started(activity, makePicture.class).getStringExtra("text"));
        dialog.findViewById(R.id.DialogMoreMessagesBTNAplayDelete21).performClick();
        assertEquals("Done... | The message was deleted correctly ", Ui.lastAlert());
        assertNull(dbValue("select id from mess where id = 101"));
        // After the deletion, message 102 moves up to row 0.
        assertEquals("My mind is calm", Ui.text(messageRow(sleep, 0), R.id.RowTextMessagesName));
    }

    private String count() {
        // Reads the TextMessageCountSearch label from the activity's content view.
        return Ui.text(activity.findViewById(android.R.id.content), R.id.TextMessageCountSearch);
    }

    private String firstResult() {
        // Title of the first row of the search results list, not of the group list.
        return Ui.text(Ui.row(activity.findViewById(R.id.TextMessageRecyclerViewSearch1), 0), R.id.RowTextMessagesName);
    }

    @Test
    public void drawerOpensTheSelectedMessagesThenFilterAndSearch() {
        addHealthGroup();
        // One selected catalogue message, plus a personal message with zirid 70 and id_dasteh 11,
        // the same values addPersonalMessage stores.
        sql("UPDATE mess SET show = '1' WHERE id = 101");
        sql("INSERT INTO mess VALUES (103, 'My own words', '70', '0', '11')");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_main)).getMenu().performIdentifierAction(R.id.nav_selected, 0);
        open(Ui.started(home, MessagesActivity.class));
        // nav_selected opens the selected-messages view: the main group list is hidden and one
        // selected message is counted.
        View main = activity.findViewById(R.id.TextMessageLinearMainMessages);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals("1 Message selected ", count());
        assertEquals("I sleep deeply", firstResult());
        Spinner filter = activity.findViewById(R.id.spinnerFilterText);
        String[] expected = {"3 items found ", "1 Message selected ", "1 items found "};
        // The looper is idled after each selection so the selection handler has run before the
        // label is read. Positions 2, 3 and 4 give '3 items found', '1 Message selected' and '1
        // items found', and the last one lists the personal message.
        for (int position = 2; position <= 4; position++) {
            filter.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[position - 2], count());
        }
        assertEquals("My own words", firstResult());
        // Position 1 brings the group list back, and position 5 opens the search bar.
        filter.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.getVisibility());
        filter.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NaviLinerSearchBar_messages).getVisibility());
        EditText search = activity.findViewById(R.id.NaviSearchBartxtSearch1);
        // After two letters the main list is still shown. With three, 'min' matches one message.
        search.setText("mi");
        assertEquals(View.VISIBLE, main.getVisibility());
        search.setText("min");
        assertEquals("1 items found ", count());
        assertEquals("My mind is calm", firstResult());
        search.setText("zz");
        // The IME search action runs the query at once, and no match gives the not-found label.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("No items with this title were found", count());
        // Back from search hides the bar and shows the main list again.
        activity.findViewById(R.id.NaviSearchBarBackto).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NaviLinerSearchBar_messages).getVisibility());
    }
}
