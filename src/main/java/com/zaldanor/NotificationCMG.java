/*
 * Keeps the unread-notification badge current and stores incoming notifications without needing an
 * activity screen. getCountNotification1 counts rows with flag '0' in the local notification
 * table, writes the number into the navigation bar badge, and hides the badge at zero.
 * insertIntoLocalDB adds a row only when no stored row has the same title and text. Failures show
 * a dialog through showalert.
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class NotificationCMG
{
    Context context;
    public NotificationCMG(final Context ctx)
    {
        context  = ctx;
    }


    /**
     * The badge TextView is the one on the screen when the context is an Activity (every screen
     * draws the navigationbar); otherwise it belongs to a navigationbar layout inflated here.
     */
    void getCountNotification1()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : inflater.inflate(R.layout.navigationbar , null);
        final TextView txtIndex = view.findViewById(R.id.NaviTXTIndexNotification);
        try
        {
            DataBaseHelper your_dbHelper = new DataBaseHelper(context);
            your_dbHelper.chackdatacopydatabase();
            your_dbHelper.opendatabase();
            Cursor local_data = your_dbHelper.queraydata("select * from notification where flag ='0'");
            // Only the count is used, so any columns work; for example, 2 unread rows show "2" and
            // make the badge visible.
            int NotificatinCount = local_data.getCount();
            your_dbHelper.close();
            txtIndex.setText("" + NotificatinCount);
            if(NotificatinCount ==0)
                txtIndex.setVisibility(View.GONE);
            else
                txtIndex.setVisibility(View.VISIBLE);
            local_data.close();

        }
        catch (Exception Exc)
        {
            // On any failure the badge is hidden rather than left showing a stale count.
            txtIndex.setVisibility(View.GONE);
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),"");
        }
    }
    void showalert(String title, String text ,String myerror)
    {
        try
        {
            customShowalert mydialog = new customShowalert(context,title, text, "");
            mydialog.show_dialog();
            // This compares references. Both calls in this class pass the literal "", and equal
            // literals are the same interned object, so no report is sent from here.
            if(myerror!="")
            {
                ReportError Report = new ReportError(context);
                Report.sendError(myerror);
            }
        }
        catch (Exception e)
        {
        }
    }
    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Same title-plus-text duplicate rule as the activity's version; on failure it only shows a
     * dialog, since this class owns no views.
     */
    void insertIntoLocalDB(String title ,String text,String flag ,String status,String url)
    {
        try
        {
            DataBaseHelper your_dbHelper = new DataBaseHelper(context);
            your_dbHelper.chackdatacopydatabase();
            your_dbHelper.opendatabase();
            Cursor local_data = your_dbHelper.queraydata("select * from notification where title ='" + escapeSql(title) + "' and text = '" + escapeSql(text) + "'");
            if(local_data.getCount() ==0)
            {
                String sql = "INSERT INTO notification ( title, text, flag,status, url) VALUES ('" + escapeSql(title) + "', '"
                        + escapeSql(text) + "', '" + escapeSql(flag) + "','" + escapeSql(status) + "','" + escapeSql(url) + "')";
                your_dbHelper.chackdatacopydatabase();
                your_dbHelper.opendatabase();
                your_dbHelper.exqutdatabase(sql);
            }
            your_dbHelper.close();
            local_data.close();
        }
        catch (Exception ex)
        {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1),"");
        }
    }
}
