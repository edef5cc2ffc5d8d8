/*
 * Runs an update statement on the app database only when a condition query finds at least one row.
 * Each call builds its own DataBaseHelper, calls chackdatacopydatabase and opendatabase before
 * querying, and discards any exception.
 */
package com.zaldanor;

import android.content.Context;
import android.database.Cursor;

public class AdaptrUpdateAdvice {

    Context context;

    public AdaptrUpdateAdvice(Context context) {
        this.context = context;
    }

    public void update_table(String txt_update, String txt_condition) {
        try {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
            dataBaseHelper.chackdatacopydatabase();
            dataBaseHelper.opendatabase();


            Cursor cr = dataBaseHelper.queraydata(txt_condition);

            // An empty result from the condition query skips the update and only closes the
            // helper.
            if (cr.getCount() > 0) {
                dataBaseHelper.exqutdatabase(txt_update);
                dataBaseHelper.close();
            } else {
                dataBaseHelper.close();
            }
            cr.close();
        } catch (Exception ex) {
        }
    }


}
