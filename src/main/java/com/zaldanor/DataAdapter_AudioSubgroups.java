/*
 * Binds a list of subgroup rows into a RecyclerView, where each row has a name header and a
 * collapsible nested list of audio messages read from the local SQLite database through
 * DataBaseHelper. Clicking the name or the scroll icon toggles that nested list. The per-row load
 * flag on row_audiosSubgroup is cleared on every bind and set after a successful query, and it
 * decides whether opening a row hits the database. The add, rename and delete buttons open dialogs
 * that write to the database, refresh the nested or outer list, and call RelaodService. Failures
 * surface through customShowalert and, for error paths, ReportError.
 */
package com.zaldanor;

import android.annotation.SuppressLint;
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

public class DataAdapter_AudioSubgroups  extends RecyclerView.Adapter<DataAdapter_AudioSubgroups.ViewHolder> {

    /**
     * Used to inflate dialogs, read string resources, build database helpers, start activities and
     * create the nested message adapters.
     */
    public Context context;
    /**
     * Stored by reference, not copied, so the caller's list sees every in-place change: load
     * flags, renamed subgroups and removed rows. Click handlers index into it by position.
     */
    private ArrayList<row_audiosSubgroup> data_info;
    /**
     * Used only to scroll the outer list after a row's messages load, so it needs a layout manager
     * before any row is opened.
     */
    RecyclerView  recyclerView_subgroups;

    public  DataAdapter_AudioSubgroups(Context context,
                                       ArrayList<row_audiosSubgroup> data_info,  RecyclerView  recyclerView_subgroups) {

        this.data_info =data_info;

        this.recyclerView_subgroups =recyclerView_subgroups;
        this.context = context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_subgroupaudios, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder  viewHolder , final int position) {

        // Any exception while binding becomes an alert and an error report instead of reaching the
        // RecyclerView.
        try {

            // Concatenating with an empty string turns the value into a String; a null name
            // appears as the text null.
            viewHolder.NameSubGroup.setText("" + data_info.get(position).getSubgroupName());
            // A reused holder keeps another row's open list, so the row starts closed and reads
            // its messages again when opened.
            viewHolder.LinerListAudioMessages.setVisibility(View.GONE);
            data_info.get(position).setLoad(false);

            // Listeners are replaced on every bind, so the position they capture is the one from
            // the latest bind of this holder.
            viewHolder.NameSubGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowListMessages(viewHolder,position);
                }
            });

            // The scroll icon uses the same toggle as the name, so either one opens or closes the
            // list.
            viewHolder.scrollUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowListMessages(viewHolder,position);
                }
            });


            viewHolder.BTNAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddNewMessageToSubGroups(viewHolder,position);
                }
            });

            viewHolder.BTNEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditNameSubGroup(viewHolder,position);
                }
            });

            viewHolder.BTNDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteSubGroupAndSubMessages(viewHolder,position);
                }
            });

        }
        catch (Exception error){
            // The alert title and message come from resources, and the exception text with a
            // suffix becomes the third argument, which triggers the error report.
            showalert("" +
                            context.getString(R.string.title_execution1) ,
                    "" +
                            context.getString(R.string.Messages_execution1), error.getMessage() + " _1001");
        }

    }

    /**
     * Shows a custom dialog with the title and message. Notices pass an empty third argument and
     * are only displayed. Error paths pass the exception message with a suffix, which is also sent
     * through ReportError. Any failure while showing or reporting is swallowed so that an alert
     * can never throw.
     */
    void showalert(String title, String message,String exception) {

        try {

            customShowalert alert = new customShowalert(context, title, message, "");

            alert.show_dialog();
            if (exception != "") {
                new ReportError(context).sendError(exception);
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Converts density-independent pixels to whole pixels with the display metrics, rounding to
     * the nearest integer. For example, 4 dp at density 2.0 gives 8 px and at density 1.5 gives 6
     * px. It is called from the ViewHolder constructor, which works because the adapter
     * constructor sets context first.
     */
    private int dpToPx(int dp)
    {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics()));
    }

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    /**
     * Toggles the nested message list of a row. The database is read only the first time a row is
     * opened after it is bound. Later opens reuse the adapter already attached until something
     * reloads it explicitly.
     */
    void ShowListMessages(ViewHolder  viewHolder ,int posision)
    {
        // A visible list is simply hidden. A hidden list is loaded if needed and then shown.
        if(viewHolder.LinerListAudioMessages.getVisibility()==View.VISIBLE )
        {
            viewHolder.LinerListAudioMessages.setVisibility(View.GONE);
        }
        else
        {
            // The flag is false after each bind and becomes true only at the end of a successful
            // GetListMessagesAudio, so a failed or skipped load is retried on the next open.
            if (!data_info.get(posision).isLoad()){
              GetListMessagesAudio(viewHolder,posision);

            }

            // The list is made visible even when nothing was loaded, because of the inactive state
            // or a database error. It then shows whatever adapter it already held, at first the
            // one set in the ViewHolder constructor.
            viewHolder.LinerListAudioMessages.setVisibility(View.VISIBLE);

        }

    }

    /**
     * When myLocalData.getIsActive() is 1, this reads the subgroup's messages with flag 1, wraps
     * them in a new DataAdapter_audios on the row's nested list, scrolls the outer list to the row
     * and marks it loaded. Otherwise it starts paymentActivation and leaves the load flag false.
     * It does not change visibility, so callers decide whether the list is shown.
     */
    void GetListMessagesAudio(ViewHolder viewHolder,int posision)
    {
        try {
            if (myLocalData.getIsActive() == 1) {

                ArrayList<row_voicemessage> rows = new ArrayList<>();
                DataBaseHelper myDbHelper = new DataBaseHelper(context);
                // Every database use in this class calls chackdatacopydatabase, then opendatabase,
                // and closes the helper when done.
                myDbHelper.chackdatacopydatabase();
                myDbHelper.opendatabase();
                // Messages are matched on both the group id and the subgroup id, so only messages
                // of this exact subgroup appear.
                String sql = "select * from audiomessages where id_g = '" + data_info.get(posision).getId_g() + "' and id_s = '" + data_info.get(posision).getId() + "' and flag ='" + "1" + "'";
                Cursor cur = myDbHelper.queraydata(sql);

                // Columns are read by index: 0 id, 1 id_g, 2 id_s, 3 name, 4 url, 5 comment, 6
                // state, 7 duration, so the table's column order must match. A null or non-numeric
                // value in a parsed column makes parseInt throw NumberFormatException. That is not
                // a SQLException, so it is not caught in this method.
                while (cur.moveToNext()) {
                    row_voicemessage row1 = new row_voicemessage();
                    row1.setId(Integer.parseInt(cur.getString(0)));
                    row1.setId_g(Integer.parseInt(cur.getString(1)));
                    row1.setId_s(Integer.parseInt(cur.getString(2)));
                    row1.setName(cur.getString(3));
                    row1.setUrl(cur.getString(4));
                    row1.setComment(cur.getString(5));
                    row1.setState(Integer.parseInt(cur.getString(6)));
                    row1.setDuration(Integer.parseInt(cur.getString(7)));

                    rows.add(row1);

                }

                myDbHelper.close();
                // Each load attaches a fresh adapter built from the current rows, so reloading
                // after an insert or delete shows the database's state.
                DataAdapter_audios audios = new DataAdapter_audios(context, rows);


                viewHolder.recyclerViewAudioMessages.setAdapter(audios);

                audios.notifyDataSetChanged();

                // Uses the row's index in data_info, which matches its adapter position while the
                // binding is current, to keep the just-opened row on screen.
                recyclerView_subgroups.getLayoutManager().scrollToPosition(posision);

                cur.close();

                // Set last, so an exception anywhere above leaves the row marked as not loaded.
                data_info.get(posision).setLoad(true);

            }else {

                context.startActivity(new Intent(context,paymentActivation.class));
            }
        }
        catch (SQLException error) {

            showalert("" + context.getString(R.string.title_execution1), "" + context.getString(R.string.Messages_execution1),error.getMessage() + " _1002");
        }
    }


    /**
     * Writes the checkbox state as show to the mess rows whose id_dasteh and zirid match this
     * subgroup. It then refreshes and opens the nested list, flags a reload and updates the advice
     * table.
     */
    void SelecteAllSubGroup(ViewHolder viewHolder ,  int postion , CheckBox ChSelectAll)
    {
        try {

            String show = "0";
            // Checked stores "1" and unchecked stores "0".
            if (ChSelectAll.isChecked()) {
                show = "1";
            }

            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            myDbHelper.chackdatacopydatabase();
            myDbHelper.opendatabase();


            String sql = "UPDATE mess SET show ='" + show + "' where id_dasteh = '" + data_info.get(postion).getId_g() + "' and zirid = '" + data_info.get(postion).getId() + "'";
            myDbHelper.exqutdatabase(sql);
            myDbHelper.close();

            // The list is hidden first so that ShowListMessages below takes its show branch.
            // GetListMessagesAudio has already set the load flag, so that call shows the fresh
            // adapter without querying again.
            viewHolder.LinerListAudioMessages.setVisibility(View.GONE);
            GetListMessagesAudio(viewHolder,postion);

            ShowListMessages(viewHolder,postion);

            RelaodService();

            AdaptrUpdateAdvice ad =new AdaptrUpdateAdvice(context);

            ad.update_table("UPDATE advice SET show = '1' where action = 'txt_m'","select id from advice  where action ='txt_m' and show ='0'");

        } catch (Exception ex) {
            showalert("" +
                            context.getString(R.string.title_execution1) ,
                    "" +
                            context.getString(R.string.Messages_execution1), ex.getMessage()+" _1003");
        }
    }

    /**
     * Opens the shared add/edit dialog to insert a text message into this subgroup. On confirm it
     * stores the text, the subgroup id, the checkbox value as selected and the group id; other
     * columns get their table defaults. It then reloads the nested list.
     */
    void AddNewMessageToSubGroups(final  ViewHolder viewHolder , final int  postion )
    {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            @SuppressLint("InflateParams") final View mView = layoutInflater.inflate (R.layout.dialog_addsubgroup, null);

            TextView DialogAddSubGroupTitle = mView.findViewById(R.id.DialogAddSubGroupTitle);

            final EditText DialogAddSubGroupTXTName = mView.findViewById(R.id.DialogAddSubGroupTXTName);

            TextView DialogAddSubGroupBTNInsert =mView.findViewById(R.id.DialogAddSubGroupBTNInsert);
            ImageView DialogAddSubGroupClose = mView.findViewById(R.id.DialogAddSubGroupClose);
            LinearLayout DialogAddSubGroupLinerSelected = mView.findViewById(R.id.DialogAddSubGroupLinerSelected);

            final CheckBox DialogAddSubGroupCheckboxSelected = mView.findViewById(R.id.DialogAddSubGroupCheckboxSelected);

            // The selection row is shown here, and its checkbox value is saved as the selected
            // column.
            DialogAddSubGroupLinerSelected.setVisibility(View.VISIBLE);
            DialogAddSubGroupTitle.setText("Add new message to : "+ data_info.get(postion).getSubgroupName());
            DialogAddSubGroupTXTName.setHint("Enter the text message ");

            alertDialogBuilder.setView(mView);

            // Listeners are attached after show(), which works because clicks are delivered later
            // on the main thread.
            final  AlertDialog dialog  =alertDialogBuilder.create();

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

                    // Only the exact empty string is rejected; text made only of spaces passes,
                    // since it is not trimmed here.
                    if (!DialogAddSubGroupTXTName.getText().toString().equals("")) {

                        String show = "0";
                        if (DialogAddSubGroupCheckboxSelected.isChecked()) {
                            show = "1";
                        }

                        DataBaseHelper myDbHelper = new DataBaseHelper(context);
                        myDbHelper.chackdatacopydatabase();
                        myDbHelper.opendatabase();
                        // single quotes are doubled so the text stays inside the SQL literal
                        String text = DialogAddSubGroupTXTName.getText().toString().replace("'", "''");
                        String sql = "INSERT INTO audiomessages ( name, id_s, selected, id_g) VALUES ('" + text + "', '" + data_info.get(postion).getId() + "', '" + show + "', '" + data_info.get(postion).getId_g() + "' )";
                        myDbHelper.exqutdatabase(sql);
                        // The field is cleared before the dialog closes, so no typed text carries
                        // over.
                        DialogAddSubGroupTXTName.setText("");

                        showalert("", "Your message has been saved correctly...", "");

                        dialog.cancel();

                        myDbHelper.close();

                        // Attaches a fresh adapter and sets the load flag even if the list is
                        // hidden, so the next open shows the new message without another query.
                        GetListMessagesAudio(viewHolder,postion);
                        RelaodService();


                        AdaptrUpdateAdvice ad =new AdaptrUpdateAdvice(context);

                        ad.update_table("UPDATE advice SET show = '1' where action = 'txt_ma'","select id from advice  where action ='txt_ma' and show ='0'");



                    } else {
                        showalert("", " The text of the message has not been entered", "");

                    }

                }
            });

            // The help icon opens a URL taken from string resources through ShareData.
            ImageView DialogAddSubGroupBTNHelp = mView.findViewById(R.id.DialogAddSubGroupBTNHelp11);

            DialogAddSubGroupBTNHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareData sh =new ShareData(context);
                    sh.OpenUrl(context.getString(R.string.urlWriteHelpText));


                }
            });

            // The delete icon only clears the text field and does not touch the database.
            ImageView DialogAddSubGroupBTNDelete = mView.findViewById(R.id.DialogAddSubGroupBTNDelete1);

            DialogAddSubGroupBTNDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogAddSubGroupTXTName.setText("");


                }
            });


        } catch (Exception ex) {
            showalert("" +
                            context.getString(R.string.title_execution1) ,
                    "" +
                            context.getString(R.string.Messages_execution1), ex.getMessage()+" _1004");
        }
    }

    /**
     * Reuses the add dialog layout to rename the subgroup, hiding the checkbox and its label while
     * keeping their container. The field is pre-filled with the current name. On confirm it
     * updates audiosubgroups by id and id_g, then writes the trimmed name into both the row view
     * and the model, so no rebind is needed.
     */
    void EditNameSubGroup (final  ViewHolder viewHolder , final int postion )
    {
        try {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") final View mView = layoutInflater.inflate (R.layout.dialog_addsubgroup, null);

        TextView DialogAddSubGroupTitle = mView.findViewById(R.id.DialogAddSubGroupTitle);
        final EditText DialogAddSubGroupTXTName = mView.findViewById(R.id.DialogAddSubGroupTXTName);
        TextView DialogAddSubGroupBTNInsert =mView.findViewById(R.id.DialogAddSubGroupBTNInsert);
        ImageView DialogAddSubGroupClose = mView.findViewById(R.id.DialogAddSubGroupClose);

        LinearLayout DialogAddSubGroupLinerSelected = mView.findViewById(R.id.DialogAddSubGroupLinerSelected);
        final CheckBox DialogAddSubGroupCheckboxSelected = mView.findViewById(R.id.DialogAddSubGroupCheckboxSelected);
        TextView DialogAddSubGroupTextviewSelected = mView.findViewById(R.id.DialogAddSubGroupTextviewSelected);

        DialogAddSubGroupCheckboxSelected.setVisibility(View.GONE);
        DialogAddSubGroupTextviewSelected.setVisibility(View.GONE);
        DialogAddSubGroupLinerSelected.setVisibility(View.VISIBLE);

        DialogAddSubGroupTitle.setText("Edit subgroup names : "+ data_info.get(postion).getSubgroupName());
        DialogAddSubGroupTXTName.setHint("Enter the name of the subgroup...");
        DialogAddSubGroupTXTName.setText(data_info.get(postion).subgroupName);

        alertDialogBuilder.setView(mView);

        final  AlertDialog dialog  =alertDialogBuilder.create();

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

                // The emptiness check uses the untrimmed text, so spaces-only input passes and is
                // stored as an empty name after trimming. For example, "  Talks " is stored and
                // shown as "Talks".
                if (!DialogAddSubGroupTXTName.getText().toString().equals("")) {

                    try {

                        DataBaseHelper myDbHelper = new DataBaseHelper(context);
                        myDbHelper.chackdatacopydatabase();
                        myDbHelper.opendatabase();
                        // single quotes are doubled so the name stays inside the SQL literal
                        String name = DialogAddSubGroupTXTName.getText().toString().trim().replace("'", "''");
                        String sql = "UPDATE audiosubgroups SET name ='" + name + "' where id = '" +  data_info.get(postion).getId() + "' and id_g = '" + data_info.get(postion).getId_g() + "'";
                        myDbHelper.exqutdatabase(sql);

                        showalert("", "Subgroup name editing was done", "");

                        dialog.cancel();
                        myDbHelper.close();
                        // Updating the model as well as the view keeps the new name when this row
                        // is rebound later.
                        viewHolder.NameSubGroup.setText(DialogAddSubGroupTXTName.getText().toString().trim());
                        data_info.get(postion).setSubgroupName(DialogAddSubGroupTXTName.getText().toString().trim());
                        DialogAddSubGroupTXTName.setText("");
                        RelaodService();

                    }
                    catch (SQLException error) {

                        // A database error here shows a plain notice with no error report.
                        showalert("", "An error occurred while running the app", "");
                    }
                } else
                    showalert("", "Subgroup name not entered", "");
            }
        });


        ImageView DialogAddSubGroupBTNHelp = mView.findViewById(R.id.DialogAddSubGroupBTNHelp11);

        DialogAddSubGroupBTNHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareData sh =new ShareData(context);
                sh.OpenUrl(context.getString(R.string.urlWriteHelpText));


            }
        });

        } catch (Exception ex) {
            showalert("" +
                            context.getString(R.string.title_execution1) ,
                    "" +
                            context.getString(R.string.Messages_execution1), ex.getMessage()+" _1005");
        }
    }

    /**
     * Offers two checkboxes: delete only the messages, or delete the messages and the subgroup
     * itself. Removing the subgroup drops it from the outer list, while deleting only the messages
     * reloads the now-emptied nested list.
     */
    void DeleteSubGroupAndSubMessages(final  ViewHolder viewHolder , final  int position )
    {

        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            @SuppressLint("InflateParams") final View mView = layoutInflater.inflate(R.layout.dialog_deletesubgroup, null);

            TextView DialogDeleteSubGroupTitle = mView.findViewById(R.id.DialogDeleteSubGroupTitle);
            TextView DialogDeleteSubGroupMessages = mView.findViewById(R.id.DialogDeleteSubGroupMessages);

            Button DialogDeleteSubGroupBTNAplay = mView.findViewById(R.id.DialogDeleteSubGroupBTNAplay);
            Button DialogDeleteSubGroupBTNCancel = mView.findViewById(R.id.DialogDeleteSubGroupBTNCancel);

            ImageView DialogDeleteSubGroupClose = mView.findViewById(R.id.DialogDeleteSubGroupClose);
            final CheckBox DialogDeleteSubGroupCheckboxOnlyMessages =mView.findViewById(R.id.DialogDeleteSubGroupCheckboxOnlyMessages);
            final CheckBox DialogDeleteSubGroupCheckboxMessagesAndSub = mView.findViewById(R.id.DialogDeleteSubGroupCheckboxMessagesAndSub);

            DialogDeleteSubGroupTitle.setText("Delete subgroups : " + data_info.get(position).getSubgroupName());

            alertDialogBuilder.setView(mView);

            final AlertDialog dialog = alertDialogBuilder.create();

            dialog.show();

            DialogDeleteSubGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });


            DialogDeleteSubGroupBTNCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });


            DialogDeleteSubGroupBTNAplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At least one box must be checked. The second box, with or without the first,
                    // removes the messages and the subgroup row. Only the first box checked removes
                    // just the messages.
                    if (DialogDeleteSubGroupCheckboxOnlyMessages.isChecked() || DialogDeleteSubGroupCheckboxMessagesAndSub.isChecked()) {
                        try {


                            DataBaseHelper myDbHelper = new DataBaseHelper(context);
                            myDbHelper.chackdatacopydatabase();
                            myDbHelper.opendatabase();

                            String sql;
                            if (DialogDeleteSubGroupCheckboxMessagesAndSub.isChecked()) {

                                sql = "delete from audiomessages where id_s ='" + data_info.get(position).getId() + "' and id_g = '" + data_info.get(position).getId_g() + "'";
                                myDbHelper.exqutdatabase(sql);
                                // The subgroup row is matched by id alone, while its messages
                                // above were matched by both subgroup and group id.
                                sql = "delete from audiosubgroups where id ='" + data_info.get(position).getId() + "'";
                                myDbHelper.exqutdatabase(sql);
                                // Removal uses the holder's current adapter position rather than
                                // the captured one.
                                removeItem(viewHolder);
                                showalert("", "The subgroup and the messages in it were deleted correctly", "");

                            }
                            // This branch runs only when the first box is checked without the
                            // second, so the two branches never both run.
                            if (DialogDeleteSubGroupCheckboxOnlyMessages.isChecked() && !DialogDeleteSubGroupCheckboxMessagesAndSub.isChecked()) {
                                sql = "delete from audiomessages where id_s ='" + data_info.get(position).getId() + "' and id_g = '" + data_info.get(position).getId_g() + "'";
                                myDbHelper.exqutdatabase(sql);
                                showalert("", "Messages in subgroups " + data_info.get(position).getSubgroupName() + " Were deleted...", "");
                                // The reload attaches an adapter with no rows, since every message
                                // of this subgroup was just deleted.
                                GetListMessagesAudio(viewHolder,position);
                            }

                            myDbHelper.close();
                            dialog.cancel();

                            // Reached only when the database steps succeed. A SQLException skips
                            // it, leaves the dialog open and shows nothing.
                            RelaodService();

                        } catch (SQLException error) {

                        }

                    } else {
                        showalert("", "Specify the subtype delete type", "");
                    }
                }
            });

        } catch (Exception ex) {
            showalert("" +
                            context.getString(R.string.title_execution1),
                    "" +
                            context.getString(R.string.Messages_execution1), ex.getMessage()+" _1007");
        }

    }

    /**
     * Removes the row at the holder's current adapter position from both the list and the adapter.
     * If the holder has no position (RecyclerView.NO_POSITION, -1), remove throws and the catch
     * shows an alert.
     */
    private void removeItem(final ViewHolder viewHolder) {

        try {

            final int position = viewHolder.getAdapterPosition();

            data_info.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows that moved up, so their click listeners capture their new indexes.
            // For example, removing index 2 from five rows moves old rows 3 and 4 to indexes 2 and
            // 3.
            notifyItemRangeChanged(position,data_info.size());

        } catch (Exception ex) {
            showalert("" +
                            context.getString(R.string.title_execution1) ,
                    "" +
                            context.getString(R.string.Messages_execution1), ex.getMessage()+" _1008");
        }
    }

    /**
     * Sets the reload flag to 1 only when StateShowingMessage.getState() is 1; otherwise it does
     * nothing.
     */
    void RelaodService()
    {
        if (StateShowingMessage.getState()==1){
            StateShowingMessage.setReloadService(1);

        }
    }

    /**
     * An inner class, not static, because its constructor uses the adapter's context and dpToPx.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView NameSubGroup;
        private LinearLayout LinerListAudioMessages;
        private RecyclerView recyclerViewAudioMessages;
        private ImageButton BTNDelete;
        private ImageButton BTNAdd;
        private ImageButton BTNEdit;
        private ImageView scrollUp;



        public ViewHolder(View v) {
            super(v);

            NameSubGroup = (TextView) v.findViewById(R.id.RowSubGroupAudioNameSubGroup);
            LinerListAudioMessages = (LinearLayout) v.findViewById(R.id.RowSubGroupAudioLinerMessage);
            recyclerViewAudioMessages = itemView.findViewById(R.id.RowSubGroupAudioRecyclerViewMessage);
            BTNDelete =(ImageButton)v.findViewById(R.id.RowSubGroupAudioBTNDeleteSub);
            BTNAdd=(ImageButton)v.findViewById(R.id.RowSubGroupAudioBTNAddMessage);
            BTNEdit =(ImageButton)v.findViewById(R.id.RowSubGroupAudioBTNEditeSub);
            scrollUp =v.findViewById(R.id.RowSubGroupAudioScroolUp);

            // The nested list is set up once per holder. Setting up the single-column grid and the
            // 4 dp spacing here, not in onBindViewHolder, keeps decorations from stacking when
            // holders are reused.
            recyclerViewAudioMessages.setHasFixedSize(true);
            GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            SampleRecycler recycler = new SampleRecycler();
            recyclerViewAudioMessages.setLayoutManager(new GridLayoutManager(context,1));
            // Gives the nested list an adapter until GetListMessagesAudio replaces it on the first
            // open.
            recyclerViewAudioMessages.setAdapter(recycler);
            // With nested scrolling off, drags inside the message list scroll the outer subgroup
            // list instead.
            recyclerViewAudioMessages.setNestedScrollingEnabled(false);
            recyclerViewAudioMessages.setClipToPadding(false);
            recyclerViewAudioMessages.addItemDecoration(decoration);


        }


    }

}
