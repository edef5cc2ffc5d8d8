/*
 * Shows help entries from the local help table in a single-column list and, when a connection is
 * available, also opens the online help page in a browser. onCreate sets the fonts, builds the
 * list with a placeholder adapter, wires the back button, then loads the rows into a
 * DataAdapter_help. Finally it marks the 'help' advice rows as shown. Failures in these steps are
 * reported through showalert with numbered codes.
 */
package com.zaldanor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class help extends AppCompatActivity {
    /**
     * Configured in init, given the real adapter in get_lishelp and detached in onDestroy.
     */
    RecyclerView recyclerView;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        context = this;
        try {
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
        fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
        init();
        setMenuNavigation();
        get_lishelp("select * from help");
        MyDeviceInfo deviceInfo = new MyDeviceInfo(this);

        // Opening the web page starts another activity on top of this one, so the local list stays
        // underneath it.
        if(InternetConnection.checkConnection(context) == true) {
          showOnlineHelp();
        }

         AdaptrUpdateAdvice update = new AdaptrUpdateAdvice(context);
            update.update_table("UPDATE advice SET show = '1' where action = 'help'","select id from advice  where action ='help' and show ='0'");
        }catch(Exception ex){
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1001");
        }
    }
    void showalert(String title, String message,String err){
        try {
            customShowalert show = new customShowalert(context,title,message,"");
            show.show_dialog();
            if(err!="") {
                ReportError errReport = new ReportError(context);
                errReport.sendError(err);
            }
        }catch (Exception e){
        }
    }
    /**
     * The SampleRecycler adapter fills the list until get_lishelp swaps in the loaded rows; the
     * decoration adds 4 dp spacing to the single column.
     */
    void init(){
        try {

            recyclerView = (RecyclerView) findViewById(R.id.help_recyclview);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new SampleRecycler());

            recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));

        }catch(Exception ex){
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1002");
        }
    }
    /**
     * Converts using the screen density and rounds; for example, 4 dp at density 2.0 gives 8 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Reads columns 0, 1 and 2 of each row as id, title and text. An empty result shows "Nothing
     * found" with an empty error code, so no report is sent. Only SQLException is caught here;
     * other exceptions reach onCreate's catch and are reported as _1001.
     */
    void get_lishelp(String sql){
        try {
            DataBaseHelper myDB;
            myDB = new DataBaseHelper(context);

            ArrayList<row_help> row_listhelps = new ArrayList<>();
            myDB.chackdatacopydatabase();
            myDB.opendatabase();
            Cursor cursor = myDB.queraydata(sql);
            while(cursor.moveToNext())
            {   row_help  row = new row_help();
                row.setId(cursor.getString(0));
                row.setTitle(cursor.getString(1));
                row.setText(cursor.getString(2));
                row_listhelps.add(row);
            }
            myDB.close();
            if(cursor.getCount()==0)
            {   showalert("", "Nothing found ", "");
            }

            DataAdapter_help adapter = new DataAdapter_help(context, row_listhelps);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cursor.close();
        }catch(SQLException ex)
        {
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1003" );
        }

    }

    void showOnlineHelp(){

        try {
            Uri webpage = Uri.parse(getString(R.string.urlHelp));
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(myIntent);
        }catch(Exception ex){
            showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1004");

        }
    }

    void setMenuNavigation(){
         try {
             ImageButton btn = (ImageButton) findViewById(R.id.NaviBTNBackto);
             btn.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     help.this.finish();
                 }
             });
         }catch(Exception ex){
         showalert(getString(R.string.title_execution1),getString(R.string.Messages_execution1),ex.getMessage()+" _1005");
        }
    }
    @Override
    public void onDestroy(){
        // Detaching the adapter before destruction releases it and its views from the list.
        recyclerView.setAdapter(null);
        super.onDestroy();

    }

}
