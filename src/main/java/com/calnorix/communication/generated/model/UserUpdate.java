/*
 * A change request built with setters only. Each setter replaces one field, and fields never set
 * stay at their initial null. GenderEnum supplies the "m" and "f" keys.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Request body changing the current user; fields left null are not sent.
 */
public class UserUpdate extends ApiModel {

  @SerializedName("email")
  private String email = null;

  @SerializedName("password")
  private String password = null;

  @SerializedName("gender")
  private GenderEnum gender = null;

  @SerializedName("zipcode")
  private String zipcode = null;

  /**
   * Boxed, so null is possible, and setBirthyear(null) returns the field to its unset state.
   */
  @SerializedName("birthyear")
  private Integer birthyear = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setGender(GenderEnum gender) {
    this.gender = gender;
  }

  public void setZipcode(String zipcode) {
    this.zipcode = zipcode;
  }

  public void setBirthyear(Integer birthyear) {
    this.birthyear = birthyear;
  }

  /**
   * Same keys in every user model, so a gender can be copied across by key.
   */
  public enum GenderEnum {
    M("m"),
    F("f");

    private final String key;

    private GenderEnum(String key) {
      this.key = key;
    }

    /**
     * Matches keys exactly: fromKey("f") returns F and fromKey("F") returns null, so a gender from
     * another user model should be passed across through its lowercase getKey().
     */
    public static GenderEnum fromKey(String key) {
      for (GenderEnum value : GenderEnum.values()) {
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
