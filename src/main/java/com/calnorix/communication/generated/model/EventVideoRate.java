/*
 * Records a vote. The public constructor runs the private one, which passes "EventVideoRate" to
 * Event, and then stores the video, the RatingEnum and the stream as given.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Video voted up or down.
 */
public class EventVideoRate extends Event {

  @SerializedName("video")
  private String video = null;

  @SerializedName("rating")
  private RatingEnum rating = null;

  @SerializedName("stream")
  private StreamEnum stream = null;

  private EventVideoRate() {
    super("EventVideoRate");
  }

  public EventVideoRate(String video, RatingEnum rating, StreamEnum stream) {
    this();
    this.video = video;
    this.rating = rating;
    this.stream = stream;
  }
}
