/*
 * Gathers device and date values and formats text for the rest of the app, all through the stored
 * context. Each getter catches its own exceptions, shows an alert through showalert, sends the
 * error with a method suffix, and then returns a fallback value instead of throwing. ChangeSize
 * enlarges a cursor's window on newer Android versions and reports failures without showing an
 * alert.
 */
package com.zaldanor;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class MyDeviceInfo {

    Context context;

    public MyDeviceInfo(Context _context) {

        this.context = _context;
    }

    String ShamsiDate() {
        String shamsiDate;
        // Formats the current PersianDate with the pattern "Y/m/d".
        PersianDate pdate = new PersianDate();
        PersianDateFormat pdformater1 = new PersianDateFormat("Y/m/d");
        shamsiDate = pdformater1.format(pdate);
        return shamsiDate;
    }

    String getTopActivity() {
        String mTopActivity = "";
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top activity of the first task that getRunningTasks(1) returns; on failure
            // the method returns "".
            ComponentName mActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;
            mTopActivity = mActivity.getClassName();
            Log.i("CURRENT Activity ", mTopActivity);
        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage()+" _1001");
        }
        return mTopActivity;
    }

    public String getDeviceDetails() {
        String deviceDetails = "";
        try {
            // The parts are joined with no separator between fields, so the result is one
            // continuous string.
            deviceDetails += "OS Version: " + System.getProperty("os.version") + Build.VERSION.INCREMENTAL;
            deviceDetails += "OS API Level: " + Build.VERSION.RELEASE + "  " + Build.VERSION.SDK_INT;
            deviceDetails += "Device: " + Build.DEVICE;
            deviceDetails += "Model and Product: " + Build.MODEL + "  " + Build.PRODUCT;


        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage()+" _1002");
            // On any failure the partly built text is replaced by a fixed message.
            deviceDetails="Noting found";
        }
        return deviceDetails;
    }

    public String getDeviceUniqueID() {
        String deviceUniqueIdentifier ="";
        String dataPrevtion=getCurrentDate();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceUniqueIdentifier =android_id;
        try {

                // Without READ_PHONE_STATE the ANDROID_ID read above is returned at once; with it
                // the same setting is read again, so both paths return that value.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return deviceUniqueIdentifier;
                }
                android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceUniqueIdentifier =android_id;

        } catch (Exception ex) {
            showalert(context.getString(R.string.title_execution1), context.getString(R.string.Messages_execution1), ex.getMessage()+" _1003");
        }

        return deviceUniqueIdentifier;
    }
    void showalert(String _title,String _body,String Error)
    {
        try
        {
            customShowalert customShowAlert = new customShowalert(context,_title,_body,"");
            customShowAlert.show_dialog();
            if(Error!="")
            {
                ReportError reportError=new ReportError(context);
                reportError.sendError(Error);
            }
        }catch (Exception ex)
        {

        }
    }
    /**
     * Groups digits with commas and no decimals, e.g. "1234567" gives "1,234,567" and "1234.56"
     * gives "1,235"; text that does not parse is returned unchanged.
     */
    String moneyFormat(String _msg)
    {
        String MoneyFormat = "";
        try {
            double y = Double.parseDouble(_msg);
            DecimalFormat formatter = new DecimalFormat("#,###");
            MoneyFormat = formatter.format(y);
        } catch (Exception ex) {
            MoneyFormat=_msg;
        }
        return MoneyFormat;
    }
    public String getCurrentDate() {

        Date today = Calendar.getInstance().getTime();//getting date
        // Gives eight digits: four for the year, then two each for month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");//formating according to my need

        String date = formatter.format(today);


        return date;
    }
    public void ChangeSize(Cursor cursor) {

        try {
            // change the cursor window size
            if (cursor instanceof SQLiteCursor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SQLiteCursor sqLiteCursor = ((SQLiteCursor) cursor);
                sqLiteCursor.setWindow(new CursorWindow(null, 10 * 1024 * 1024));
            }


        }catch (Exception ex)
        {
            // Failures are reported with a " _ChangeSize" suffix and no alert, so the caller keeps
            // the cursor it passed in.
            ReportError reportError = new ReportError(context);
            reportError.sendError(ex + " _ChangeSize");
        }
    }
}
