/*
 * Records a picked browser item. The public constructor first runs the private one, which passes
 * "EventVideoBrowserItem" to Event.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Item picked in the video browser.
 */
public class EventVideoBrowserItem extends Event {

  @SerializedName("video")
  private String video = null;

  /**
   * The constructor takes an int and autoboxes it, so this is never null for objects it builds.
   */
  @SerializedName("position")
  private Integer position = null;

  @SerializedName("url")
  private String url = null;

  @SerializedName("stream")
  private StreamEnum stream = null;

  private EventVideoBrowserItem() {
    super("EventVideoBrowserItem");
  }

  public EventVideoBrowserItem(String video, int position, String url, StreamEnum stream) {
    this();
    this.video = video;
    this.position = position;
    this.url = url;
    this.stream = stream;
  }
}
