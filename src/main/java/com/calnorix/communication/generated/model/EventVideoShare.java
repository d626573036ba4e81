/*
 * Event recording that a video was shared: the video, the service used with a free-text service
 * name, and the stream it was shared from. The no-arg constructor is private, so every instance
 * comes from the four-argument constructor, which sets the event name first.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

public class EventVideoShare extends Event {
  
  @SerializedName("video")
  private String video = null;

  @SerializedName("service")
  private ServiceEnum service = null;
  
  @SerializedName("serviceName")
  private String serviceName = null;

  @SerializedName("stream")
  private StreamEnum stream = null;
  

  private EventVideoShare() {
	  super("EventVideoShare");
  }
  
  public EventVideoShare(String video, ServiceEnum service, String serviceName, StreamEnum stream) {
	this();
    this.video = video;
    this.service = service;
    this.serviceName = serviceName;
    this.stream = stream;
  }

  

  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventVideoShare {\n");
    
    sb.append("  video: ").append(video).append("\n");
    sb.append("  service: ").append(service).append("\n");
    sb.append("  serviceName: ").append(serviceName).append("\n");
    sb.append("  stream: ").append(stream).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

  /**
   * Share targets keyed by lowercase strings; fromKey("twitter") gives TWITTER and any unlisted
   * string gives null.
   */
  public enum ServiceEnum {
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    EMAIL("email"),
    OTHER("other");
    

    private final String key;

    private ServiceEnum(String key) {
        this.key = key;
    }

    public static ServiceEnum fromKey(String key) {
        for (ServiceEnum se : ServiceEnum.values()) {
            if (se.getKey().equals(key)) {
                return se;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
  }
}
