/*
 * Holds rel and href from JSON; it has no accessors, so code holding a Link cannot read either
 * field.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * One entry of a "_links" list.
 */
public class Link extends ApiModel {

  @SerializedName("rel")
  private String rel = null;

  @SerializedName("href")
  private String href = null;
}
