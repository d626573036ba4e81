package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * unable to parse the response on api error.
 */
public class HttpParseError extends ApiErrorResponse {
    /**
     * Chosen by fromVolleyError when a ParseError carries no reply.
     */
    public HttpParseError() {
        super();
    }

    public HttpParseError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
