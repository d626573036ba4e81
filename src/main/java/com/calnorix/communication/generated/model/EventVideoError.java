/*
 * Records a playback error. The public constructor runs the private one, which passes
 * "EventVideoError" to Event, and then stores the video, error text and stream exactly as given.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Playback error.
 */
public class EventVideoError extends Event {

  @SerializedName("video")
  private String video = null;

  @SerializedName("error")
  private String error = null;

  @SerializedName("stream")
  private StreamEnum stream = null;

  private EventVideoError() {
    super("EventVideoError");
  }

  public EventVideoError(String video, String error, StreamEnum stream) {
    this();
    this.video = video;
    this.error = error;
    this.stream = stream;
  }
}
