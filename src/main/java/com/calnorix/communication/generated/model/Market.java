/*
 * Holds a market's uuid and name from their JSON keys; only the name has a getter, so uuid cannot
 * be read through this class.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Local market that channels may belong to.
 */
public class Market extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("name")
  private String name = null;

  public String getName() {
    return name;
  }
}
