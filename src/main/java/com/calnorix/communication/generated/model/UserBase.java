/*
 * Holds a user's fields mapped to JSON keys. uuid and email have getters and setters; the other
 * fields have setters only, so Java code can write them but not read them back. GenderEnum maps
 * between its constants and the wire keys "m" and "f".
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

import java.util.List;

/**
 * User as sent by the API. registered is false for an anonymous user.
 */
public class UserBase extends ApiModel {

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

  /**
   * Kept as a plain String and not parsed into a date here.
   */
  @SerializedName("created")
  private String created = null;

  /**
   * Boxed, so null is possible alongside true and false.
   */
  @SerializedName("registered")
  private Boolean registered = null;

  @SerializedName("_links")
  private List<Link> links = null;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setGender(GenderEnum gender) {
    this.gender = gender;
  }

  public void setBirthyear(Integer birthyear) {
    this.birthyear = birthyear;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setZipcode(String zipcode) {
    this.zipcode = zipcode;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public void setRegistered(Boolean registered) {
    this.registered = registered;
  }

  public void setLinks(List<Link> links) {
    this.links = links;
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
     * Each user model nests its own GenderEnum type, so a gender is moved across by key. For
     * example, UserCreateResponse.GenderEnum.F.getKey() gives "f", and fromKey("f") here returns
     * F; an unknown key such as "x" returns null.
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
