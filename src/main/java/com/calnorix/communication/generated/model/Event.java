package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

import java.util.Date;

/**
 * Tracking event. type is the event class name; date is stamped when the event is queued.
 * Serialized with its runtime type, so subclass fields are sent too.
 */
public class Event extends ApiModel {

  @SerializedName("type")
  private String type = null;

  @SerializedName("date")
  private Date date = null;

  public Event(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setDate(Date date) {
    this.date = date;
  }
}
