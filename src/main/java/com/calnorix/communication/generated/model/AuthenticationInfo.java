package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Request body linking an outside account (a Facebook access token) to the current user.
 */
public class AuthenticationInfo extends ApiModel {

  @SerializedName("type")
  private TypeEnum type = null;

  @SerializedName("token")
  private String token = null;

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum TypeEnum {
    FACEBOOK("facebook");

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
