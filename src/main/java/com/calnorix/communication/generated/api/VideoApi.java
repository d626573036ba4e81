/*
 * Static wrappers over video endpoints that, like the user calls, pass path templates and
 * parameters to the shared ApiInvoker singleton with no request bodies.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.model.Websearch;
import com.calnorix.models.Video;

import java.util.List;

public class VideoApi {
  static ApiInvoker api = ApiInvoker.getInstance();
  
  
  /**
   * All three arguments are path parameters. type and format share one segment joined by a dot, so
   * urlkey k, type t and format jpg fill the template as /thumbnails/video/k/t.jpg.
   */
  public static void thumbnailsVideoGet (String urlkey, String format, String type, ApiResponseListener<ApiModel> listener) {
    ApiParam pathParams = new ApiParam()
      .put("urlkey", urlkey)
      .put("format", format)
      .put("type", type);
    api.get("/thumbnails/video/{urlkey}/{type}.{format}", pathParams, null, null, listener);
  }
  public static void videosWebsearchGet (String uuid, ApiResponseListener<List<Websearch>> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/videos/{uuid}/websearch", pathParams, null, null, listener);
  }
  public static void videosGet (String uuid, List<String> expand, ApiResponseListener<Video> listener) {
    ApiParam queryParams = new ApiParam()
      .put("expand", expand);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/videos/{uuid}", pathParams, queryParams, null, listener);
  }
  /**
   * Batch overload: uuid is a list sent as a query parameter on /videos, whereas the single-video
   * overload above puts one uuid in the path.
   */
  public static void videosGet (List<String> uuid, Integer limit, List<String> fields, List<String> expand, List<String> formats, ApiResponseListener<List<Video>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("uuid", uuid)
      .put("limit", limit)
      .put("fields", fields)
      .put("expand", expand)
      .put("formats", formats);
    api.get("/videos", null, queryParams, null, listener);
  }
}
