package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.models.Channel;
import com.calnorix.models.repository.Repositories;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Video as sent by the API. duration is in seconds.
 */
public class VideoBase extends ApiModel {

  @SerializedName("uuid")
  private String uuid = null;

  @SerializedName("urlkey")
  private String urlkey = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("date")
  private Date date = null;

  @SerializedName("duration")
  private Double duration = null;

  @SerializedName("channel")
  private Channel channel = null;

  @SerializedName("formats")
  private List<VideoFormat> formats = new ArrayList<>();

  public String getUuid() {
    return uuid;
  }

  public String getUrlkey() {
    return urlkey;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public Date getDate() {
    return date;
  }

  public Double getDuration() {
    return duration;
  }

  /**
   * The channel instance the channel lists hold, when there is one, so that a video and the menu
   * share one follow state.
   */
  public Channel getChannel() {
    Channel held = channel == null ? null : (Channel) Repositories.getInstance(Channel.class).getByUuid(channel.getUuid());
    return held != null ? held : channel;
  }

  public List<VideoFormat> getFormats() {
    return formats;
  }

  /**
   * Equal when the uuids are equal, so a nested copy built by Gson matches the cached instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VideoBase)) return false;
    return uuid != null && uuid.equals(((VideoBase) o).uuid);
  }

  @Override
  public int hashCode() {
    return uuid == null ? 0 : uuid.hashCode();
  }
}
