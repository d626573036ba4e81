/*
 * Represents a 422 response that fromVolleyError builds with the response it received; its code
 * field hides the inherited 0.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 422 - webdav-extensions on error.
 */
public class HttpBadData extends ApiClientErrorResponse {
    public final int code = 422;

    public HttpBadData() {
        super();
    }

    public HttpBadData(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
