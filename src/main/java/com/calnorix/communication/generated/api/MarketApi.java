/*
 * Queries "/markets" by zipcode list, country and field selection through the shared ApiInvoker,
 * with no path parameters or body, and returns a list of Market to the listener.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.model.Market;

import java.util.List;

public class MarketApi  {
  static ApiInvoker api = ApiInvoker.getInstance();
  
  public static void marketsGet(List<String> zipcode, String country, List<String> fields, ApiResponseListener<List<Market>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("zipcode", zipcode)
        .put("country", country)
        .put("fields", fields);
    api.get("/markets", null, queryParams, null, resultListener);
  }

  
}
