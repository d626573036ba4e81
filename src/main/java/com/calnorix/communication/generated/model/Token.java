package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * App token issued for a user.
 */
public class Token extends ApiModel {

  @SerializedName("token")
  private String token = null;

  @SerializedName("type")
  private TypeEnum type = null;

  public String getToken() {
    return token;
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum TypeEnum {
    APP("app");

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
