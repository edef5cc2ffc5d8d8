/*
 * Lists the questions stored in the local question table and offers links to the website and help
 * pages. onCreate first registers an install through infoMyDB when the device has no unique ID,
 * then init builds the single-column list and the link handlers, getListQuestion fills the list
 * from the database, and setMenuNavigation wires the back button. Each failure shows a dialog and
 * reports the exception message with a suffix marking where it happened: _1001 in init, _1002 in
 * onCreate, _1003 in the query, _1004 in navigation.
 */
package com.zaldanor;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class QuestionActivity extends AppCompatActivity
{
    RecyclerView recyclerViewFAQ;
    TextView txtWebsite ;
    TextView txtHelp ;
    ShareData shareData ;
    Context context ;
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.question_layout);
            // Assigned before init because init uses context for the layout manager, ShareData and
            // the URL lookups.
            context = this;
            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(this);
            // A null or empty ID sends "install2" to infoMyDB.inserDataServerDB before anything
            // else is set up.
            if(myDeviceInfo.getDeviceUniqueID() ==null ||  myDeviceInfo.getDeviceUniqueID().equals(""))
            {
                infoMyDB MYDB = new infoMyDB(this);
                MYDB.inserDataServerDB("install2");
            }
            // init must run first, since getListQuestion sets its adapter on recyclerViewFAQ.
            init();
            getListQuestion();
            setMenuNavigation();
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),e.getMessage()+" _1002");
        }
    }
    void init()
    {
        try
        {
            recyclerViewFAQ = findViewById(R.id.FragmentFAQRecyclerView);
            recyclerViewFAQ.setHasFixedSize(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerViewFAQ.setLayoutManager(mLayoutManager);
            // Placeholder adapter until getListQuestion attaches DataAdapter_FAQ.
            SampleRecycler SRecycler = new SampleRecycler();
            recyclerViewFAQ.setAdapter(SRecycler);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            recyclerViewFAQ.addItemDecoration(itemDecoration);

            txtWebsite = findViewById(R.id.FragmentFAQWebsite);
            txtHelp = findViewById(R.id.FragmentFAQHelp);
            shareData = new ShareData(context);
            txtWebsite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String myUrl = context.getString(R.string.urlHomePageWeb);
                    shareData.OpenUrl(myUrl);
                }
            });
            txtHelp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String myUrl = context.getString(R.string.urlHelp);
                    shareData.OpenUrl(myUrl);
                }
            });
        }
        catch (Exception e)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),e.getMessage()+" _1001");
        }
    }
    private int dpToPx(int dp)
    {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Columns 0 to 3 map by position to setId, setSoal, setJavab and setFlag. With no ORDER BY,
     * rows appear in whatever order SQLite returns them.
     */
    public void getListQuestion()
    {
        try
        {
            DataBaseHelper your_dbHelper = new DataBaseHelper(context);
            ArrayList<row_FAQ> data = new ArrayList<>();
            your_dbHelper.chackdatacopydatabase();
            your_dbHelper.opendatabase();
            Cursor local_data = your_dbHelper.queraydata("select * from question ");
            while (local_data.moveToNext())
            {
                row_FAQ row1 =new row_FAQ();
                row1.setId(local_data.getString(0));
                row1.setSoal(local_data.getString(1));
                row1.setJavab(local_data.getString(2));
                row1.setFlag(local_data.getString(3));
                data.add(row1);
            }
            your_dbHelper.close();
            local_data.close();
            DataAdapter_FAQ adapter = new DataAdapter_FAQ(context, data);
            recyclerViewFAQ.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (SQLException e)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),e.getMessage()+" _1003");
        }
    }
    void showalert(String title, String text ,String myerror)
    {
        try
        {
            customShowalert mydialog = new customShowalert(this,title, text, "");
            mydialog.show_dialog();
            // A reference comparison. Every caller here builds myerror by concatenation, which
            // creates a new String object never identical to the literal "", so each error is also
            // sent to ReportError.
            if(myerror!="")
            {
                ReportError Report = new ReportError(this);
                Report.sendError(myerror);
            }
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Unlike the notification screen, back simply finishes without setting a result.
     */
    void setMenuNavigation()
    {
        try
        {
            // find the button start
            ImageButton BTNBack =findViewById(R.id.NaviBTNBackto);
            // perform setOnClickListener event on first button
            BTNBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

        }
        catch(Exception ex)
        {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1),ex.getMessage() + " _1004");
        }

    }
}
