/*
 * A request body filled only through setters, since it has no getters: a caller sets the fields it
 * needs, and the JSON keys come from the SerializedName annotations. AuthTypeEnum and GenderEnum
 * translate between their constants and the wire strings.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Request body creating a user, anonymous or with email and password.
 */
public class UserCreate extends ApiModel {

  @SerializedName("email")
  private String email = null;

  @SerializedName("password")
  private String password = null;

  @SerializedName("gender")
  private GenderEnum gender = null;

  @SerializedName("authType")
  private AuthTypeEnum authType = null;

  @SerializedName("zipcode")
  private String zipcode = null;

  /**
   * Boxed, so null means no year has been set.
   */
  @SerializedName("birthyear")
  private Integer birthyear = null;

  @SerializedName("country")
  private String country = null;

  /**
   * Only this user model has a language field; UserBase, UserCreateResponse and UserUpdate have
   * none.
   */
  @SerializedName("language")
  private String language = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setGender(GenderEnum gender) {
    this.gender = gender;
  }

  public void setAuthType(AuthTypeEnum authType) {
    this.authType = authType;
  }

  public void setZipcode(String zipcode) {
    this.zipcode = zipcode;
  }

  public void setBirthyear(Integer birthyear) {
    this.birthyear = birthyear;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum AuthTypeEnum {
    ANONYMOUS("anonymous"),
    EMAIL("email");

    private final String key;

    private AuthTypeEnum(String key) {
      this.key = key;
    }

    /**
     * A linear match over the two constants: fromKey("email") returns EMAIL, while
     * fromKey("EMAIL") returns null because the match is case-sensitive.
     */
    public static AuthTypeEnum fromKey(String key) {
      for (AuthTypeEnum value : AuthTypeEnum.values()) {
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
     * A gender taken from another user model's enum is copied by passing its getKey() here: "m"
     * gives M, but because keys must match exactly, "M" gives null.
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
