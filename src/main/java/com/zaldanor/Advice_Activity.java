/*
 * Shows rows of the advice table in a single-column RecyclerView, with navigation buttons that
 * reload the list, show a help demo or leave the screen. onCreate applies the font to the content
 * view, then calls init, setMenuNavigation, the first GetListDefinition query and
 * ConsceinceBTNClick in that order. Caught failures go to showalert with a suffix from _1 to _5
 * naming the step. GetListDefinition swaps in a new adapter on every call, and leaving by the back
 * button or back key returns RESULT_OK with the extra key set to "advice".
 */
package com.zaldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Advice_Activity extends AppCompatActivity {
    /**
     * Set to this activity in init; showalert, ShareData and the article button's Intent all read
     * it.
     */
    Context context;
    /**
     * Created in onCreate and cleared in onDestroy; the list query builds its own DataBaseHelper
     * instead.
     */
    DataBaseHelper dbHelper;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        try {
            dbHelper = new DataBaseHelper(this);

            FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), getString(R.string.fontName));
            fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

            // init must run before the next steps, because it sets context and recyclerView, which
            // GetListDefinition and ConsceinceBTNClick use.
            init();
            setMenuNavigation();
            // The first load shows only rows whose show column is '0'; the search button reloads
            // without this filter.
            GetListDefinition("select * from advice where show ='0'");
            ConsceinceBTNClick();

        } catch (
                Exception ex) {
            // The suffix tells which step failed: _1 here, _2 to _5 in the other steps.
            String error = ex.getMessage() + " _1";
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), error);
        }
    }

    /**
     * Shows a dialog with the title and message, then sends the error text through ReportError;
     * exceptions from either are dropped so an alert raised inside a catch block cannot throw
     * again.
     */
    void showalert(String title, String mess, String error) {
        try {
            customShowalert alert = new customShowalert(context, title, mess, "");
            alert.show_dialog();

            if (error != "") {
                ReportError reportError = new ReportError(context);
                reportError.sendError(error);
            }
        } catch (Exception ex) {
        }
    }

    void init() {
        try {
            context = this; //Activity is a subclass of Context

            recyclerView = findViewById(R.id.AdviceActivityRecyclerview1);
            // Item changes don't alter the RecyclerView's own size, so it skips re-measuring
            // itself when the adapter changes.
            recyclerView.setHasFixedSize(true);

            // One span gives a single column; the decoration below uses the same span count of 1
            // with 4 dp spacing.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);

            // SampleRecycler is attached first and is replaced when GetListDefinition sets its
            // DataAdapter_advice.
            RecyclerView.Adapter recycle = new SampleRecycler();
            recyclerView.setAdapter(recycle);

            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, dpToPx(4), true);
            recyclerView.addItemDecoration(itemDecoration);
        } catch (Exception ex) {
            String error = ex.getMessage() + " _2";
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), error);
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the result is rounded: 4 dp gives 6
     * px at density 1.5 and 12 px at density 3.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    void setMenuNavigation() {
        try {
            ImageButton BTNBackto = (ImageButton) findViewById(R.id.NaviBTNBackto);
            BTNBackto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish_activity();
                }
            });

            // Declared final so the click listener can pass this button to showDemo as its anchor.
            final ImageButton BTNMenuSelectd = (ImageButton) findViewById(R.id.NaviBTNSelected);
            BTNMenuSelectd.setVisibility(View.VISIBLE);
            BTNMenuSelectd.setBackground(getResources().getDrawable(R.drawable.help1));
            BTNMenuSelectd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new showVideoHelper(Advice_Activity.this).
                            showDemo("advice", BTNMenuSelectd);
                }
            });

            ImageButton BTNSearch = (ImageButton) findViewById(R.id.NaviBTNSearch);
            BTNSearch.setVisibility(View.VISIBLE);
            BTNSearch.setBackground(getResources().getDrawable(R.drawable.selected_ms));
            BTNSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads every advice row, with no filter on the show column.
                    GetListDefinition("select * from advice");
                }
            });
        } catch (Exception ex) {
            String error = ex.getMessage() + " _3";
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), error);
        }
    }

    /**
     * Reads each row into a row_advice by column position, 0 to 6 as id, title, comment, show,
     * state, action and txt_btn, so the query must return columns in that order; select * depends
     * on the table's own column order.
     */
    void GetListDefinition(String sql) {
        try {
            ArrayList<row_advice> rows = new ArrayList<row_advice>();

            DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
            dataBaseHelper.chackdatacopydatabase();
            dataBaseHelper.opendatabase();

            Cursor cursor = dataBaseHelper.queraydata(sql);
            // moveToNext starts before the first row, so the loop visits every row; an empty
            // result leaves an empty list and an empty adapter.
            while (cursor.moveToNext()) {
                row_advice row = new row_advice();

                row.setId(cursor.getString(0));
                row.setTitle(cursor.getString(1));
                row.setComment(cursor.getString(2));
                row.setShow(cursor.getString(3));
                row.setState(cursor.getString(4));
                row.setAction(cursor.getString(5));
                row.setTxt_btn(cursor.getString(6));

                rows.add(row);
            }

            dataBaseHelper.close();
            cursor.close();

            // A new adapter is set on every call, so the previous list is dropped rather than
            // merged with the new rows.
            DataAdapter_advice adapter = new DataAdapter_advice(this, rows);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (SQLException ex) {

            String error = ex.getMessage() + " _4";
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), error);
        }
    }

    void ConsceinceBTNClick() {
        try {
            // Declared final so the website listener can use it; built from the context set in
            // init.
            final ShareData data = new ShareData(context);

            TextView BtnMyWebSite = (TextView) findViewById(R.id.AdviceBTNMyWebsite);
            TextView BtnMyArticle = (TextView) findViewById(R.id.AdviceBTNAricle);

            BtnMyWebSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    data.OpenUrl(getString(R.string.urlHomePageWeb));
                }
            });

            BtnMyArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens paymentActivation with index 0 in its extras and request code 1000,
                    // then finishes this screen right after starting it.
                    Intent intent = new Intent(context, paymentActivation.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 0);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivityForResult(intent, 1000);
                    ((Activity) context).finish();
                }
            });

        } catch (Exception ex) {
            String error = ex.getMessage() + " _5";
            showalert(getString(R.string.title_execution1),
                    getString(R.string.Messages_execution1), error);
        }

    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter drops the RecyclerView's reference to it and its rows as the
        // screen is destroyed.
        dbHelper = null;
        recyclerView.setAdapter(null);

        super.onDestroy();
    }

    /**
     * The caller receives RESULT_OK with key "advice", the same result the back key sets in
     * onKeyDown.
     */
    void finish_activity() {
        Intent intent = new Intent();
        intent.putExtra("key", "advice");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The result is set before super.onKeyDown so it is already in place when the default
            // back handling finishes the activity; other keys pass straight to super.
            case KeyEvent.KEYCODE_BACK: {
                Intent intent = new Intent();
                intent.putExtra("key", "advice");
                setResult(RESULT_OK, intent);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
