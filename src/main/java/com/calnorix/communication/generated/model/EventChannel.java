/*
 * Builds a channel follow event in the same way. The public constructor runs the private one,
 * which passes "EventChannel" to Event, and then stores the channel and the action.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Channel followed or unfollowed.
 */
public class EventChannel extends Event {

  @SerializedName("channel")
  private String channel = null;

  @SerializedName("action")
  private ActionEnum action = null;

  private EventChannel() {
    super("EventChannel");
  }

  public EventChannel(String channel, ActionEnum action) {
    this();
    this.channel = channel;
    this.action = action;
  }
}
