/*
 * A read-only view of a user reply. It has getters but no setters or constructor, so its values
 * arrive through deserialization of the SerializedName keys. Next to the fields UserBase also has,
 * it carries token.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

import java.util.List;

/**
 * User returned on creation and by /users/me. token is set when the call issued one.
 */
public class UserCreateResponse extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("email")
  private String email = null;

  @SerializedName("gender")
  private GenderEnum gender = null;

  @SerializedName("birthyear")
  private Integer birthyear = null;

  @SerializedName("country")
  private String country = null;

  @SerializedName("zipcode")
  private String zipcode = null;

  @SerializedName("location")
  private String location = null;

  @SerializedName("created")
  private String created = null;

  @SerializedName("registered")
  private Boolean registered = null;

  /**
   * getLinks hands out this list itself, so changes made to it change the response.
   */
  @SerializedName("_links")
  private List<Link> links = null;

  @SerializedName("token")
  private String token = null;

  public String getUuid() {
    return uuid;
  }

  public String getEmail() {
    return email;
  }

  public GenderEnum getGender() {
    return gender;
  }

  public Integer getBirthyear() {
    return birthyear;
  }

  public String getCountry() {
    return country;
  }

  public String getZipcode() {
    return zipcode;
  }

  public String getLocation() {
    return location;
  }

  public String getCreated() {
    return created;
  }

  /**
   * May return null as well as true or false, and unboxing it straight into a boolean throws when
   * it is null.
   */
  public Boolean getRegistered() {
    return registered;
  }

  public List<Link> getLinks() {
    return links;
  }

  public String getToken() {
    return token;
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
     * Used to copy a gender by key into another user model. For example, getGender().getKey() on F
     * gives "f", which the other model's fromKey turns back into its own F; check getGender() for
     * null first, because getKey on null throws.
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
