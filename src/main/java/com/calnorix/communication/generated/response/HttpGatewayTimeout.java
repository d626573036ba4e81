/*
 * Represents a 504 status, which fromVolleyError picks only when the Volley error is not a
 * TimeoutError.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 504 - http-status-code on error.
 */
public class HttpGatewayTimeout extends ApiServerErrorResponse {
    public final int code = 504;

    public HttpGatewayTimeout() {
        super();
    }

    public HttpGatewayTimeout(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
