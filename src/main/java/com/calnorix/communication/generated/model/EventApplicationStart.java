/*
 * Builds the application-start event. The public constructor chains to the private one, which
 * hands Event the string "EventApplicationStart", and then stores the three values.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Application start, from the background or from the newscast notification.
 */
public class EventApplicationStart extends Event {

  /**
   * Boxed, so null stays distinct from false, and the constructor copies whatever it is given,
   * null included.
   */
  @SerializedName("background")
  private Boolean background = null;

  @SerializedName("newscastNotification")
  private Boolean newscastNotification = null;

  @SerializedName("source")
  private String source = null;

  private EventApplicationStart() {
    super("EventApplicationStart");
  }

  public EventApplicationStart(Boolean background, Boolean newscastNotification, String source) {
    this();
    this.background = background;
    this.newscastNotification = newscastNotification;
    this.source = source;
  }
}
