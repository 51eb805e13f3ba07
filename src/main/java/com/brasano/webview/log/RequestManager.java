/*
 * Process-wide Volley queue through which log requests are sent, built once from the application
 * context. createLogRequest makes a GET request whose response and errors are both ignored, and
 * add turns off caching on each request before queueing it.
 */
package com.brasano.webview.log;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private RequestQueue queue;

    private RequestManager(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());

        // Empties the response cache after every finished request, on top of the per-request
        // setShouldCache(false) in add.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
            }
        });
    }

    public static StringRequest createLogRequest(String reqStr) {
        return new StringRequest(Request.Method.GET, reqStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Do nothing
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Returns instance of RequestManager singleton implementation
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            // The singleton holds the application context rather than an Activity, and later calls
            // ignore their context argument.
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void add(Request<T> request) {
        request.setShouldCache(false);
        queue.add(request);
    }
}
