/*
 * Shows the message groups and text messages stored in a local database, with a filter spinner, a
 * search bar and a bottom sheet for adding a personal message. The screen has two panes: linerMain
 * holds recyclerViewGroup with the group list, and linerSearch holds recyclerViewSearch with a
 * flat message list. Each loader shows its own pane and hides the other before it queries. The
 * loaders share dbHelper, which each one prepares, opens and closes around its query. A "Flag"
 * extra of 1 opens the screen on the selected messages rather than the groups.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MessagesActivity extends AppCompatActivity {
    Context context;
    EditText textSearch;
    LinearLayout linerSearchBar,linerMainBar;
    LinearLayout linerMain,linerSearch;
    RecyclerView recyclerViewGroup,recyclerViewSearch;
    DataBaseHelper dbHelper;
    FontChangeCrawler fontChanger;
    TextView txtCountFound;
    myActive active1;
    /**
     * Read from the "Flag" extra in onCreate; only the value 1 changes the first list shown.
     */
    int flagType=0;
    @Override
    protected void onDestroy() {

        // Both adapters are detached and the helper references dropped before the base class
        // finishes destroying the activity.
        linerSearchBar=null;
        if (recyclerViewGroup != null) recyclerViewGroup.setAdapter(null);
        if (recyclerViewSearch != null) recyclerViewSearch.setAdapter(null);
        dbHelper=null;
        active1=null;
        super.onDestroy();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        try
        {
            fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
            fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
            context=MessagesActivity.this;
            // Shared by the flat-list loaders, which write their row counts here.
            txtCountFound=findViewById(R.id.TextMessageCountSearch);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                flagType = extras.getInt("Flag");
             }

            //Get id all Layout App
            linerMainBar=findViewById(R.id.NaviLinerMain_messages);
            linerSearchBar=findViewById(R.id.NaviLinerSearchBar_messages);
            // One helper for the screen, reused by GetListGroup, SerachTextMessages and
            // GetSelectedTextMessages.
            dbHelper=new DataBaseHelper(context);

            //intiRecyclerview
            recyclerViewGroup=(RecyclerView)findViewById(R.id.TextMessageRecyclerView);
            // Both lists get their layout before any loader runs, because the loaders only swap
            // adapters.
            intiRecyclerview(recyclerViewGroup);
            recyclerViewSearch=(RecyclerView)findViewById(R.id.TextMessageRecyclerViewSearch1);
            intiRecyclerview(recyclerViewSearch);

            //Get id Linear = > Main or Search 
            linerMain=findViewById(R.id.TextMessageLinearMainMessages);
            linerSearch=findViewById(R.id.TextMessageLinearSearchMessages);
            // The screen starts on the group pane; the loaders toggle these two layouts from here
            // on.
            linerSearch.setVisibility(View.GONE);linerMain.setVisibility(View.VISIBLE);

            //Menu Navi
            set_menu_navigation();

            //Get List From Group Message
            GetListGroup();

            //check active
            active1 =new myActive(context);
            active1.check_local();
            
            // Runs after GetListGroup, so with Flag 1 the selected messages replace the group pane
            // on screen.
            if(flagType==1)
            {
                //GetListSelected
                GetSelectedTextMessages();
            }

            //Add New
            FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.TextMessageAddButton);
            fabAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AddNewMessage();
                }
            });
            // Set up last; spinner position 0 is the label entry and matches no case, so the first
            // selection event leaves the list already shown.
            setFilterText();

        }catch (Exception ex)
        {
            // Each method adds its own numeric suffix to the error text, so a report shows which
            // method failed.
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1001");

        }
    }
    void AddNewMessage()
    {
        try
        {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MessagesActivity.this, R.style.BottomSheetDialogTheme);
            View bottomSheet = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_addsubgroup, (LinearLayout) findViewById(R.id.layout_root_add_groups1));
            // The sheet cannot be dismissed by tapping outside or pressing back; only the close
            // icon cancels it.
            bottomSheetDialog.setCancelable(false);
 
            TextView txtTitle=bottomSheet.findViewById(R.id.DialogAddSubGroupTitle);
            final EditText txtName = bottomSheet.findViewById(R.id.DialogAddSubGroupTXTName);
            TextView btnInsert = bottomSheet.findViewById(R.id.DialogAddSubGroupBTNInsert);
            ImageView btnClose = bottomSheet.findViewById(R.id.DialogAddSubGroupClose);
            LinearLayout linerSelectd = bottomSheet.findViewById(R.id.DialogAddSubGroupLinerSelected);
            CheckBox checkBox=bottomSheet.findViewById(R.id.DialogAddSubGroupCheckboxSelected);
            // The selection checkbox row of this shared layout is hidden when adding a message.
            linerSelectd.setVisibility(View.GONE);

            String title="Add a new personal message : ";
            txtTitle.setText(title);


            txtName.clearFocus();
            txtName.setHint("Enter your emphasis...");
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();

                }
            });

            btnInsert.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only the exact empty string is rejected; text made only of spaces is still
                    // stored.
                    if(!txtName.getText().toString().equals(""))
                    {

                        // A separate helper from dbHelper, opened and closed within this click.
                        DataBaseHelper dataBaseHelper1 = new DataBaseHelper(context);
                        dataBaseHelper1.chackdatacopydatabase();
                        dataBaseHelper1.opendatabase();
                        // Escape single quotes so the text stays a string literal
                        String squery = "INSERT INTO mess ( matn, zirid, show, id_dasteh) VALUES ('" + txtName.getText().toString().replace("'", "''") + "', '70', '1', '11' )";
                        dataBaseHelper1.exqutdatabase(squery);
                        txtName.setText("");
                        dataBaseHelper1.close();

                        // setReloadService(1) is called only when getState() returns 1.
                        if(StateShowingMessage.getState()==1)
                        {
                            StateShowingMessage.setReloadService(1);
                        }
                        // Reloading the groups also switches the screen back to the group pane.
                        GetListGroup();
                        showalert("", "Your message has been saved", "");

                        //Show Auto Advice
                        AdaptrUpdateAdvice adaptrUpdateAdvice = new AdaptrUpdateAdvice(context);
                        String qyUpdateAdvice = "UPDATE advice SET show = '1' where action = 'txt_ma'";
                        String qySerach = "select id from advice  where action ='txt_ma' and show ='0'";
                        adaptrUpdateAdvice.update_table(qyUpdateAdvice, qySerach);

                    }else
                    {
                        showalert("Error recording message...", " The text of the message has not been entered", "");
                    }
                }
            });

            ImageView btnHelp = bottomSheet.findViewById(R.id.DialogAddSubGroupBTNHelp11);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareData shareData=new ShareData(MessagesActivity.this);
                    // The help address comes from a string resource and is opened through
                    // ShareData.
                    shareData.OpenUrl(getString(R.string.urlWriteHelpText));
                }
            });

            ImageView btnDelete = bottomSheet.findViewById(R.id.DialogAddSubGroupBTNDelete1);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the typed text but leaves the sheet open.
                    txtName.setText("");
                }
            });

            bottomSheetDialog.setContentView(bottomSheet);
            bottomSheetDialog.show();
 

        }catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1002");
        }
    }
    void showalert(String _title,String _body,String Error)
    {
        try
        {
            customShowalert customShowAlert = new customShowalert(context,_title,_body,"");
            customShowAlert.show_dialog();
            // Calls that pass "" as Error, such as the save confirmation, show the dialog without
            // sending a report.
            if(Error!="")
            {
                ReportError reportError=new ReportError(context);
                reportError.sendError(Error);
            }
        }catch (Exception ex)
        {

        }
    }
    void setFilterText()
    {
        try
        {
            // Item order fixes the positions used by the switch below: 0 label, 1 grouped, 2 all,
            // 3 selected, 4 mine, 5 search.
            ArrayList<row_spinerVoice> arraySPI=new ArrayList<>();
            arraySPI.add(new row_spinerVoice("Filter text messages", R.drawable.filter_spinner));
            arraySPI.add(new row_spinerVoice("All messages (grouped)", R.drawable.group_spinner));
            arraySPI.add(new row_spinerVoice("All messages (without grouping)", R.drawable.all_voice));
            arraySPI.add(new row_spinerVoice("Only selected messages", R.drawable.select_spinner));
            arraySPI.add(new row_spinerVoice("Only my messages", R.drawable.my_messages));
            arraySPI.add(new row_spinerVoice("Search text messages", R.drawable.search_spinner));

            final Spinner spFilterText = (Spinner) findViewById(R.id.spinnerFilterText);
            Dtataadapter_filterVoice customSpinerAdapter = new  Dtataadapter_filterVoice(MessagesActivity.this, arraySPI);
            spFilterText.setAdapter(customSpinerAdapter);
            spFilterText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // For example, choosing "Only my messages" gives position 4 and lists the rows
                    // with id_dasteh '11', the value AddNewMessage writes.
                    switch (position)
                    {
                        case 1:
                        {//show Group
                           GetListGroup();
                        }
                        break;
                        case 2:
                        {//All messages
                           String selectQuery = "select * from mess";
                            SerachTextMessages(selectQuery);

                        }
                        break;
                        case 3:
                        {//Selected messages
                            GetSelectedTextMessages();

                        }
                        break;
                        case 4:
                        { // My messages
                            String selectQuery = "select * from mess where id_dasteh = '11'";
                            SerachTextMessages(selectQuery);
                        }
                        break;
                        case 5:
                            { // Search
                            startSearchInMessages();
                            // Resetting to the label entry lets Search be chosen again, since a
                            // spinner raises no selection event when the same position is picked
                            // twice.
                            spFilterText.setSelection(0);
                        }
                        break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });




        }catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1003");
        }
    }
    void set_menu_navigation()
    {
        try
        {
            //Init
            ImageButton btnBackTo=(ImageButton) findViewById(R.id.NaviBTNBackto);
            ImageButton btnSearch=(ImageButton) findViewById(R.id.NaviBTNSearch);
            // This button is reused as a help button: it gets the help drawable and opens the
            // "txtMessages" demo.
            final ImageButton btnMenuNavi=(ImageButton) findViewById(R.id.NaviBTNSelected);

            btnSearch.setVisibility(View.VISIBLE);btnMenuNavi.setVisibility(View.VISIBLE);
            btnMenuNavi.setBackground(context.getResources().getDrawable(R.drawable.help1));

            //Set Bar
            ImageButton btnSearch_BackTo=(ImageButton)findViewById(R.id.NaviSearchBarBackto);
            final ImageView btnSearch_Clear=(ImageView)findViewById(R.id.NaviSearchBarClose);

            // Stored in the field so startSearchInMessages can focus it later.
            textSearch=(EditText) findViewById(R.id.NaviSearchBartxtSearch1);
            textSearch.setHint("Search in text message...");
            btnSearch_Clear.setVisibility(View.GONE);
            //method Click
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startSearchInMessages();
                }
            });
            btnSearch_BackTo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Leaving the search bar restores the main bar and, through CloseSearchBar,
                    // the group pane.
                    linerMainBar.setVisibility(View.VISIBLE);
                    linerSearchBar.setVisibility(View.GONE);
                    hideKeyboard(view);
                    CloseSearchBar();
                }
            });
            btnSearch_Clear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    textSearch.setText("");

                }
            });

            textSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The clear icon shows only while the field holds text.
                    if(charSequence.length()>0)
                    {
                        btnSearch_Clear.setVisibility(View.VISIBLE);
                    }else
                    {
                        btnSearch_Clear.setVisibility(View.GONE);
                    }
                    // Searching starts at three characters: "ab" runs no query, "abc" runs like
                    // '%abc%'. The length test counts spaces but the query uses trimmed text, so "
                    // a" searches for "a".
                    if(charSequence.length()>2)
                    {
                        // Quotes are doubled so the typed text stays inside the LIKE literal.
                        String SearchText =textSearch.getText().toString().trim().replace("'", "''");
                        String selectQuery = "select * from mess where matn like '%"+SearchText+ "%'";
                        SerachTextMessages(selectQuery);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                     // The keyboard search action queries at any length, including under three
                     // characters, and then hides the keyboard.
                     if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String SearchText =textSearch.getText().toString().trim().replace("'", "''");
                        String selectQuery = "select * from mess where matn like '%"+SearchText+ "%'";
                        SerachTextMessages(selectQuery);
                        hideKeyboard(v);
                        return true;
                    }

                    // Returning false for other actions leaves their default handling in place.
                    return false;
                }
            });
            btnBackTo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
            btnMenuNavi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showVideoHelper shared = new showVideoHelper(context);
                    shared.showDemo("txtMessages",btnMenuNavi);
                }
            });


        }catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1004");
        }
    }
    void startSearchInMessages()
    {
        // Relies on set_menu_navigation having assigned textSearch; called from the toolbar button
        // and from spinner position 5.
        linerMainBar.setVisibility(View.GONE);
        linerSearchBar.setVisibility(View.VISIBLE);
        textSearch.requestFocus();
        showKeyboard(MessagesActivity.this);
    }
    public void GetListGroup() {
        try {
            // Switches to the group pane before loading, so the pane changes even if the query
            // throws.
            linerSearch.setVisibility(View.GONE);
            linerMain.setVisibility(View.VISIBLE);
            ArrayList<row_groups> data = new ArrayList<>();
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            String selectQuery = "select * from dasteh";
            Cursor cursor = dbHelper.queraydata(selectQuery);
            // Column 0 of each dasteh row is used as the group id and column 1 as its name; each
            // group starts with load set to false.
            while (cursor.moveToNext()) {
              row_groups dataGroups = new row_groups();
                dataGroups.setIdGroup(cursor.getString(0));
                dataGroups.setNameGroup(cursor.getString(1));
                dataGroups.setLoad(false);
                data.add(dataGroups);
            }
            // The helper is closed before the adapter is built; the cursor is closed only after
            // the list is set.
            dbHelper.close();
            DataAdapter_groups adapter_groups = new DataAdapter_groups(context, data);
            recyclerViewGroup.setAdapter(adapter_groups);
            adapter_groups.notifyDataSetChanged();
            cursor.close();
        } catch (SQLException mSQLException) {

            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), mSQLException.getMessage()+" _1005");
        }
    }
    /**
     * Fills the flat list from any select on mess, as built by the spinner and the search box; the
     * query text is run as given.
     */
    public void SerachTextMessages(String selectQuery) {
        try {
            linerSearch.setVisibility(View.VISIBLE);
            linerMain.setVisibility(View.GONE);
            ArrayList<row_TextMessage> data = new ArrayList<>();
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            Cursor cursor = dbHelper.queraydata(selectQuery);
           // The count text is set before the rows are read, e.g. 3 rows show "3 items found ".
           if(cursor.getCount()==0)
            {
                txtCountFound.setText("No items with this title were found");
            }else
            {
                txtCountFound.setText(cursor.getCount()+" items found ");
            }
            // Columns map by index: 0 message id, 1 text, 2 subgroup id, 3 show, 4 group id; every
            // row starts with position -1.
            while (cursor.moveToNext()) {
              row_TextMessage dataMessage = new row_TextMessage();
                dataMessage.setIdGroup(cursor.getString(4));
                dataMessage.setShow(cursor.getString(3));
                dataMessage.setIdSubGroup(cursor.getString(2));
                dataMessage.setMessage(cursor.getString(1));
                dataMessage.setIdMessage(cursor.getString(0));
                dataMessage.setPosition(-1);
                data.add(dataMessage);
            }
            dbHelper.close();

            DataAdapter_TextMessages adapter_messages = new DataAdapter_TextMessages(context, data);
            recyclerViewSearch.setAdapter(adapter_messages);
            adapter_messages.notifyDataSetChanged();
            cursor.close();

        } catch (SQLException mSQLException) {

            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), mSQLException.getMessage()+" _1006");
        }
    }
    void CloseSearchBar()
    {
        try
        {
            // Only swaps the panes back; the flat list keeps its last results for the next time it
            // is shown.
            linerMain.setVisibility(View.VISIBLE);
            linerSearch.setVisibility(View.GONE);

        }catch (SQLException ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1007");
        }
    }
    void GetSelectedTextMessages()
    {
        try
        {
            linerSearch.setVisibility(View.VISIBLE);
            linerMain.setVisibility(View.GONE);
            ArrayList<row_TextMessage> data = new ArrayList<>();
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // Selected messages are the rows whose show column is '1'.
            String selectQuery="select * from mess where show='1'";
            Cursor cursor = dbHelper.queraydata(selectQuery);

            // An empty result gets its own text rather than a count of zero.
            if(cursor.getCount()==0)
            {
                txtCountFound.setText("No message selected...");
            }else
            {
                txtCountFound.setText(cursor.getCount()+" Message selected ");
            }

            while (cursor.moveToNext()) {
                row_TextMessage dataMessage = new row_TextMessage();
                dataMessage.setIdGroup(cursor.getString(4));
                dataMessage.setShow(cursor.getString(3));
                dataMessage.setIdSubGroup(cursor.getString(2));
                dataMessage.setMessage(cursor.getString(1));
                dataMessage.setIdMessage(cursor.getString(0));
                dataMessage.setPosition(-1);
                data.add(dataMessage);
            }
            dbHelper.close();

            DataAdapter_TextMessages adapter_messages = new DataAdapter_TextMessages(context, data);
            recyclerViewSearch.setAdapter(adapter_messages);
            adapter_messages.notifyDataSetChanged();
            cursor.close();

        }catch (SQLException ex )
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1008");
        }
    }
    void intiRecyclerview(RecyclerView recyclerView)
    {
        try
        {
            recyclerView.setHasFixedSize(true);
            // A one-column grid with 4dp spacing between items.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));
            // SampleRecycler stays attached until a loader sets a real adapter.
            SampleRecycler myAdapter = new SampleRecycler();
            recyclerView.setAdapter(myAdapter);
        }catch (Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), ex.getMessage()+" _1009");
        }
    }

    private int dpToPx(int dp) {
        // Converts dp to whole pixels for the current screen density, e.g. 4dp at density 2.0
        // gives 8 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
    public static void showKeyboard(Activity _act) {

        // Does nothing for a null activity.
        if (_act!= null) {

            InputMethodManager inputMgr = (InputMethodManager) _act.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard with SHOW_FORCED, so it opens even though the field only
            // received focus in code.
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, so the view must still be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
