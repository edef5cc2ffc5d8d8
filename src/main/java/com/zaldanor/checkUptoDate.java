/*
 * Posts this build's VERSION_CODE to checkUpdate.php under the urlCTDB base through the shared
 * Volley queue. If the trimmed reply parses as an integer larger than VERSION_CODE, it shows a
 * customShowalert dialog tagged "DownloadUpdate". Without a connection nothing is sent; network
 * errors and unparsable replies are dropped, and only exceptions while building or queueing the
 * request go to ReportError.
 */
package com.zaldanor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the newest versionCode and offers the download when it is newer than this
 * build. Silent offline and on errors.
 */
public class checkUptoDate {

    Context context;

    public checkUptoDate(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        try {
            if (!InternetConnection.checkConnection(context)) {
                return;
            }
            StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.urlCTDB) + "checkUpdate.php/",
                    response -> {
                        try {
                            // Example: with VERSION_CODE 40, a reply of " 42\n" shows the dialog,
                            // while "40", "39" or non-numeric text shows nothing.
                            if (Integer.parseInt(response.trim()) > BuildConfig.VERSION_CODE) {
                                new customShowalert(context, "New version...",
                                        "A new version of the application is available. Download it to get the latest changes.",
                                        "DownloadUpdate").show_dialog();
                            }
                        } catch (Exception ex) {
                        }
                    }, error -> { }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("version", String.valueOf(BuildConfig.VERSION_CODE));
                    return params;
                }
            };
            VolleyRequestQueue.getInstance().getRequestQueue(context).add(request);
        } catch (Exception ex) {
            new ReportError(context).sendError(ex.getMessage() + " _checkUpdate");
        }
    }
}
