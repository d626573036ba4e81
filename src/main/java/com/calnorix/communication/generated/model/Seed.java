/*
 * Carries one onboarding choice as plain fields mapped to JSON keys, each with a getter and a
 * setter. A nested TypeEnum matches its constants to the wire strings.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

import java.util.List;

/**
 * Content choice offered at onboarding: a country, a local market or a topic. Country labels
 * read "CC\nll" (country, new line, language).
 */
public class Seed extends ApiModel {

  /**
   * getLinks returns this list itself rather than a copy, so changes made through it change the
   * seed.
   */
  @SerializedName("_links")
  private List<Link> links = null;

  @SerializedName("uuid")
  private String uuid = null;

  /**
   * Boxed, so a seed may hold null as well as true or false; unboxing a null value into a boolean
   * throws.
   */
  @SerializedName("preselect")
  private Boolean preselect = null;

  @SerializedName("urlkey")
  private String urlkey = null;

  @SerializedName("label")
  private String label = null;

  /**
   * Boxed and starts null, so it stays null until it is set or read from JSON; unboxing it while
   * null throws.
   */
  @SerializedName("order")
  private Integer order = null;

  @SerializedName("type")
  private TypeEnum type = null;

  public List<Link> getLinks() {
    return links;
  }

  public void setLinks(List<Link> links) {
    this.links = links;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Boolean getPreselect() {
    return preselect;
  }

  public void setPreselect(Boolean preselect) {
    this.preselect = preselect;
  }

  public String getUrlkey() {
    return urlkey;
  }

  public void setUrlkey(String urlkey) {
    this.urlkey = urlkey;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Integer getOrder() {
    return order;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }

  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum TypeEnum {
    COUNTRY("country"),
    MARKET("market"),
    TOPIC("topic");

    private final String key;

    private TypeEnum(String key) {
      this.key = key;
    }

    /**
     * Compares each constant's key using equals, which is case-sensitive: fromKey("market") gives
     * MARKET, while fromKey("Market") finds no match and returns null.
     */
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
