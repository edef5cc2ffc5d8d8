/*
 * Binds each group in the supplied list to an expandable row. The row shows the group's name and
 * how many zirdasteh records carry its id in zirid, and any of five tap targets toggles a nested
 * list of those subgroups. Expanding goes through ShowSubGroups, which reads subgroup rows through
 * DataBaseHelper into a DataAdapter_SubGroups only while the group's load flag is false, then sets
 * the flag so later expands reuse that adapter. The add-subgroup dialog inserts a record and then
 * reloads both the nested list and the count of the same row. Failures go to showalert, each
 * tagged with its own numeric suffix.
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
 * Lists groups. Each row has a nested list of its subgroups, which is filled from the database
 * the first time the row is expanded after it is bound.
 */
public class DataAdapter_groups extends RecyclerView.Adapter<DataAdapter_groups.ViewHolder> {
    /**
     * The caller's list is kept by reference, and each row_groups in it also holds the load flag
     * that ShowSubGroups and GetListSubGroup read and write.
     */
    private ArrayList<row_groups> data_info;
    public Context context;

    public DataAdapter_groups(Context context, ArrayList<row_groups> data_info_) {
        this.data_info = data_info_;
        this.context = context;
    }

    /**
     * The nested list is set up once per holder with a SampleRecycler adapter, and GetListSubGroup
     * later replaces it with a DataAdapter_SubGroups for the bound group.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView NameGroup;
        private TextView CountG;
        private ImageButton BTNDownUp;
        private ImageView  scrollUp;
        private LinearLayout LinerSubGroups;
        private LinearLayout LinearCountG;
        private RecyclerView recyclerViewSubGroups;
        private TextView AddToSubGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            NameGroup=itemView.findViewById(R.id.RowGroupTextName);
            CountG = itemView.findViewById(R.id.RowGroupTextCountG);
            BTNDownUp=itemView.findViewById(R.id.RowGroupTextDownUp);
            scrollUp = itemView.findViewById(R.id.RowGroupTextScroolUp);
            LinerSubGroups= itemView.findViewById(R.id.RowGroupTextLinerSubGroup);
            LinearCountG=itemView.findViewById(R.id.RowGroupLinearTextCountG);
            recyclerViewSubGroups=itemView.findViewById(R.id.RowGroupTextRecyclerViewSubGroup);
            AddToSubGroup=itemView.findViewById(R.id.RowGroupTextAddToSubGroup);

            recyclerViewSubGroups.setHasFixedSize(true);
            // A one-column grid with 4dp spacing, which lays the subgroups out as a single
            // vertical column.
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            SampleRecycler sampleRecycler = new SampleRecycler();
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
            recyclerViewSubGroups.setLayoutManager(layoutManager);
            recyclerViewSubGroups.setAdapter(sampleRecycler);
            recyclerViewSubGroups.addItemDecoration(itemDecoration);
            // With nested scrolling off, scroll gestures inside the panel move the outer group
            // list.
            recyclerViewSubGroups.setNestedScrollingEnabled(false);
            recyclerViewSubGroups.setClipToPadding(false);
        }
    }
    /**
     * Converts dp to whole screen pixels for the current display; for example, 4dp at a density of
     * 2.0 gives 8px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
    }

    @Override
    public DataAdapter_groups.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_groupstext,parent,false);
        return new DataAdapter_groups.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final DataAdapter_groups.ViewHolder holder, final int position) {
        // Each bind runs a count query against the database, so rebinding a scrolled row reads the
        // table again.
        try {
            holder.NameGroup.setText(data_info.get(position).getNameGroup() + "");
            // A recycled holder may still hold another group's panel, so the row starts collapsed
            // and its subgroups are read again on the next expand.
            holder.LinerSubGroups.setVisibility(View.GONE);
            data_info.get(position).setLoad(false);
            // count subgroup
            GetCountSubGroup(holder.CountG, position);

            // get list of sub group in click...
            holder.BTNDownUp.setOnClickListener(new View.OnClickListener() {
                // All five tap targets call the same toggle with the position captured at bind
                // time, and that position also selects the group whose subgroups are loaded.
                @Override
                public void onClick(View v) {
                    ShowSubGroups(holder,position);
                }
            });
            holder.NameGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSubGroups(holder,position);
                }
            });
            holder.scrollUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSubGroups(holder,position);
                }
            });
            holder.CountG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSubGroups(holder,position);
                }
            });
            holder.LinearCountG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSubGroups(holder,position);
                }
            });
            // Add a subgroup to this group...

            holder.AddToSubGroup.setOnClickListener(new View.OnClickListener() {
                // Opens the add dialog for this row's group; the holder is passed so the row can
                // refresh its list and count after the insert.
                @Override
                public void onClick(View v) {
                    AddSubGroups(position,holder);
                }
            });


        } catch (Exception e) {
            // A failure part way through binding leaves the row partly filled and is reported with
            // suffix _1001.
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1001");
        }
    }


    @Override
    public int getItemCount() {
        return data_info.size();
    }

    // get count sub group in group
    void GetCountSubGroup(TextView txtCountG, int position) {
        // The count is the cursor's row count, not a COUNT query; for example, three matching
        // subgroups show "3".
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.chackdatacopydatabase();
            myDbHelper.opendatabase();
            Cursor c = myDbHelper.queraydata("select id from zirdasteh where zirid ='" + data_info.get(position).getIdGroup() + "'");
            txtCountG.setText(c.getCount() + "");
            myDbHelper.close();
            c.close();
        } catch (SQLException s) {
            myDbHelper.close();
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), s.getMessage() + " _1002");
        }
    }

    /**
     * A visible panel is hidden without touching data. A hidden panel is filled first if the load
     * flag is false, then shown. Because onBindViewHolder clears the flag, the first expand after
     * each bind queries the database, and later expands of that binding reuse the adapter.
     */
    void ShowSubGroups(ViewHolder holder,int position){
        if (holder.LinerSubGroups.getVisibility() == View.VISIBLE) {
            holder.LinerSubGroups.setVisibility(View.GONE);
        } else {
            if (!data_info.get(position).isLoad()) {
                GetListSubGroup(position, holder);
            }
            holder.LinerSubGroups.setVisibility(View.VISIBLE);
        }

    }

    // get list of subgroups
    public void GetListSubGroup(int position, final ViewHolder holder) {
        try {
            ArrayList<row_SubGroups> SubGroupList = new ArrayList<row_SubGroups>();
            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            myDbHelper.chackdatacopydatabase();
            myDbHelper.opendatabase();
            // Columns are read by index: 0 is the subgroup id, 1 its name and 2 the parent group
            // id. The column order of zirdasteh must match this.
            Cursor cursor = myDbHelper.queraydata("select * from zirdasteh where zirid = '" + data_info.get(position).getIdGroup() + "'");

            while (cursor.moveToNext()) {
                row_SubGroups subGroup = new row_SubGroups();
                subGroup.setIdGroup(cursor.getString(2));
                subGroup.setNameSubGroup(cursor.getString(1));
                subGroup.setIdSubGroup(cursor.getString(0));
                subGroup.setPosotion(position);
                // Each subgroup receives this row's position and its count TextView, so the
                // subgroup adapter has a reference to the parent row's count view.
                subGroup.setTxtCountSubGroup(holder.CountG);
                subGroup.setLoad(false);
                SubGroupList.add(subGroup);
            }
            myDbHelper.close();
            // A new adapter replaces whatever the nested list held, so calling this again after an
            // insert rebuilds the whole list rather than appending to it.
            DataAdapter_SubGroups adapter = new DataAdapter_SubGroups(context, SubGroupList);
            holder.recyclerViewSubGroups.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cursor.close();
            // The flag is set only after the list is built; if the query throws, it stays false
            // and the next expand queries again.
            data_info.get(position).setLoad(true);
        } catch (SQLException s) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), s.getMessage() + " _1003");
        }
    }

    // add subgroup
    void AddSubGroups(final int postion, final ViewHolder holder){

        try {

            // The dialog uses a custom layout, and its buttons are wired only after show(),
            // capturing the dialog and the name field.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customeLayout=inflater.inflate(R.layout.dialog_addsubgroup,null);
            TextView DialogAddSubGroupTitle=(TextView)customeLayout.findViewById(R.id.DialogAddSubGroupTitle);
            final EditText     DialogAddSubGroupTXTName=(EditText) customeLayout.findViewById(R.id.DialogAddSubGroupTXTName);
            TextView DialogAddSubGroupBTNInsert=(TextView)customeLayout.findViewById(R.id.DialogAddSubGroupBTNInsert);
            ImageView    DialogAddSubGroupClose=(ImageView) customeLayout.findViewById(R.id.DialogAddSubGroupClose);
            ImageView    DialogAddSubGroupBTNHelp=(ImageView) customeLayout.findViewById(R.id.DialogAddSubGroupBTNHelp11);
            ImageView    DialogAddSubGroupBTNDelete=(ImageView) customeLayout.findViewById(R.id.DialogAddSubGroupBTNDelete1);

            // The title names the target group, which is read from the same position the insert
            // will use.
            DialogAddSubGroupTitle.setText("Add a new subgroup to : "+data_info.get(postion).getNameGroup());

            builder.setView(customeLayout);
            AlertDialog dialog = builder.create();
            dialog.show();



            DialogAddSubGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            DialogAddSubGroupBTNInsert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact empty string is rejected, so whitespace-only text counts as a
                    // name and is inserted.
                    if(!DialogAddSubGroupTXTName.getText().toString().equals("")) {

                        DataBaseHelper myDbHelper = new DataBaseHelper(context);
                        try {
                            myDbHelper.chackdatacopydatabase();
                            myDbHelper.opendatabase();
                            // quotes in the name are doubled so they stay inside the SQL literal
                            myDbHelper.exqutdatabase("INSERT INTO zirdasteh ( maten, zirid) VALUES ('" + DialogAddSubGroupTXTName.getText().toString().replace("'", "''") + "', '" + data_info.get(postion).getIdGroup() + "')");
                            showalert("", "Subgroup registered...", "");
                            dialog.cancel();
                            myDbHelper.close();
                            DialogAddSubGroupTXTName.setText("");
                            // After the insert, the same row's list and count are reloaded.
                            // GetListSubGroup also sets the load flag, so the next expand shows
                            // the new subgroup without another query.
                            GetListSubGroup(postion, holder);
                            GetCountSubGroup(holder.CountG, postion);
                        }catch(SQLException e){
                            myDbHelper.close();
                            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1005");
                        }
                    }else
                        showalert("","" +
                                "" +
                                " Subgroup name not entered...","");
                }
            });

            // Help opens the URL stored in the urlWriteHelpText string resource through ShareData.
            DialogAddSubGroupBTNHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareData shareData= new ShareData(context);
                    shareData.OpenUrl(context.getString(R.string.urlWriteHelpText));
                }
            });

            // Delete only clears the typed name; no database record is touched.
            DialogAddSubGroupBTNDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogAddSubGroupTXTName.setText("");
                }
            });
        }catch (Exception ex){
            // A failure while building or showing the dialog is reported with suffix _1004.
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),ex.getMessage()+" _1004");
        }
    }


    // show massage
    void showalert(String title, String comment, String error) {
        // Shows title and comment in a customShowalert dialog and sends error to ReportError only
        // when it is non-empty. The suffixes such as _1003 tell which method failed. Any exception
        // is swallowed, so an alert that fails cannot throw back into the calling method.
        try {
            customShowalert customShowalert = new customShowalert(context, title, comment, "");
            customShowalert.show_dialog();
            if (!error.equals(""))
                new ReportError(context).sendError(error);
        } catch (Exception e) {
        }
    }

}
