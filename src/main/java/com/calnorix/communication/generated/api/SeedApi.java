/*
 * Static wrappers for the seed endpoints: seedsGet sends country, type, zipcode and ip as query
 * parameters, while the two static-image calls fill {variant} and {uuid} in their path templates.
 * All go through the shared ApiInvoker's get with no body, delivering results to resultListener.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.model.Seed;

import java.util.List;

public class SeedApi  {
  /**
   * One invoker instance, taken when the class loads, serves every call here.
   */
  static ApiInvoker api = ApiInvoker.getInstance();
  
  public static void seedsGet(String country, String type, List<String> zipcode, Boolean ip, ApiResponseListener<List<Seed>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("country", country)
        .put("type", type)
        .put("zipcode", zipcode)
        .put("ip", ip);
    api.get("/seeds", null, queryParams, null, resultListener);
  }

  public static void staticsCalnorixInfoCategoryPngGet(String variant, String uuid, ApiResponseListener<ApiModel> resultListener) {
    // create path and map variables
    ApiParam pathParams = new ApiParam()
         .put("variant", variant)
         .put("uuid", uuid);
    // Both path values must be set, since the template contains both {variant} and {uuid}.
    api.get("/statics.mediaservice.example/category/{variant}/{uuid}.png", pathParams, null, null, resultListener);
  }

  public static void staticsCalnorixInfoSeedPngGet(String variant, String uuid, ApiResponseListener<ApiModel> resultListener) {
    // create path and map variables
    ApiParam pathParams = new ApiParam()
         .put("variant", variant)
         .put("uuid", uuid);
    // Same as the category variant, but under the seed path.
    api.get("/statics.mediaservice.example/seed/{variant}/{uuid}.png", pathParams, null, null, resultListener);
  }

  
}
