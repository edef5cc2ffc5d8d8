/*
 * Posts an error text to sendError.php on the urlCTDB server through the shared
 * VolleyRequestQueue, with the user id and version as form fields. The user id is read from the
 * local database on the caller's thread before the request is queued. getParams only reads the
 * captured values when Volley sends the request.
 */
package com.zaldanor;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an error text to the server with the user's id and the app version. Silent: it shows
 * nothing, sends nothing offline and never throws.
 */
public class ReportError {

    Context context;

    public ReportError(Context context) {
        this.context = context;
    }

    public void sendError(final String text) {
        try {
            if (!InternetConnection.checkConnection(context)) {
                return;
            }
            final String userId = getUserId();
            StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.urlCTDB) + "sendError.php/",
                    response -> { }, error -> { }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", userId);
                    // A null text is sent as the string null.
                    params.put("error", String.valueOf(text));
                    // For example, version name 1.2 and code 7 give 1.2 C7.
                    params.put("version", BuildConfig.VERSION_NAME + " C" + BuildConfig.VERSION_CODE);
                    return params;
                }
            };
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(request);
        } catch (Exception ex) {
        }
    }

    // userinfo.userId of row 1, or "" when it can't be read.
    String getUserId() {
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            helper.chackdatacopydatabase();
            helper.opendatabase();
            Cursor cursor = helper.queraydata("select userId from userinfo where id = '1'");
            String userId = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
            cursor.close();
            return userId;
        } catch (Exception ex) {
            return "";
        } finally {
            // Runs on both success and failure, closing the database opened above.
            helper.close();
        }
    }
}
