/*
 * Binds each subgroup entry to a row showing its name, the number of its rows in the mess table,
 * and a check box that is ticked only when every one of those rows has show='1'. Tapping the name,
 * the count or the scroll arrow toggles a nested list of the messages, which are read from the
 * database into a DataAdapter_TextMessages. A per-entry isLoad flag is cleared on every bind and
 * set after a read, and it decides whether a toggle reads again. The add, edit, delete and
 * select-all actions open a DataBaseHelper, run their statements, close it, refresh the affected
 * views and call RelaodService. Failures go to showalert with a code suffix that marks the failing
 * step.
 */
package com.zaldanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the subgroup rows. Each row shows the subgroup name and its message count, and holds
 * a nested list of its text messages that is loaded from the database when the row is first
 * expanded after it is bound.
 */
public class DataAdapter_SubGroups extends RecyclerView.Adapter<DataAdapter_SubGroups.ViewHolder>
{
    /**
     * Used for database helpers, resources, inflating and starting activities. It also builds
     * AlertDialogs, so it has to be a context that can show dialog windows.
     */
    public Context context;
    /**
     * Held by reference, not copied. removeItem removes from this list, and the name and isLoad
     * flag of its entries are changed in place, so the caller's list sees these changes too.
     */
    private ArrayList<row_SubGroups> data_info;
    public DataAdapter_SubGroups(Context context, ArrayList<row_SubGroups> data_info) {
        this.data_info = data_info;
        this.context=context;
    }

    @Override
    public DataAdapter_SubGroups.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subgroupstext, parent, false);
        return new DataAdapter_SubGroups.ViewHolder(view);
    }

    /**
     * Looks up the row's views once and sets up the nested message list once per holder. The
     * nested adapter stays a SampleRecycler until GetListMessagesText replaces it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
         private TextView NameSubGroup;
         private TextView CountMessage;
         private  CheckBox ChSelectAll;
         private  LinearLayout LinerListTextMessages;
         private  RecyclerView recyclerViewTextMessages;
         private ImageButton BTNDelete;
         private ImageButton BTNAdd;
         private ImageButton BTNEdit;
         private ImageView scrollUp;
         public ViewHolder(View view)
        {
            super(view);
            NameSubGroup = (TextView)view.findViewById(R.id.RowSubGroupTextNameSubGroup);
            CountMessage=(TextView)view.findViewById(R.id.RowSubGroupTextCountMessage);
            ChSelectAll=(CheckBox)view.findViewById(R.id.RowSubGroupTextSelectAllSubGroup);

            LinerListTextMessages=(LinearLayout) view.findViewById(R.id.RowSubGroupTextLinerMessage);
            recyclerViewTextMessages=(RecyclerView)view.findViewById(R.id.RowSubGroupTextRecyclerViewMessage);
            BTNDelete=(ImageButton)view.findViewById(R.id.RowSubGroupTextBTNDeleteSub);
            BTNAdd=(ImageButton)view.findViewById(R.id.RowSubGroupTextBTNAddMessage);
            BTNEdit=(ImageButton)view.findViewById(R.id.RowSubGroupTextBTNEditeSub);
            scrollUp=(ImageView)view.findViewById(R.id.RowSubGroupTextScroolUp);

            // A single-span grid with 4 dp gaps, outer edges included, so the nested grid lays out
            // as a spaced vertical list.
            int spanCount = 1;
            // 4 dp is scaled by screen density, for example 8 px at a density of 2.0.
            int spacing = dpToPx(4);
            boolean includeEdge = true;

            recyclerViewTextMessages.setHasFixedSize(true);
            GridSpacingItemDecoration decorationGrid=new GridSpacingItemDecoration(spanCount, spacing, includeEdge);
            SampleRecycler adapter = new  SampleRecycler() ;
            recyclerViewTextMessages.setLayoutManager(new GridLayoutManager(context,spanCount));

            recyclerViewTextMessages.setAdapter(adapter);
            // With nested scrolling off, the inner list scrolls with the outer list instead of on
            // its own.
            recyclerViewTextMessages.setNestedScrollingEnabled(false);
            recyclerViewTextMessages.setClipToPadding(false);
            // The decoration is added here rather than in onBindViewHolder, because adding it on
            // each bind would stack another set of gaps every time a holder is reused.
            recyclerViewTextMessages.addItemDecoration(decorationGrid);

        }
    }

    /**
     * Shows a dialog with the given title and text. When an error is given, it also sends the
     * error to ReportError. Callers pass an empty error for plain notices, and an exception
     * message plus a code for failures. Any exception thrown while showing or reporting is
     * swallowed, so calling this from a catch block never throws again.
     */
    void showalert(String Title,String Messages,String error)
    {
        try
        {
            customShowalert alert=new customShowalert(context,Title,Messages,"");
            alert.show_dialog();
            if(error!="")
            {
                ReportError reportError=new ReportError(context);
                reportError.sendError(error);
            }
        }
        catch (Exception err){}
    }

    /**
     * Every listener captures this holder and the bind-time postion, and each row action indexes
     * data_info with that captured value. This is why removeItem rebinds the rows that follow a
     * removal.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int postion)
    {
        try
        {
            // Concatenating with an empty string turns the value into a String, so a null name
            // shows as the text null.
            viewHolder.NameSubGroup.setText(data_info.get(postion).getNameSubGroup()+"");
            // A recycled holder may still hold another row's messages, so the row starts collapsed
            // and its messages are read again on the next expand.
            viewHolder.LinerListTextMessages.setVisibility(View.GONE);
            data_info.get(postion).setLoad(false);
            // Counts are read again from the database on every bind, so the count and the check
            // box reflect writes made since the last bind.
            ManegCountSubMessage(viewHolder,postion,viewHolder.ChSelectAll);



            // The count, the name and the scroll arrow below all call the same toggle.
            viewHolder.CountMessage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShowListMessages(viewHolder,postion);
                }
            });

            viewHolder.NameSubGroup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShowListMessages(viewHolder,postion);
                }
            });

            viewHolder.scrollUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShowListMessages(viewHolder,postion);
                }
            });

            // A CheckBox has already flipped its state when its click listener runs, so
            // SelecteAllSubGroup reads the state the user just chose.
            viewHolder.ChSelectAll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SelecteAllSubGroup(viewHolder,postion,viewHolder.ChSelectAll);
                }
            });
            // Opens the add-message dialog for this subgroup.
            viewHolder.BTNAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AddNewMessageToSubGroups(viewHolder,postion);
                }
            });

            // Opens the rename dialog, which also holds a second select-all box.
            viewHolder.BTNEdit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditNameSubGroup(viewHolder,postion);
                }
            });
            // Opens the delete dialog, offering deletion of the messages only, or of the messages
            // and the subgroup.
            viewHolder.BTNDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DeleteSubGroupAndSubMessages(viewHolder,postion);
                }
            });
        }
        catch (Exception e) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1), e.getMessage() +" _1001");}

    }


/**
 * Runs two queries on mess for this subgroup and group: all rows, and the rows with show='1'. The
 * first count goes to the count label. The check box ends ticked only when both counts are equal
 * and non-zero. For example, 5 and 5 gives ticked, 5 and 3 gives unticked, and 0 and 0 would match
 * but is then cleared by the zero rule.
 */
void ManegCountSubMessage(ViewHolder viewHolder,int postion,CheckBox checkBox)
{
    try
    {
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        dbHelper.chackdatacopydatabase();
        dbHelper.opendatabase();
        Cursor cursor = dbHelper.queraydata("select id from mess where zirid ='"+data_info.get(postion).getIdSubGroup()+"' and id_dasteh = '"+data_info.get(postion).getIdGroup()+"'");
        int CountSubMessages=0;
        // A null cursor counts as zero rows.
        if(cursor==null){CountSubMessages=0;}else{CountSubMessages=cursor.getCount();}
        cursor.close();
        // The helper is checked and opened again on the same object before the second query.
        dbHelper.chackdatacopydatabase();
        dbHelper.opendatabase();
        cursor = dbHelper.queraydata("select id from mess where zirid ='"+data_info.get(postion).getIdSubGroup()+"' and id_dasteh = '"+data_info.get(postion).getIdGroup()+"' and show='1'");
        int CountSelectSubMessages=0;
        if(cursor==null){CountSelectSubMessages=0;}else{CountSelectSubMessages=cursor.getCount();}
        dbHelper.close();
        cursor.close();
        viewHolder.CountMessage.setText(""+CountSubMessages);

        // The three tests run in order, and the zero-row test comes last so it overrides the
        // equality test.
        if(CountSelectSubMessages==CountSubMessages) { checkBox.setChecked(true);}
        if(CountSelectSubMessages!=CountSubMessages){checkBox.setChecked(false);}
        if(CountSubMessages==0)
        {
            checkBox.setChecked(false);
        }
    }
    catch (Exception e) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1002");}
}

    /**
     * applyDimension multiplies dp by the display density and the result is rounded to the nearest
     * pixel. For example, 4 dp at a density of 2.75 is 11 px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public int getItemCount() {
        // One row per subgroup entry in data_info.
        return data_info.size();
    }


/**
 * Toggles the message list of a row. Messages are loaded on the first expansion after a bind, when
 * isLoad is false. Later expansions reuse the adapter already in place.
 */
void ShowListMessages(ViewHolder viewHolder,int postion)
{
    // The visibility of the message container is the open or closed state; no separate flag is
    // kept for it.
    if (viewHolder.LinerListTextMessages.getVisibility() == View.VISIBLE)
    {
        viewHolder.LinerListTextMessages.setVisibility(View.GONE);

    } else
    {
        // isLoad is already true after an add, a select-all or a messages-only delete, because
        // those actions reload the list themselves. Expanding then shows that list without another
        // read.
        if(!data_info.get(postion).isLoad())
        {
            GetListMessagesText( viewHolder, postion);
        }
        viewHolder.LinerListTextMessages.setVisibility(View.VISIBLE);
    }
}


/**
 * When myLocalData.getIsActive() returns 1, reads every mess row for this subgroup and group into
 * row_TextMessage objects, installs a new DataAdapter_TextMessages and marks the entry loaded.
 * Otherwise it starts paymentActivation and leaves isLoad false, so the next expand tries again.
 * Only SQLException is caught here; other exceptions reach the caller.
 */
void GetListMessagesText(ViewHolder viewHolder, int postion)
{
    try
    {
        if(myLocalData.getIsActive()==1)
        {
            viewHolder.recyclerViewTextMessages.getLayoutManager().scrollToPosition(postion);
            ArrayList<row_TextMessage> rows = new ArrayList<>();
            DataBaseHelper dbHelper = new DataBaseHelper(context);
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            Cursor cursor = dbHelper.queraydata("select * from mess where zirid = '" + data_info.get(postion).getIdSubGroup() + "' and id_dasteh = '" + data_info.get(postion).getIdGroup() + "'");
            // Columns are read by index, so this depends on the column order returned by select *.
            // Index 0 goes to setIdMessage, 1 to setMessage, 2 to setIdSubGroup, 3 to setShow and
            // 4 to setIdGroup.
            while (cursor.moveToNext())
            {
                row_TextMessage row = new row_TextMessage();
                row.setIdGroup(cursor.getString(4));
                row.setShow(cursor.getString(3));
                row.setIdSubGroup(cursor.getString(2));
                row.setMessage(cursor.getString(1));
                row.setIdMessage(cursor.getString(0));
                // Each message row carries the outer row's position and a reference to this row's
                // select-all check box.
                row.setPosition(postion);
                row.setCheckBox(viewHolder.ChSelectAll);
                rows.add(row);
            }
            dbHelper.close();
            // A new adapter replaces any earlier one, so the list shows exactly the rows just
            // read, including none after a delete.
            final DataAdapter_TextMessages adapter = new DataAdapter_TextMessages(context, rows);
            viewHolder.recyclerViewTextMessages.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cursor.close();
            // Set only after the read succeeds, so a failed read leaves the next expand to try
            // again.
            data_info.get(postion).setLoad(true);

        }
        else
        {
            // The activation screen opens instead of the list, and the caller still makes the
            // container visible.
            Intent intent =new Intent(context, paymentActivation.class);
            context.startActivity(intent);
        }
    }
    catch (SQLException e) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1003");}


}


/**
 * Writes show '1' or '0' to every mess row of this subgroup and group, depending on the passed
 * check box. That box is either the row's own box or the one in the rename dialog. Afterwards it
 * reloads and expands the list, recounts, flags a service reload, and passes an update and a
 * select on the advice table for action 'txt_m' to AdaptrUpdateAdvice.
 */
void SelecteAllSubGroup(ViewHolder viewHolder,int postion,CheckBox ChSelectAll)
{
    try
    {
        String Selecte="0";
        if(ChSelectAll.isChecked()){Selecte="1";}
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        dbHelper.chackdatacopydatabase();
        dbHelper.opendatabase();
        dbHelper.exqutdatabase("UPDATE mess SET show ='"+Selecte+"' where id_dasteh = '"+data_info.get(postion).getIdGroup()+"' and zirid = '"+data_info.get(postion).getIdSubGroup()+"'");
        dbHelper.close();
        // Hiding first means the toggle two lines below always takes the expand branch, and isLoad
        // is true by then, so the list is not read a second time.
        viewHolder.LinerListTextMessages.setVisibility(View.GONE);
        GetListMessagesText(viewHolder,postion);
        ShowListMessages(viewHolder,postion);
        // Recounting keeps the row's check box consistent with the database. This matters when the
        // change came from the dialog's check box.
        ManegCountSubMessage(viewHolder,postion,viewHolder.ChSelectAll);
        RelaodService();
        AdaptrUpdateAdvice adaptrUpdateAdvice=new AdaptrUpdateAdvice(context);
        adaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where action = 'txt_m'","select id from advice  where action ='txt_m' and show ='0'" );
    }
    catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1004");}

}


/**
 * Reuses the dialog_addsubgroup layout to enter a message, with the selection row shown so the new
 * message can start selected. Insert is refused only when the field is exactly empty; the text is
 * not trimmed here.
 */
void AddNewMessageToSubGroups(final ViewHolder viewHolder, final int postion)
{
    try
    {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    View alertLayout = inflater.inflate(R.layout.dialog_addsubgroup, null);
    TextView Title = (TextView) alertLayout.findViewById(R.id.DialogAddSubGroupTitle);
    final EditText Name = (EditText) alertLayout.findViewById(R.id.DialogAddSubGroupTXTName);
    TextView BTNInsert = (TextView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNInsert);
    ImageView Close = (ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupClose);
    final LinearLayout Selected=(LinearLayout) alertLayout.findViewById(R.id.DialogAddSubGroupLinerSelected);
    final CheckBox ChSelected=(CheckBox)alertLayout.findViewById(R.id.DialogAddSubGroupCheckboxSelected);

     Selected.setVisibility(View.VISIBLE);
    Title.setText("Add new message to : " + data_info.get(postion).getNameSubGroup());
    Name.setHint("Enter your text message");
    alertDialog.setView(alertLayout);
    final AlertDialog dialog = alertDialog.create();
    dialog.show();

    Close.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dialog.cancel();
        }
    });

    BTNInsert.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
    {
        if(!Name.getText().toString().equals(""))
        {
            String Selecte="0";
            // A ticked box stores the message with show '1', otherwise with '0'.
            if(ChSelected.isChecked()){Selecte="1";}

            DataBaseHelper dbHelper = new DataBaseHelper(context);
            dbHelper.chackdatacopydatabase();
            dbHelper.opendatabase();
            // Single quotes are doubled so the text stays inside the SQL literal
            dbHelper.exqutdatabase("INSERT INTO mess ( matn, zirid, show, id_dasteh) VALUES ('"+Name.getText().toString().replace("'", "''")+"', '"+data_info.get(postion).getIdSubGroup()+"', '"+Selecte+"', '"+data_info.get(postion).getIdGroup()+"' )");
            Name.setText("");
            showalert("","Your message has been saved correctly..." ,"");
            dialog.cancel();
            dbHelper.close();
            // The list is reloaded at once so the new message is already there on expand. The
            // recount can untick select-all: with 3 rows all selected, adding an unselected one
            // gives counts 4 and 3.
            GetListMessagesText(viewHolder,postion);
            ManegCountSubMessage(viewHolder,postion,viewHolder.ChSelectAll);
            RelaodService();
            AdaptrUpdateAdvice adaptrUpdateAdvice=new AdaptrUpdateAdvice(context);
            // The same advice call as in SelecteAllSubGroup, but for action 'txt_ma'.
            adaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where action = 'txt_ma'","select id from advice  where action ='txt_ma' and show ='0'" );

        }
        else
         {
             showalert("","The text of the message has not been entered","");
        }
    }
    });


 // Opens the help link stored in a string resource through ShareData.
 ImageView Help=(ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNHelp11);
    Help.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            ShareData shareData=new ShareData(context);
            shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
        }
    });

    // Only empties the text field; nothing is written.
    ImageView Clear=(ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNDelete1);

    Clear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Name.setText("");
        }
    });







        }
    catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1005");}
}



    /**
     * Reuses dialog_addsubgroup to rename the subgroup. Its check box starts with the row's
     * select-all state, and each click on it applies SelecteAllSubGroup to the database at once,
     * whether or not the name is then saved. Saving trims the name and writes it to zirdasteh.
     */
    void EditNameSubGroup(final ViewHolder viewHolder, final int postion)
    {
        try
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View alertLayout = inflater.inflate(R.layout.dialog_addsubgroup, null);
            TextView Title = (TextView) alertLayout.findViewById(R.id.DialogAddSubGroupTitle);
            final EditText Name = (EditText) alertLayout.findViewById(R.id.DialogAddSubGroupTXTName);
            TextView BTNInsert = (TextView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNInsert);
            ImageView Close = (ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupClose);
            final LinearLayout Selected=(LinearLayout) alertLayout.findViewById(R.id.DialogAddSubGroupLinerSelected);
            final CheckBox ChSelected=(CheckBox)alertLayout.findViewById(R.id.DialogAddSubGroupCheckboxSelected);
            TextView textView=(TextView)alertLayout.findViewById(R.id.DialogAddSubGroupTextviewSelected);

            textView.setText("Select all subgroup messages");
            // The dialog box copies the row box's state and is not linked to it afterwards;
            // SelecteAllSubGroup's recount updates the row box.
            ChSelected.setChecked(viewHolder.ChSelectAll.isChecked());
            Selected.setVisibility(View.VISIBLE);
            boolean SelectedCount;
            if(ChSelected.isChecked()){SelectedCount=true;}else {SelectedCount=false;}
            Title.setText("Edit subgroup names : " + data_info.get(postion).getNameSubGroup());
            Name.setHint("Enter the name of the subgroup...");
            // Reads the field NameSubGroup directly instead of calling the getter used on the
            // title line.
            Name.setText(data_info.get(postion).NameSubGroup);
            alertDialog.setView(alertLayout);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            Close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {dialog.cancel();}
        });

        BTNInsert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
        {
            if(!Name.getText().toString().equals(""))
            {
                try
                {
                    // In zirdasteh the row is matched by id against the subgroup id and by zirid
                    // against the group id. In mess, zirid holds the subgroup id and id_dasteh
                    // holds the group id.
                    DataBaseHelper dbHelper = new DataBaseHelper(context);
                    dbHelper.chackdatacopydatabase();
                    dbHelper.opendatabase();
                    // Single quotes are doubled so the name stays inside the SQL literal
                    dbHelper.exqutdatabase("UPDATE zirdasteh SET maten ='" + Name.getText().toString().trim().replace("'", "''") + "' where id = '" + data_info.get(postion).getIdSubGroup() + "' and zirid = '" + data_info.get(postion).getIdGroup() + "'");
                    showalert("","Subgroup name editing was done" ,"");
                    dialog.cancel();
                    dbHelper.close();
                    // Both the visible label and the list entry are updated, so a later rebind
                    // shows the new name without a query.
                    viewHolder.NameSubGroup.setText(Name.getText().toString().trim());
                    data_info.get(postion).setNameSubGroup(Name.getText().toString().trim());
                    Name.setText("");
                    RelaodService();

                }
                catch (SQLException e) { showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1001");}

            }
            else
            {
                showalert("","Subgroup name not entered","");
            }
        }
        });


        // Writes take effect as soon as the box is clicked, independent of the save button.
        ChSelected.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {

                    SelecteAllSubGroup(viewHolder,postion,ChSelected);
                }
                catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1006");}
            }
        });

        // Same help link as in the add dialog.
        ImageView Help=(ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNHelp11);
        Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ShareData shareData=new ShareData(context);
                shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
            }
        });

        // Same field-clearing button as in the add dialog.
        ImageView Clear=(ImageView) alertLayout.findViewById(R.id.DialogAddSubGroupBTNDelete1);

        Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Name.setText("");
            }
        });

        }
        catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1007");}
}

/**
 * Needs at least one of the two check boxes. When the messages-and-subgroup box is ticked, that
 * deletion runs alone even if the other box is also ticked, because the messages-only branch
 * requires it unticked. The messages-only branch reloads an empty list and recounts, so the count
 * becomes 0 and the zero rule unticks select-all.
 */
void DeleteSubGroupAndSubMessages(final ViewHolder viewHolder, final int position)
{
    try
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_deletesubgroup, null);
        TextView Title = (TextView) alertLayout.findViewById(R.id.DialogDeleteSubGroupTitle);
        TextView Help = (TextView) alertLayout.findViewById(R.id.DialogDeleteSubGroupMessages);
        Button Apply = (Button) alertLayout.findViewById(R.id.DialogDeleteSubGroupBTNAplay);
        Button Cancel = (Button) alertLayout.findViewById(R.id.DialogDeleteSubGroupBTNCancel);

        ImageView Close = (ImageView) alertLayout.findViewById(R.id.DialogDeleteSubGroupClose);
        final CheckBox CheckBoxOnlySubMessages = (CheckBox) alertLayout.findViewById(R.id.DialogDeleteSubGroupCheckboxOnlyMessages);

        final CheckBox CheckBoxSubMessages = (CheckBox) alertLayout.findViewById(R.id.DialogDeleteSubGroupCheckboxMessagesAndSub);

        Title.setText("Delete subgroup : " + data_info.get(position).getNameSubGroup());

        alertDialog.setView(alertLayout);
        final AlertDialog dialog = alertDialog.create(); dialog.show();
        Close.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.cancel();}});
        Cancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.cancel();}});


        Apply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!CheckBoxOnlySubMessages.isChecked() && !CheckBoxSubMessages.isChecked())
                {
                    showalert("", "Specify the type of deletion","");
                }
                else
                {
                    // Created outside the try so the SQLException handler can close it.
                    DataBaseHelper dbHelper = new DataBaseHelper(context);
                    try
                    {
                        dbHelper.chackdatacopydatabase();
                        dbHelper.opendatabase();

                        if(CheckBoxSubMessages.isChecked())
                        {
                            dbHelper.exqutdatabase("delete from mess where zirid ='"+data_info.get(position).getIdSubGroup()+"' and id_dasteh = '"+data_info.get(position).getIdGroup()+"'");
                            // The subgroup row is deleted by id alone, while its messages are
                            // matched on both ids.
                            dbHelper.exqutdatabase("delete from zirdasteh where id ='"+data_info.get(position).getIdSubGroup()+"'");
                            // Removes the row using the holder's current adapter position, not the
                            // captured bind position.
                            removeItem(viewHolder);
                            showalert("","The subgroup and the messages in it were deleted correctly" ,"");
                        }
                        // Reached only when the first branch did not run.
                        if(CheckBoxOnlySubMessages.isChecked() && !CheckBoxSubMessages.isChecked())
                        {
                            dbHelper.exqutdatabase("delete from mess where zirid ='"+data_info.get(position).getIdSubGroup()+"' and id_dasteh = '"+data_info.get(position).getIdGroup()+"'");
                            showalert("","Messages in "+data_info.get(position).getNameSubGroup()+" Were deleted..." ,"");
                            GetListMessagesText(viewHolder,position);
                            ManegCountSubMessage(viewHolder,position,viewHolder.ChSelectAll);
                        }

                        // The dialog is closed only after the statements succeed; on a
                        // SQLException it stays open.
                        dbHelper.close();
                        dialog.cancel();
                        RelaodService();

                    }
                    catch (SQLException e) { dbHelper.close(); showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1010");}
                }
            }
        });

    }
    catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1008");}
    }



    /**
     * Removes the entry at the holder's current adapter position and tells RecyclerView about it.
     * The range-change call rebinds the rows that moved up, so their listeners capture new
     * positions. For example, removing index 2 of 5 moves the old rows 3 and 4 to 2 and 3, and
     * they are rebound. When the holder is not bound, getAdapterPosition returns NO_POSITION (-1),
     * the remove throws, and the catch reports it.
     */
    private void removeItem(final DataAdapter_SubGroups.ViewHolder viewHolder)
    {
        try
        {
            int pos = viewHolder.getAdapterPosition();
            data_info.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, data_info.size());
        }
        catch (Exception err) {showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),err.getMessage() +" _1009");}

    }



    /**
     * Sets StateShowingMessage's reload flag to 1 only while getState() returns 1; otherwise it
     * does nothing. Every database-changing action in this adapter ends by calling it.
     */
    void RelaodService()
    {
        if(StateShowingMessage.getState()==1)
        {
            StateShowingMessage.setReloadService(1);
        }
    }


}
