/*
 * Binds each row_help entry to a row that shows the entry's title and text, with the text panel
 * collapsed on every bind. Tapping the title or the scroll image toggles the panel between visible
 * and gone, and both listeners run the same toggle. Bind failures are shown and reported through
 * showalert with suffix _1001.
 */
package com.zaldanor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DataAdapter_help extends RecyclerView.Adapter<DataAdapter_help.ViewHolder> {
    /**
     * The caller's list is kept by reference, so the row count follows whatever that list holds.
     */
    private ArrayList<row_help> data_info;
    public Context context;

    public DataAdapter_help(Context context, ArrayList<row_help> data_info_) {
        this.data_info = data_info_;
        this.context = context;
    }

    @Override
    public DataAdapter_help.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_help,parent,false);
        return new DataAdapter_help.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            // Each bind collapses the panel, so a recycled holder does not keep the previous
            // entry's open state. The entry stores no open flag, so a row scrolled away and back
            // returns closed.
            holder.linearMain.setVisibility(View.GONE);

            holder.text.setText(data_info.get(position).getText());

            holder.title.setText(data_info.get(position).getTitle());

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle reads the panel's current visibility, so each tap flips whatever
                    // state the row is in.
                    if(holder.linearMain.getVisibility()==View.VISIBLE)
                        holder.linearMain.setVisibility(View.GONE);
                    else
                        holder.linearMain.setVisibility(View.VISIBLE);
                }
            });

            holder.imgScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.linearMain.getVisibility()==View.VISIBLE)
                        holder.linearMain.setVisibility(View.GONE);
                    else
                        holder.linearMain.setVisibility(View.VISIBLE);
                }
            });


        } catch (Exception e) {
            // A failure part way through binding leaves the row partly filled.
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1001");
        }
    }

    // show massage
   void showalert(String title,String comment,String error){
        // Only a non-empty error string is sent to ReportError, and any exception raised while
        // alerting is swallowed.
        try{
            customShowalert customShowalert=new customShowalert(context,title,comment,"");
            customShowalert.show_dialog();
            if(!error.equals(""))
                new ReportError(context).sendError(error);
        }catch(Exception e){}
    }

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView text;
        LinearLayout linearMain;
        ImageView imgScroll;

        public ViewHolder(View view) {
            super(view);
            title=view.findViewById(R.id.row_help_title);
            text=view.findViewById(R.id.row_help_comment);
            linearMain=view.findViewById(R.id.RowHelpLinearMain);
            imgScroll=view.findViewById(R.id.RowHelpTextScroolUp);
        }
    }
}
