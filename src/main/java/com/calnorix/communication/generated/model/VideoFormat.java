package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * One playable form of a video; type is e.g. "YOUTUBE".
 */
public class VideoFormat extends ApiModel {

  @SerializedName("type")
  private String type = null;

  @SerializedName("url")
  private String url = null;

  public String getType() {
    return type;
  }
}
