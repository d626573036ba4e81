package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Category as sent by the API.
 */
public class CategoryBase extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("label")
  private String label = null;

  public String getUuid() {
    return uuid;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Equal when the uuids are equal, so a nested copy built by Gson matches the cached instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CategoryBase)) return false;
    return uuid != null && uuid.equals(((CategoryBase) o).uuid);
  }

  @Override
  public int hashCode() {
    return uuid == null ? 0 : uuid.hashCode();
  }
}
