package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * unable to access network on api error.
 */
public class HttpNetworkError extends ApiErrorResponse {
    /**
     * Chosen by fromVolleyError when a NetworkError carries no reply.
     */
    public HttpNetworkError() {
        super();
    }

    public HttpNetworkError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
