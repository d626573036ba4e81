package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Video processing task, leased by type.
 */
public class VideoTask extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("type")
  private TypeEnum type = null;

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

  /**
   * No key is known to the app, so every value reads as null.
   */
  public enum TypeEnum {
    ;

    private final String key;

    private TypeEnum(String key) {
      this.key = key;
    }

    public static TypeEnum fromKey(String key) {
      for (TypeEnum value : TypeEnum.values()) {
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
