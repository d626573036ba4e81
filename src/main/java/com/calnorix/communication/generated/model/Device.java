/*
 * Describes the device to the API: the caller fills it through setters, and uuid has the only
 * getter. The three nested enums map constants to wire keys with the same linear fromKey search.
 * StoreEnum also ties each store to an installer package name and a rate-link string resource.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.R;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.utils.Constants;

/**
 * This device as registered with the API. token is the push messaging token, "" to unregister.
 */
public class Device extends ApiModel {

  /**
   * uuid has no setter, so it is only ever filled when Gson reads a response.
   */
  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("appVersion")
  private String appVersion = null;

  @SerializedName("token")
  private String token = null;

  @SerializedName("platform")
  private PlatformEnum platform = null;

  @SerializedName("platformVersion")
  private String platformVersion = null;

  @SerializedName("store")
  private StoreEnum store = null;

  @SerializedName("type")
  private TypeEnum type = null;

  @SerializedName("brand")
  private String brand = null;

  @SerializedName("name")
  private String name = null;

  /**
   * The screen fields are boxed, so an unset value stays null and is not confused with 0.
   */
  @SerializedName("width")
  private Integer width = null;

  @SerializedName("height")
  private Integer height = null;

  @SerializedName("dpi")
  private Integer dpi = null;

  public String getUuid() {
    return uuid;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setPlatform(PlatformEnum platform) {
    this.platform = platform;
  }

  public void setPlatformVersion(String platformVersion) {
    this.platformVersion = platformVersion;
  }

  public void setStore(StoreEnum store) {
    this.store = store;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public void setDpi(Integer dpi) {
    this.dpi = dpi;
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum PlatformEnum {
    ANDROID("android"),
    KINDLE("kindle");

    private final String key;

    private PlatformEnum(String key) {
      this.key = key;
    }

    /**
     * The comparison is value.getKey().equals(key), which is case-sensitive and false for a null
     * key. So "kindle" gives KINDLE, while "Kindle" or null gives null.
     */
    public static PlatformEnum fromKey(String key) {
      for (PlatformEnum value : PlatformEnum.values()) {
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
   * Store the app was installed from. fromKey returns null for an unknown or null key.
   */
  public enum StoreEnum {
    PLAY("play", Constants.INSTALLER_PLAY_STORE, R.string.rate_uri_play),
    AMAZON("amazon", Constants.INSTALLER_AMAZON_STORE, R.string.rate_uri_amazon),
    SAMSUNG("samsung", Constants.INSTALLER_SAMSUNG_STORE, R.string.rate_uri_samsung),
    /**
     * DEVELOPMENT has no installer name and a rate resource of 0, so fromInstallerName never
     * returns it. It is reached only by the constant itself or by fromKey("development").
     */
    DEVELOPMENT("development", null, 0);

    private final String key;
    private final String installerName;
    private final int rateUriResId;

    private StoreEnum(String key, String installerName, int rateUriResId) {
      this.key = key;
      this.installerName = installerName;
      this.rateUriResId = rateUriResId;
    }

    public static StoreEnum fromKey(String key) {
      for (StoreEnum value : StoreEnum.values()) {
        if (value.getKey().equals(key)) {
          return value;
        }
      }
      return null;
    }

    public String getKey() {
      return key;
    }

    /**
     * Store of the given installer package, or null when it is none of the known stores.
     */
    public static StoreEnum fromInstallerName(String installerName) {
      for (StoreEnum value : StoreEnum.values()) {
        // The argument is the receiver of equals, so a null installerName throws a
        // NullPointerException rather than returning null. Comparing against DEVELOPMENT's null
        // field simply gives false.
        if (installerName.equals(value.installerName)) {
          return value;
        }
      }
      return null;
    }

    /**
     * String resource holding the store's rate URI; 0 for DEVELOPMENT.
     */
    public int getRateUriResId() {
      return rateUriResId;
    }
  }

  /**
   * Wire keys. fromKey returns null for an unknown or null key.
   */
  public enum TypeEnum {
    PHONE("phone"),
    TABLET("tablet"),
    TV("tv");

    private final String key;

    private TypeEnum(String key) {
      this.key = key;
    }

    /**
     * As in the other enums, a null or unknown key matches no constant, and the method falls
     * through to null.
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
