/*
 * Shows audio groups as expandable rows, where each row can open a nested list of its subgroups
 * read from the audiosubgroups table, and can add new subgroups through a dialog. onBindViewHolder
 * sets the group name, closes the row and wires four click targets. Three of them toggle the panel
 * through ShowSubGroups, which calls GetListSubGroup only while the group's load flag is false.
 * GetListSubGroup queries by group id, gives the holder's inner list a new
 * DataAdapter_AudioSubgroups, scrolls the outer list and sets the flag, and AddSubGroups reuses it
 * to refresh after an insert. Failures go to showalert with a suffix such as _1003 naming the call
 * site.
 */
package com.zaldanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The group rows are the caller's own list objects, not copies, so the load flags this adapter
 * writes are visible to whoever built the list.
 */
public class DataAdapter_audioGroups extends RecyclerView.Adapter<DataAdapter_audioGroups.ViewHolder> {

    private ArrayList<row_audiosGroup> data_infoGroup;
    public Context context;
    /**
     * Outer list that GetListSubGroup scrolls to the expanded row; it needs a layout manager
     * before any row is expanded, because getLayoutManager() is used without a check.
     */
    RecyclerView recyclerView_Groups;

    public DataAdapter_audioGroups(Context context,ArrayList<row_audiosGroup> data_infoGroup,RecyclerView recyclerView_Groups) {
        this.data_infoGroup = data_infoGroup;
        this.recyclerView_Groups=recyclerView_Groups;
        this.context = context;

    }

    @Override
    public DataAdapter_audioGroups.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false so the parent supplies layout params while RecyclerView adds the
        // view itself.
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_groupaudios,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder,  final int position) {
try {

    // Concatenating with an empty string turns a null name into the text "null" rather than
    // passing null to setText.
    holder.NameGroup.setText(data_infoGroup.get(position).getGroupName()+"");
    // A reused holder keeps another group's open panel, so the row starts closed and reads its
    // subgroups again when expanded.
    holder.LinerSubGroups.setVisibility(View.GONE);
    data_infoGroup.get(position).setLoad(false);
    // Each listener captures the position of this bind; when the holder is reused, the next bind
    // replaces all four listeners.
    holder.BTNDownUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowSubGroups(holder,position);
        }
    });
    holder.NameGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowSubGroups(holder,position);
        }
    });
    holder.scrollUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowSubGroups(holder,position);
        }
    });
    // This target opens the add dialog instead of toggling the panel.
    holder.AddToSubGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddSubGroups(position , holder);
        }
    });
}catch (Exception ee){
    // The _1001 suffix marks a failure while binding a row.
    showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),ee.getMessage()+" _1001");
}
    }


    /**
     * Converts dp to whole pixels for the current screen density, for example 4 dp at density 2.0
     * gives 8 px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public int getItemCount() {
        return data_infoGroup.size();
    }



    /**
     * Inner (non-static) so the constructor can use the adapter's context and dpToPx.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView NameGroup;
        private ImageButton BTNDownUp ;
        private ImageView scrollUp;
        private LinearLayout LinerSubGroups;
        private RecyclerView recyclerViewSubGroups;
        private TextView AddToSubGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            NameGroup = (TextView) itemView.findViewById(R.id.RowGroupAudiosTextGroupName);
            BTNDownUp =(ImageButton)itemView.findViewById(R.id.RowGroupAudiosTextDownUp);
            scrollUp= itemView.findViewById(R.id.RowGroupAudiosScroolUp);
            LinerSubGroups =(LinearLayout) itemView.findViewById(R.id.RowGroupAudiosLinerSubgroup);
            recyclerViewSubGroups= (RecyclerView) itemView.findViewById(R.id.RowGroupAudiosRecyclerViewSubGroup);
            AddToSubGroup=(TextView)itemView.findViewById(R.id.RowGroupAudiosAddToSubGroup);

            // The decoration and layout manager are set once per holder here, not in
            // onBindViewHolder, so rebinding never stacks extra spacing decorations.
            recyclerViewSubGroups.setHasFixedSize(true);
            GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            // The inner list holds a SampleRecycler adapter until GetListSubGroup swaps in a
            // DataAdapter_AudioSubgroups.
            SampleRecycler sampleRecycler = new SampleRecycler();
            recyclerViewSubGroups.setLayoutManager(new GridLayoutManager(context, 1));
            recyclerViewSubGroups.setAdapter(sampleRecycler);
            recyclerViewSubGroups.addItemDecoration(gridSpacingItemDecoration);
            // With nested scrolling off, the inner list moves with the outer list instead of
            // taking scroll gestures itself.
            recyclerViewSubGroups.setNestedScrollingEnabled(false);
            recyclerViewSubGroups.setClipToPadding(false);
        }
    }



    /**
     * Toggles the panel: a visible panel is hidden without touching data, and a hidden one is
     * filled if needed and then shown.
     */
    void ShowSubGroups(ViewHolder holder,int position)
    {
        if(holder.LinerSubGroups.getVisibility() == View.VISIBLE)
        {
            holder.LinerSubGroups.setVisibility(View.GONE);
        }else
        {
            // Subgroups are loaded from the database only on the first expansion after a bind
            if (!(data_infoGroup.get(position).isLoad()))
            {
                GetListSubGroup(position,holder);
            }
            holder.LinerSubGroups.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds one subgroup per result row, taking column 0 as its id, column 1 as the parent group
     * id and column 2 as the name.
     */
    public void GetListSubGroup( final int position, final ViewHolder holder)
    {
        try{
            ArrayList<row_audiosSubgroup> resultSubGroup = new ArrayList<>();
            DataBaseHelper myDb;
            myDb = new DataBaseHelper(context);
            myDb.chackdatacopydatabase();
            myDb.opendatabase();
            Cursor read = myDb.queraydata( "select * from audiosubgroups where id_g = '"+data_infoGroup.get(position).getId()+"'");
            while (read.moveToNext()) {

                row_audiosSubgroup row_audiosSub = new row_audiosSubgroup();
                row_audiosSub.setId( Integer.parseInt(read.getString(0)));
                row_audiosSub.setId_g (Integer.parseInt(read.getString(1)));
                row_audiosSub.setSubgroupName(read.getString(2));
                // Each subgroup records the outer row index it belongs to, with its own load flag
                // cleared.
                row_audiosSub.setPosition(position);
                row_audiosSub.setLoad(false);
                resultSubGroup.add(row_audiosSub);
            }
            myDb.close();
          // A new adapter replaces whatever the inner list held, so a second call rebuilds the
          // list from the database instead of appending to it.
          DataAdapter_AudioSubgroups dataAdapter = new DataAdapter_AudioSubgroups(context,  resultSubGroup,holder. recyclerViewSubGroups);
            holder.recyclerViewSubGroups.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();
            // Brings the expanded group row into view in the outer list.
            recyclerView_Groups.getLayoutManager().scrollToPosition(position);
            read.close();
            // The flag is set only after the list is built, so if the query throws, the flag stays
            // false and the next expansion tries again.
            data_infoGroup.get(position).setLoad(true);
        }
        catch (SQLException sqle){
            showalert( context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),sqle.getMessage()+" _1003");
        }
    }



    /**
     * Opens a dialog for naming a new subgroup of the group at postion; the Save, Cancel, help and
     * clear buttons are wired after show().
     */
    void AddSubGroups(final int postion,final ViewHolder holder)
    {
        try {


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            LayoutInflater li = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            final View view = li.inflate(R.layout.dialog_addsubgroup, null);

            final TextView Title=(TextView)view.findViewById(R.id.DialogAddSubGroupTitle);
            final EditText Name= (EditText)view.findViewById(R.id.DialogAddSubGroupTXTName);
            final TextView Save= (TextView)view.findViewById(R.id.DialogAddSubGroupBTNInsert);
            final ImageView Cancel = (ImageView)view.findViewById(R.id.DialogAddSubGroupClose);
            // The title shows the group name so the user can see which group gets the subgroup.
            Title.setText("Add new subgroup to : "+data_infoGroup.get(postion).getGroupName()+"");
            alertDialog.setView(view);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            Cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.cancel();

                }});
            Save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // An empty field shows a message and leaves the dialog open.
                    if (!(Name.getText().toString().equals(""))){
                        try{
                            DataBaseHelper myDb;
                            myDb = new DataBaseHelper(context);
                            myDb.chackdatacopydatabase();
                            myDb.opendatabase();
                            // Quotes in the name are doubled so they stay inside the SQL string literal
                            myDb.exqutdatabase( "INSERT INTO audiosubgroups (id_g,name)" + " VALUES ('" +data_infoGroup.get(postion).getId()+"','"+ Name.getText().toString().trim().replace("'", "''") +"')");
                            // After a save, the dialog closes, the field is cleared and
                            // GetListSubGroup reloads this holder's inner list so the new subgroup
                            // appears.
                            showalert( "","Audio subgroup saved...","");
                            dialog.cancel();
                            myDb.close();
                            Name.setText("");
                            GetListSubGroup(postion,holder);

                        }
                        catch (SQLException sqle){

                        }
                    }else {
                        showalert( ""," Subgroup name not entered...","");
                    }




                }});
            // The help button opens the URL stored in urlWriteHelpText through ShareData.
            final ImageView btnhelptext = (ImageView)view.findViewById(R.id.DialogAddSubGroupBTNHelp11);
            btnhelptext.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    ShareData shareData=new ShareData(context);
                    shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
                }
            });

            // This button only clears the typed name; it changes nothing in the database.
            final ImageView BTNDelete = (ImageView)view.findViewById(R.id.DialogAddSubGroupBTNDelete1);

            BTNDelete.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Name.setText("");
                }
            });
        }
        catch (Exception ee){
            // The _1004 suffix marks a failure while building or showing the dialog.
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),ee.getMessage()+" _1004");
        }
    }
    /**
     * Shows a customShowalert dialog with the given title and message, and passes the error text
     * to ReportError. Any exception raised while doing this is caught here, so a caller's catch
     * block cannot be thrown out of again.
     */
    void showalert(String title, String Message, String error)
    {
        try{
            customShowalert customShowalert=new customShowalert(context,title,Message,"");
            customShowalert.show_dialog();
            if (error !=""){
                new ReportError(context).sendError(error);
            }

        }catch (Exception ee){}
    }

}
