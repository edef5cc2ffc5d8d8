/*
 * Lazily builds one process-wide holder whose Volley queue is created from the caller's
 * application context. getRequestQueue builds a new queue only when none exists yet or the
 * application context differs from the one the current queue was built on.
 */
package com.zaldanor;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made on the application context.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue instance;
    private RequestQueue requestQueue;
    private Context appContext;

    public static synchronized VolleyRequestQueue getInstance() {
        if (instance == null) {
            instance = new VolleyRequestQueue();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (requestQueue == null || app != appContext) {
            appContext = app;
            requestQueue = Volley.newRequestQueue(app);
        }
        return requestQueue;
    }
}
