/*
 * Records an opened stream. Construction goes through the private constructor, which passes
 * "EventOpenStream" to Event, before the stream kind and uuid are stored as given.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stream opened; uuid names the channel or category.
 */
public class EventOpenStream extends Event {

  @SerializedName("stream")
  private StreamEnum stream = null;

  @SerializedName("uuid")
  private String uuid = null;

  private EventOpenStream() {
    super("EventOpenStream");
  }

  public EventOpenStream(StreamEnum stream, String uuid) {
    this();
    this.stream = stream;
    this.uuid = uuid;
  }
}
