/*
 * Lists text messages in a RecyclerView. Each row shows the message text and a checkbox that
 * stores whether the message is shown. Tapping the text opens a dialog with the message's group
 * and subgroup names, where the message can be edited, deleted, shared or passed to makePicture.
 * Each change is first written to the local database through DataBaseHelper, and then the
 * in-memory list and the row are updated to match. The adapter keeps the caller's ArrayList
 * itself, so edits and removals here change that list too. Changes that affect shown messages call
 * RelaodService, and every failure is reported through showalert with a numeric suffix naming the
 * failing spot.
 */
package com.zaldanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DataAdapter_TextMessages extends RecyclerView.Adapter<DataAdapter_TextMessages.ViewHolder> {


    /**
     * Used to build dialogs, database helpers and intents, and to resolve colors and strings, so
     * it must stay valid while rows are bound.
     */
    public Context context;
    /**
     * The same list object the caller passed in; rows are edited in place and removed from it by
     * removeItem.
     */
    private ArrayList<row_TextMessage> data_info;





    /**
     * Looks up the row's three views once when the holder is created, so binding only sets values
     * on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView NameMessage;
        private CheckBox ChSelectAll;
        private View splitLine;

        public ViewHolder(final View itemView) {

            super(itemView);
            NameMessage =itemView.findViewById(R.id.RowTextMessagesName);
            splitLine=itemView.findViewById(R.id.RowTextMessagesSplitLine);
            ChSelectAll =itemView.findViewById(R.id.RowTextMessagesCHSelected);
        }
    }



    public DataAdapter_TextMessages(Context context, ArrayList<row_TextMessage> dataList)
    {
        this.data_info = dataList;
        this.context = context;
    }


    @Override
    public DataAdapter_TextMessages.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view =  layoutInflater.inflate(R.layout.row_textmessages, parent, false);

        return new DataAdapter_TextMessages.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final DataAdapter_TextMessages.ViewHolder holder, final int position)
    {
        try {

            // The text color is set on every bind, so a recycled row always starts from the block
            // text color.
            holder.NameMessage.setTextColor(ContextCompat.getColor(context, R.color.blockText));
            // A row whose getPosition is -1 is drawn with smaller text and without its divider
            // line.
            if (data_info.get(position).getPosition() ==-1)
            {
                holder.NameMessage.setTextSize(14);
                holder.splitLine.setVisibility(View.GONE);
            }
            // Concatenating with "" makes the argument a String whatever getMessage returns.
            holder.NameMessage.setText(data_info.get(position).getMessage()+"");

            // show holds "1" for checked and "0" for unchecked; any other value leaves the
            // recycled checkbox in its previous state.
            if (data_info.get(position).getShow().equals("1"))
                holder.ChSelectAll.setChecked(true);
            else  if (data_info.get(position).getShow().equals("0"))
                holder.ChSelectAll.setChecked(false);


            holder.NameMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position captured at bind time is what the dialog uses to index
                    // data_info for all its actions.
                    ShowMoreMessages(holder,position);
                }
            });



            holder.ChSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // By the time onClick runs the checkbox has already toggled itself, so
                    // SelecteForShowMessages reads the new state.
                    SelecteForShowMessages(holder.ChSelectAll,position,holder);
                }
            });


        }
        catch (Exception er)
        {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage() +" _1001");
        }
    }

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    // Shows a dialog and, when a report text is given, sends it as an error report
    void showalert(String title, String message,String report) {
        try {
            customShowalert alert = new customShowalert(context,title, message,"");
            alert.show_dialog();
            if (report != "")
            {
                ReportError report_error = new ReportError(context);
                report_error.sendError(report);

            }
        }catch (Exception erre){}
    }


    /**
     * Maps the checkbox to "1" or "0" and stores it in the show column of the mess row with this
     * message's id. It mirrors the value into the list and the checkbox, flags a reload, and
     * finally updates the 'txt_m' advice. For example, unticking the row for id 7 runs UPDATE mess
     * SET show ='0' where id = '7'.
     */
    void SelecteForShowMessages(final CheckBox Check,final int postion, final DataAdapter_TextMessages.ViewHolder holder)
    {
        try {
            String state ="";
            if (Check.isChecked())
            {
                state ="1";
            }
            else
            {
                state ="0";
            }

            DataBaseHelper myDbHelper = new DataBaseHelper(context);
            // Every database access in this adapter calls chackdatacopydatabase before
            // opendatabase and closes the helper afterwards.
            myDbHelper.chackdatacopydatabase();


            myDbHelper.opendatabase();

            myDbHelper.exqutdatabase("UPDATE mess SET show ='" + state + "' where id = '" + data_info.get(postion).getIdMessage() + "'");
            myDbHelper.close();

            // The list entry is updated only after the write, so a later rebind shows the value
            // that was stored.
            data_info.get(postion).setShow(state);

            if (state.equals("1"))
                holder.ChSelectAll.setChecked(true);
            else
                holder.ChSelectAll.setChecked(false);

            RelaodService();

            AdaptrUpdateAdvice AdaptrUpdateAdvice = new AdaptrUpdateAdvice(context);
            // The first argument sets every 'txt_m' advice to shown; the second selects those
            // still at '0'.
            AdaptrUpdateAdvice.update_table("UPDATE advice SET show = '1' where action = 'txt_m'","select id from advice  where action ='txt_m' and show ='0'");

        } catch (Exception e) {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1002");

        }
    }

    /**
     * Builds and shows a dialog for one message, prefilled with its text and the names of its
     * group and subgroup, and wires its close, edit, delete, share and make-picture controls.
     */
    void  ShowMoreMessages(final DataAdapter_TextMessages.ViewHolder holder,final int postion)
    {
        try {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = layoutInflaterAndroid.inflate(R.layout.dialog_moremessages, null);


            TextView Group = mView.findViewById(R.id.DialogMoreMessagesGroupName);
            TextView SubGroup = mView.findViewById(R.id.DialogMoreMessagesSubGroupName);
            ImageView cancell = mView.findViewById(R.id.DialogMoreMessagesclose);
            ImageButton BtnShare= mView.findViewById(R.id.DialogMoreMessagesShare);
            final EditText message = mView.findViewById(R.id.DialogMoreMessagesTXTMessageEdit);

          TextView MakeImages=mView.findViewById(R.id.DialogMoreMessagesSubGroupMakeImages);
            ImageView BTNEdit = mView.findViewById(R.id.DialogMoreMessagesBTNAplayEdit23);
            ImageView BTNDelete = mView.findViewById(R.id.DialogMoreMessagesBTNAplayDelete21);
            ScrollView scroll=mView.findViewById(R.id.DialogMoreMessagesScrollview);

               message.setText(data_info.get(postion).getMessage());
            // Each name comes from its own database query and is empty when no row matches.
            Group.setText("Group name : "+GetGroupNameMessages(data_info.get(postion).getIdGroup()));
            SubGroup.setText(" Subgroup name : "+GetSubGroupNameMessages(data_info.get(postion).getIdSubGroup()));

            mBuilder.setView(mView);
            // The dialog is kept in a final variable so the button listeners below can close it.
            final AlertDialog dialog = mBuilder.create();
            dialog.show();

            cancell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            BTNEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty editor is refused with a notice and nothing is written.
                    if (!message.getText().toString().equals("")) {


                        DataBaseHelper myDbHelper = new DataBaseHelper(context);
                        myDbHelper.chackdatacopydatabase();


                        myDbHelper.opendatabase();

                        // Single quotes are doubled so the text stays a valid SQL string literal
                        myDbHelper.exqutdatabase("UPDATE mess SET matn ='" + message.getText().toString().trim().replace("'", "''") + "' where id = '" + data_info.get(postion).getIdMessage() + "'");



                        // The list and the row get the trimmed text without doubled quotes; the
                        // stored literal reads back as that same text, e.g. it's is written as
                        // 'it''s'.
                        data_info.get(postion).setMessage(message.getText().toString().trim());
                        holder.NameMessage.setText(message.getText().toString().trim());
                        showalert("","The desired message has been edited...",
                                "");
                        myDbHelper.close();
                        message.setText("");

                        // The reload is flagged after the helper is closed, so a reloading service
                        // reads the edited row.
                        RelaodService();
                        dialog.cancel();
                    } else {

                        showalert("","Subgroup name not entered...",
                                "");

                    }

                }
            });




            BTNDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message id is shown in a dialog before the row is deleted.
                    showalert("",data_info.get(postion).getIdMessage()+"", "");

                    DataBaseHelper myDbHelper = new DataBaseHelper(context);
                    myDbHelper.chackdatacopydatabase();


                    myDbHelper.opendatabase();

                        myDbHelper.exqutdatabase("delete from mess where id ='" +data_info.get(postion).getIdMessage() + "'");
                    myDbHelper.close();
                    RelaodService();

                    // removeItem uses the holder's current adapter position rather than the
                    // captured one, which can be stale after earlier removals.
                    removeItem(holder);
                    showalert("Done...",
                            "The message was deleted correctly ",
                            "");
                    dialog.cancel();

                }
            });

            BtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ShareData share = new ShareData(context);
                    String homePageUrl = context.getString(R.string.urlHomePageWeb);
                    // The shared text is the message, a newline, and then the home page address
                    // from the string resources.
                    String showMmessages=data_info.get(postion).getMessage()+"\n";

                    share.ShareLinkApp(showMmessages+homePageUrl);
                }
            });

            MakeImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i =new Intent(context,makePicture.class);
                    Bundle b = new Bundle();

                        // makePicture receives the message text under the key "text".
                        b.putString("text",data_info.get(postion).getMessage());
                        i.putExtras(b);


                    context.startActivity(i);

                }
            });


        } catch (Exception e) {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),e.getMessage() +" _1005");
        }
    }

    /**
     * Returns the matn column of the dasteh row whose id equals index, closing the cursor and the
     * helper before it returns. It returns "" when no row matches, or after showing error _1006 if
     * the query fails.
     */
    String GetGroupNameMessages(String index)
    {
        try {
            DataBaseHelper myDbHelper;
            myDbHelper = new DataBaseHelper(context);

            myDbHelper.chackdatacopydatabase();


            myDbHelper.opendatabase();

            Cursor cursor;
            cursor = myDbHelper.queraydata("SELECT matn FROM dasteh where id = '" + index + "'");

            // The loop returns on its first row, so it acts as an if and any further matching rows
            // are ignored.
            while (cursor.moveToNext()) {
               String group= cursor.getString(0);
                cursor.close();
                myDbHelper.close();
                                return group;
            }

            myDbHelper.close();
            cursor.close();
        }catch (Exception er) {
        showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage() +" _1006");
        }
        return "";
    }


    /**
     * Same pattern as GetGroupNameMessages, reading the maten column of zirdasteh and reporting
     * _1007 on failure.
     */
    String GetSubGroupNameMessages(String index)
    {
        try {
            DataBaseHelper myDbHelper;
            myDbHelper = new DataBaseHelper(context);

            myDbHelper.chackdatacopydatabase();


            myDbHelper.opendatabase();

            Cursor cursor;
            cursor = myDbHelper.queraydata("SELECT maten FROM zirdasteh where id = '" + index + "'");

            while (cursor.moveToNext()) {
               String Subgroup= cursor.getString(0);
                cursor.close();
                myDbHelper.close();
                                return Subgroup;
            }

            myDbHelper.close();
            cursor.close();
        }catch (Exception er) {
        showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage() +" _1007");
        }
        return "";
    }


    /**
     * Drops the holder's item from the list, then tells RecyclerView which slot vanished and which
     * slots follow it.
     */
    private void removeItem(final DataAdapter_TextMessages.ViewHolder holder) {
        try {

            int currentPosition = holder.getAdapterPosition();
            data_info.remove(currentPosition);

            notifyItemRemoved(currentPosition);
            // The range change makes the later rows rebind, so their click listeners capture their
            // new positions; e.g. removing index 2 of 5 leaves 4 items and calls
            // notifyItemRangeChanged(2, 4).
            notifyItemRangeChanged(currentPosition, data_info.size());

        }
        catch (Exception er)
        {
            showalert(context.getString(R.string.title_execution1),context.getString(R.string.Messages_execution1),er.getMessage() +" _1008");
        }


    }


    // Asks a running message service to reload its messages
    void RelaodService()

    {

        // While the state is 0 nothing is flagged.
        if (StateShowingMessage.getState() ==1)
            StateShowingMessage.setReloadService(1);

    }
}
