package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Request body asking for a new token of the given type.
 */
public class TokenPayload extends ApiModel {

  @SerializedName("type")
  private TypeEnum type = null;

  public void setType(TypeEnum type) {
    this.type = type;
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
