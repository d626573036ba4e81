/*
 * Sends an arbitrary body to "/track" by POST through the shared ApiInvoker, with no path or query
 * parameters, and reports the result as an ApiModel.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiResponseListener;

public class EventApi  {
  static ApiInvoker api = ApiInvoker.getInstance();

  public static void trackPost(Object body, ApiResponseListener<ApiModel> resultListener) {
    api.post("/track", null, null, body, resultListener);
  }
  
}
