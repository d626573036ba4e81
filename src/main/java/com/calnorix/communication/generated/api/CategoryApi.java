/*
 * Static wrappers for the category endpoints: each packs its arguments into ApiParam query and
 * path sets and passes them, with no request body, to the shared ApiInvoker's get, which delivers
 * the typed result to resultListener.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.models.Category;
import com.calnorix.models.Video;

import java.util.List;

public class CategoryApi  {
  /**
   * One invoker instance, taken when the class loads, serves every call here.
   */
  static ApiInvoker api = ApiInvoker.getInstance();
  
  public static void categoriesVideosGet (String categoryUuid, Integer limit, List<String> fields, List<String> expand, List<String> formats, ApiResponseListener<List<Video>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("limit", limit)
        .put("fields", fields)
        .put("expand", expand)
        .put("formats", formats);
    // categoryUuid fills the {uuid} placeholder in the path template below.
    ApiParam pathParams = new ApiParam()
         .put("uuid", categoryUuid);
    api.get("/categories/{uuid}/videos", pathParams, queryParams, null, resultListener);
  }

  public static void categoriesGet(Boolean beta, List<String> formats, ApiResponseListener<List<Category>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("beta", beta)
        .put("formats", formats);
    // No path parameters are needed because the template has no placeholders.
    api.get("/categories", null, queryParams, null, resultListener);
  }

  
}
