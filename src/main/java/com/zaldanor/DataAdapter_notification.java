/*
 * Binds each row_notification to a title and a text view, and colors the title by the row's flag.
 * A tap on an unread row first writes flag '1' for its id into the notification table, then
 * updates the row object and redraws that item. After that, every tap opens a non-blank url
 * through ShareData. Failures show the generic dialog and are reported, tagged _1001 while binding
 * and _1002 on a tap.
 */
package com.zaldanor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists notifications; unread ones (flag 0) have a highlighted title. A tap marks the row read
 * and opens its url when it has one.
 */
public class DataAdapter_notification extends RecyclerView.Adapter<DataAdapter_notification.ViewHolder> {
    /**
     * The list is held by reference, not copied, so the caller must call a notify method after
     * changing it.
     */
    private ArrayList<row_notification> data_info;
    public Context context;

    public DataAdapter_notification(Context context, ArrayList<row_notification> data_info) {
        this.data_info = data_info;
        this.context = context;
    }

    @Override
    public DataAdapter_notification.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new DataAdapter_notification.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final row_notification row = data_info.get(position);
            holder.title.setText(row.getTitle());
            holder.text.setText(row.getText());
            // Flag 0 gives the color abi; every other flag value gives blockText.
            holder.title.setTextColor(context.getResources().getColor(row.getFlag() == 0 ? R.color.abi : R.color.blockText));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only an unread row touches the database, so later taps on the same row
                        // just open its url.
                        if (row.getFlag() == 0) {
                            DataBaseHelper helper = new DataBaseHelper(context);
                            helper.chackdatacopydatabase();
                            helper.opendatabase();
                            helper.database.execSQL("UPDATE notification SET flag='1' WHERE id=?", new Object[]{row.getId()});
                            helper.close();
                            // The row object is updated too, so the rebind that follows picks the
                            // read color. getAdapterPosition is used because the row may have
                            // moved since this listener captured the holder.
                            row.setFlag(1);
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                        if (row.getUrl() != null && !row.getUrl().trim().equals(""))
                            new ShareData(context).OpenUrl(row.getUrl());
                    } catch (Exception e) {
                        showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1002");
                    }
                }
            });
        } catch (Exception e) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), e.getMessage() + " _1001");
        }
    }

    /**
     * Shows the dialog, then reports the error. Any exception here is swallowed, so the error path
     * itself never throws.
     */
    void showalert(String title, String comment, String error) {
        try {
            new customShowalert(context, title, comment, "").show_dialog();
            new ReportError(context).sendError(error);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return data_info.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, text;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_notification_title);
            text = view.findViewById(R.id.row_notification_text);
        }
    }
}
