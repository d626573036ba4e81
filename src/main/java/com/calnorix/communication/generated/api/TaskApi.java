/*
 * Static wrappers for video tasks: videosTasksPatch sends a body by PATCH with the task's uuid in
 * the path, and videosTasksLeaseGet asks for a task of a given type as a query parameter. Both
 * return a VideoTask through the shared ApiInvoker.
 */
package com.calnorix.communication.generated.api;

import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.model.VideoTask;

public class TaskApi  {
  static ApiInvoker api = ApiInvoker.getInstance();
  
  public static void videosTasksPatch (String uuid, Object body, ApiResponseListener<VideoTask> resultListener) {
    // create path and map variables
     ApiParam pathParams = new ApiParam()
         .put("uuid", uuid);
    // No query parameters; only the {uuid} path value and the body are sent.
    api.patch("/videos/tasks/{uuid}", pathParams, null, body, resultListener);
  }

  public static void videosTasksLeaseGet (String type, ApiResponseListener<VideoTask> resultListener) {
    // create path and map variables
    ApiParam queryParams = new ApiParam()
        .put("type", type);
    api.get("/videos/tasks/lease", null, queryParams, null, resultListener);
  }
  
}
