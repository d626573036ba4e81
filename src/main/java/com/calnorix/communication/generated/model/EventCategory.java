/*
 * Builds a category follow event. The public constructor runs the private one, which passes
 * "EventCategory" to Event, and then stores the category and the ActionEnum as given.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

/**
 * Category followed or unfollowed.
 */
public class EventCategory extends Event {

  @SerializedName("category")
  private String category = null;

  @SerializedName("action")
  private ActionEnum action = null;

  private EventCategory() {
    super("EventCategory");
  }

  public EventCategory(String category, ActionEnum action) {
    this();
    this.category = category;
    this.action = action;
  }
}
