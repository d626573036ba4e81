/*
 * Static wrappers over REST endpoints for users and their devices, videos, seeds, categories,
 * channels, tokens and passwords. Each method packs its arguments into path and query ApiParam
 * objects, keyed by the placeholder and parameter names. It then hands the path template, those
 * parameters, an optional body and the caller's listener to one shared ApiInvoker, picking get,
 * post, put, patch or delete for the endpoint. Only the two watched-video methods build their own
 * JSON body from a WatchedVideo, using the addIfNotNull overloads and a UTC timestamp format.
 * Every other body is passed through as given.
 */
package com.calnorix.communication.generated.api;

import com.google.gson.JsonObject;
import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiParam;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.model.Token;
import com.calnorix.communication.generated.model.UserCreateResponse;
import com.calnorix.communication.generated.model.WatchedVideo;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.models.User;
import com.calnorix.models.Video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UserApi {
  /**
   * Fetched once when the class loads, so every method here sends through the same invoker
   * instance.
   */
  static ApiInvoker api = ApiInvoker.getInstance();
  
  
  /**
   * Targets /devices/{uuid} rather than a path under /users; the uuid fills that placeholder and
   * silent is the only query parameter.
   */
  public static void devicesPatch (String uuid, Boolean silent, java.lang.Object body, ApiResponseListener<? extends ApiModel> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.patch("/devices/{uuid}", pathParams, queryParams, body, listener);
  }
  public static void usersDevicesPost (String uuid, Boolean silent, java.lang.Object body, ApiResponseListener<? extends ApiModel> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.post("/users/{uuid}/devices", pathParams, queryParams, body, listener);
  }
  
  /**
   * Gson's addProperty would write a null as JSON null, so these overloads skip the property
   * entirely; that omission lets a PATCH body carry only the fields the caller set.
   */
  private static void addIfNotNull(JsonObject data, String property, String value) {
    if (value != null) {
    	data.addProperty(property, value);
    }
  }
  private static void addIfNotNull(JsonObject data, String property, Integer value) {
    if (value != null) {
    	data.addProperty(property, value);
    }
  }
  /**
   * Pattern is year-month-day, a literal T, hours:minutes:seconds.milliseconds and a literal Z;
   * the zone is set to UTC so that Z matches the printed clock fields. A new formatter per call
   * means no SimpleDateFormat, which holds mutable state, is shared between calls.
   */
  private static void addIfNotNull(JsonObject data, String property, Date value) {
    if (value != null) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	  data.addProperty(property, dateFormat.format(value));    	
    }
  }
  
  
  /**
   * Full replacement of a watched-video record: read and rating are always written, date only when
   * present. A missing rating is sent as 0, so RATING_MINUS_1 goes out as -1 and no rating goes
   * out as 0, never as an absent field.
   */
  public static void usersVideosVideoUuidPut (String uuid, String video_uuid, Boolean silent, WatchedVideo watchedVideo, ApiResponseListener<WatchedVideo> listener) {
	JsonObject data = new JsonObject();
	data.addProperty("read", watchedVideo.getRead());
	data.addProperty("rating", watchedVideo.getRating() == null ? 0 : watchedVideo.getRating().getKey());
	if (watchedVideo.getDate() != null) {
		// Same UTC pattern as the Date overload of addIfNotNull, repeated inline.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		data.addProperty("date", dateFormat.format(watchedVideo.getDate()));
	}
	ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("video_uuid", video_uuid);
    api.put("/users/{uuid}/videos/{video_uuid}", pathParams, queryParams, data, listener);
  }
  /**
   * Partial update: read, rating and date are each added only when non-null, so a WatchedVideo
   * with just a rating produces a body holding only rating. Path and query parameters match
   * usersVideosVideoUuidPut.
   */
  public static void usersVideosVideoUuidPatch (String uuid, String video_uuid, Boolean silent, WatchedVideo watchedVideo, ApiResponseListener<WatchedVideo> listener) {
    JsonObject data = new JsonObject();
    addIfNotNull(data, "read", watchedVideo.getRead());
    // Mapping a missing rating to null, not 0 as in the PUT, makes addIfNotNull drop the field.
    addIfNotNull(data, "rating", watchedVideo.getRating() == null ? null : watchedVideo.getRating().getKey());
	addIfNotNull(data, "date", watchedVideo.getDate());
	ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("video_uuid", video_uuid);
    api.patch("/users/{uuid}/videos/{video_uuid}", pathParams, queryParams, data, listener);
  }
  public static void usersSeedsPost (String uuid, Boolean silent, java.lang.Object body, ApiResponseListener<List<Seed>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.post("/users/{uuid}/seeds", pathParams, queryParams, body, listener);
  }
  /**
   * PUT with a null body; the category uuid in the path is the whole payload.
   */
  public static void usersCategoriesCategoryUuidPut (String uuid, String category_uuid, Boolean silent, ApiResponseListener<? extends ApiModel> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("category_uuid", category_uuid);
    api.put("/users/{uuid}/categories/{category_uuid}", pathParams, queryParams, null, listener);
  }
  /**
   * Passes null for query parameters and body, so no silent flag is sent on delete, unlike the
   * matching PUT.
   */
  public static void usersCategoriesCategoryUuidDelete (String uuid, String category_uuid, ApiResponseListener<ApiModel> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("category_uuid", category_uuid);
    api.delete("/users/{uuid}/categories/{category_uuid}", pathParams, null, null, listener);
  }
  /**
   * beta and fields go as query parameters; fields is a list, and its encoding in the query string
   * is left to ApiParam and ApiInvoker.
   */
  public static void usersCategoriesGet (String uuid, Boolean beta, List<String> fields, ApiResponseListener<List<Category>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("beta", beta)
      .put("fields", fields);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/users/{uuid}/categories", pathParams, queryParams, null, listener);
  }
  public static void usersChannelsChannelUuidPut (String uuid, String channel_uuid, Boolean silent, ApiResponseListener<? extends ApiModel> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("channel_uuid", channel_uuid);
    api.put("/users/{uuid}/channels/{channel_uuid}", pathParams, queryParams, null, listener);
  }
  public static void usersChannelsChannelUuidDelete (String uuid, String channel_uuid, ApiResponseListener<ApiModel> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("channel_uuid", channel_uuid);
    api.delete("/users/{uuid}/channels/{channel_uuid}", pathParams, null, null, listener);
  }
  public static void usersChannelsGet (String uuid, Boolean beta, List<String> fields, ApiResponseListener<List<Channel>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("beta", beta)
      .put("fields", fields);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/users/{uuid}/channels", pathParams, queryParams, null, listener);
  }
  /**
   * Only uuid goes in the path; limit, fields, force, expand and formats all go as query
   * parameters.
   */
  public static void usersNewscastGet (String uuid, Integer limit, List<String> fields, String force, List<String> expand, List<String> formats, ApiResponseListener<List<Video>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("limit", limit)
      .put("fields", fields)
      .put("force", force)
      .put("expand", expand)
      .put("formats", formats);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/users/{uuid}/newscast", pathParams, queryParams, null, listener);
  }
  /**
   * The token value is a path placeholder, so it appears in the request URL.
   */
  public static void usersTokensDelete (String uuid, String token, ApiResponseListener<ApiModel> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid)
      .put("token", token);
    api.delete("/users/{uuid}/tokens/{token}", pathParams, null, null, listener);
  }
  public static void usersTokensPost (String uuid, java.lang.Object body, ApiResponseListener<Token> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.post("/users/{uuid}/tokens", pathParams, null, body, listener);
  }
  public static void usersHistoryGet (String uuid, List<String> expand, Integer limit, ApiResponseListener<List<WatchedVideo>> listener) {
    ApiParam queryParams = new ApiParam()
      .put("expand", expand)
      .put("limit", limit);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/users/{uuid}/history", pathParams, queryParams, null, listener);
  }
  /**
   * Overload scoped to one user via /users/{uuid}/authentication; the body-only overload below
   * posts to /users/authentication with no path parameters.
   */
  public static void usersAuthenticationPost (String uuid, java.lang.Object body, ApiResponseListener<ApiModel> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.post("/users/{uuid}/authentication", pathParams, null, body, listener);
  }
  public static void usersGet (String uuid, ApiResponseListener<User> listener) {
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.get("/users/{uuid}", pathParams, null, null, listener);
  }
  public static void usersPatch (String uuid, Object body, Boolean silent, ApiResponseListener<User> listener) {
    ApiParam queryParams = new ApiParam()
      .put("silent", silent);
    ApiParam pathParams = new ApiParam()
      .put("uuid", uuid);
    api.patch("/users/{uuid}", pathParams, queryParams, body, listener);
  }
  /**
   * The reset, forgot, top-level authentication and user creation calls pass null for both
   * parameter sets, so they depend only on the body.
   */
  public static void usersPasswordResetPost (java.lang.Object body, ApiResponseListener<ApiModel> listener) {
    api.post("/users/password/reset", null, null, body, listener);
  }
  public static void usersPasswordForgotPost (java.lang.Object body, ApiResponseListener<ApiModel> listener) {
    api.post("/users/password/forgot", null, null, body, listener);
  }
  public static void usersAuthenticationPost (java.lang.Object body, ApiResponseListener<ApiModel> listener) {
    api.post("/users/authentication", null, null, body, listener);
  }
  /**
   * redirect is the only parameter; /users/me names no user in the path.
   */
  public static void usersMeGet (Boolean redirect, ApiResponseListener<UserCreateResponse> listener) {
    ApiParam queryParams = new ApiParam()
      .put("redirect", redirect);
    api.get("/users/me", null, queryParams, null, listener);
  }
  public static void usersPost (java.lang.Object body, ApiResponseListener<UserCreateResponse> listener) {
    api.post("/users", null, null, body, listener);
  }
}
