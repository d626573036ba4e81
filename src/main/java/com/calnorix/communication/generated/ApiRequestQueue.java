package com.calnorix.communication.generated;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue shared by API calls and image loading. init must run before get.
 */
public class ApiRequestQueue {

    private static RequestQueue sQueue;

    public static void init(Context context) {
        sQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue get() {
        return sQueue;
    }

    /**
     * Cancels every pending request; the queue stays usable for later requests.
     */
    public static void cancelAll() {
        sQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
