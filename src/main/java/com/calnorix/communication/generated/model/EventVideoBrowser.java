/*
 * Records the video browser opening. The public constructor runs the private one, which passes
 * "EventVideoBrowser" to Event, and then stores the video and stream.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Video browser opened on a video.
 */
public class EventVideoBrowser extends Event {

  @SerializedName("video")
  private String video = null;

  @SerializedName("stream")
  private StreamEnum stream = null;

  private EventVideoBrowser() {
    super("EventVideoBrowser");
  }

  public EventVideoBrowser(String video, StreamEnum stream) {
    this();
    this.video = video;
    this.stream = stream;
  }
}
