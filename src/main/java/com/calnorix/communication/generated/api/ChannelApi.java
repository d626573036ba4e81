/*
 * Static wrappers for the channel endpoints: each packs its arguments into ApiParam query and path
 * sets and passes them, with no request body, to the shared ApiInvoker's get, which delivers the
 * typed result to resultListener.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;

import java.util.List;

public class ChannelApi  {
  /**
   * One invoker instance, taken when the class loads, serves every call here.
   */
  static ApiInvoker api = ApiInvoker.getInstance();
  
  public static void channelsVideosGet(String channelUuid, Integer limit, List<String> fields, List<String> expand, List<String> formats, ApiResponseListener<List<Video>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("limit", limit)
        .put("fields", fields)
        .put("expand", expand)
        .put("formats", formats);
    // channelUuid fills the {uuid} placeholder in the path template below.
    ApiParam pathParams = new ApiParam()
         .put("uuid", channelUuid);
    api.get("/channels/{uuid}/videos", pathParams, queryParams, null, resultListener);
  }

  public static void channelsGet(Boolean beta, String country, List<String> fields, List<String> expand, ApiResponseListener<List<Channel>> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("beta", beta)
        .put("country", country)
        .put("fields", fields)
        .put("expand", expand);
    // No path parameters are needed because the template has no placeholders.
    api.get("/channels", null, queryParams, null, resultListener);
  }

  
}
