package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Channel as sent by the API. country is an ISO 3166 code, or "WW" for world channels;
 * local channels carry their market.
 */
public class ChannelBase extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("country")
  private String country = null;

  @SerializedName("twitter")
  private String twitter = null;

  @SerializedName("market")
  private Market market = null;

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getCountry() {
    return country;
  }

  public String getTwitter() {
    return twitter;
  }

  public Market getMarket() {
    return market;
  }

  /**
   * Equal when the uuids are equal, so a nested copy built by Gson matches the cached instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ChannelBase)) return false;
    return uuid != null && uuid.equals(((ChannelBase) o).uuid);
  }

  @Override
  public int hashCode() {
    return uuid == null ? 0 : uuid.hashCode();
  }
}
