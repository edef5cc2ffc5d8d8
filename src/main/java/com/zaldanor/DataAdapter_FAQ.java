/*
 * Shows a list of FAQ questions with their answers as collapsible rows, and marks answered, unread
 * questions as read the first time they are bound. Rows with flag "0" are drawn highlighted and
 * expanded, while all other rows start collapsed. Each bind calls updateFlag, which picks a path
 * from the device's top activity name. On the follow-up screen it clears matching local
 * notifications and posts the read state to the server through Volley. On the question screen it
 * writes flag '1' to the local SQLite table instead.
 */
package com.zaldanor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataAdapter_FAQ extends  RecyclerView.Adapter<DataAdapter_FAQ.ViewHolder>{

    /**
     * The list passed in is kept by reference, so updateFlag's setFlag calls change the caller's
     * row objects directly.
     */
    private ArrayList<row_FAQ> data_info ;
    public Context context;
    boolean update_fg= true;
    public DataAdapter_FAQ(Context context, ArrayList<row_FAQ> dat){
        this.data_info = dat ;
        this.context=context;
    }

    @Override
    public DataAdapter_FAQ.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help,parent,false);
        return new DataAdapter_FAQ.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataAdapter_FAQ.ViewHolder holder, final int position) {
        // Any exception while binding is caught and dropped, so a failing row keeps whatever was
        // set before the failure.
        try {

            // An answer equal to "" shows the placeholder text instead of a blank body.
            if (data_info.get(position).getJavab().equals("")) {
                holder.text.setText("waiting for an answer...");

            } else {
                holder.text.setText(data_info.get(position).getJavab());
            }
            holder.title.setText(data_info.get(position).getSoal());

            // The title and the scroll image both toggle the same answer container, so either one
            // opens or closes it.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.linearMain.getVisibility() == View.VISIBLE) {
                        holder.linearMain.setVisibility(View.GONE);

                    } else {
                        holder.linearMain.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The style is picked from the flag before updateFlag runs, so a row bound with "0"
            // appears highlighted and expanded on this bind. After updateFlag sets it to "1", the
            // next bind collapses it.
            if (data_info.get(position).getFlag().equals("0")) {
                holder.title.setTextColor(context.getResources().getColor(R.color.abi));
                holder.linearMain.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.blockText));
                holder.linearMain.setVisibility(View.GONE);
            }

            holder.imgScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.linearMain.getVisibility() == View.VISIBLE) {
                        holder.linearMain.setVisibility(View.GONE);

                    } else {
                        holder.linearMain.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Binding happens whenever a row scrolls into view, so just showing a question is
            // enough to mark it read.
            updateFlag(position);
        } catch (Exception e) {

        }

    }

    // Marks an answered, unread question as read, on the server or in the local database depending on the top activity
    void updateFlag(final int position) {
        try {
            final MyDeviceInfo myDeviceInfo = new MyDeviceInfo(context);
            Log.e("toop", myDeviceInfo.getTopActivity());
            // All three conditions must hold: flag "0", the follow-up activity on top, and a
            // non-empty answer.
            if (data_info.get(position).getFlag().equals("0") && myDeviceInfo.getTopActivity().equals("com.zaldanor.follwUp") && !data_info.get(position).getJavab().equals("")) {
                // The local notification is removed before the server post is queued.
                deleteLocalNotification();
                Log.e("iddd", data_info.get(position).getId());
                // The flag changes in memory before the request is sent, so a later bind of the
                // same row skips this branch even if the post fails.
                data_info.get(position).setFlag("1");
                String urlUpdate = context.getString(R.string.urlCTDB) + "updateFlagFAQ.php/";

                StringRequest postRequest = new StringRequest(Request.Method.POST, urlUpdate,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }

                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The server gets the device's unique ID as userId and the question's id,
                        // and that id is read again when Volley builds the request body.
                        params.put("userId", myDeviceInfo.getDeviceUniqueID());
                        params.put("id", data_info.get(position).getId());

                        return params;
                    }

                };
                int socketTimeout = 15000;
                // Volley gets a 15 s timeout and -1 retries, so a failed post is never resent and
                // the flag change is not retried.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 1.0f);
                postRequest.setRetryPolicy(policy);
                // The request goes on the shared queue from the VolleyRequestQueue singleton. Its
                // response is ignored, and errors are only printed.
                VolleyRequestQueue.getInstance().getRequestQueue(context).add(postRequest);
                if (data_info.get(position).getFlag().equals("0")  && myDeviceInfo.getTopActivity().equals("com.zaldanor.QuestionActivity")  && !data_info.get(position).getJavab().equals("")) {
                    data_info.get(position).setFlag("1");
                    DataBaseHelper helper;
                    helper = new DataBaseHelper(context);
                    helper.chackdatacopydatabase();
                    helper.opendatabase();
                    helper.exqutdatabase("UPDATE question SET flag ='1' where id='"+String.valueOf(data_info.get(position).getId()).replace("'", "''")+"'");
                    helper.close();
                }

            } else if (data_info.get(position).getFlag().equals("0")  && myDeviceInfo.getTopActivity().equals("com.zaldanor.QuestionActivity")  && !data_info.get(position).getJavab().equals("")) {
                data_info.get(position).setFlag("1");
                DataBaseHelper helper;
                helper = new DataBaseHelper(context);
                helper.chackdatacopydatabase();
                helper.opendatabase();
                // Single quotes in the id are doubled so the value stays inside its quoted SQL
                // literal.
                helper.exqutdatabase("UPDATE question SET flag ='1' where id='"+String.valueOf(data_info.get(position).getId()).replace("'", "''")+"'");

                helper.close();
            }

        } catch (Exception e) {
            // Any failure in this method is sent on through ReportError with the exception
            // message.
            ReportError reportError = new ReportError(context);
            reportError.sendError(e.getMessage());
        }
    }

/**
 * Deletes every notification row with this exact title, not just one tied to the current question.
 */
void deleteLocalNotification(){
    try {
        DataBaseHelper helper;
        helper = new DataBaseHelper(context);
        helper.chackdatacopydatabase();
        helper.opendatabase();
        helper.exqutdatabase("DELETE FROM `notification` WHERE title = 'Your request has been answered'");
        helper.close();
    }catch (Exception e){
        ReportError reportError = new ReportError(context);
        reportError.sendError(e.getMessage());
    }
}


    @Override
    public int getItemCount() {
        // The count is read from the live list, so the caller must notify the adapter after
        // changing that list.
        return data_info.size();
    }

    /**
     * Holds the title, the answer text, the collapsible container and the toggle image found in
     * the row_help layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title,text;
        LinearLayout linearMain;
        ImageView imgScroll;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_help_title);
            text = (TextView) itemView.findViewById(R.id.row_help_comment);
            linearMain = (LinearLayout) itemView.findViewById(R.id.RowHelpLinearMain);
            imgScroll = (ImageView) itemView.findViewById(R.id.RowHelpTextScroolUp);
        }
    }

}
