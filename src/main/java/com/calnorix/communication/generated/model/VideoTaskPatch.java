package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Status update of a video task.
 */
public class VideoTaskPatch extends ApiModel {

  @SerializedName("status")
  private StatusEnum status = null;

  /**
   * No key is known to the app, so every value reads as null.
   */
  public enum StatusEnum {
    ;

    private final String key;

    private StatusEnum(String key) {
      this.key = key;
    }

    public static StatusEnum fromKey(String key) {
      for (StatusEnum value : StatusEnum.values()) {
        if (value.getKey().equals(key)) {
          return value;
        }
      }
      return null;
    }

    public String getKey() {
      return key;
    }
  }
}
