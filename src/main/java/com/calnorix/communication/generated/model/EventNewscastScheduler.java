/*
 * Holds one scheduled time. The public constructor runs the private one, which passes
 * "EventNewscastScheduler" to Event, and then stores the string as given.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Newscast notification scheduled at time ("HH:mm").
 */
public class EventNewscastScheduler extends Event {

  @SerializedName("time")
  private String time = null;

  private EventNewscastScheduler() {
    super("EventNewscastScheduler");
  }

  public EventNewscastScheduler(String time) {
    this();
    this.time = time;
  }
}
