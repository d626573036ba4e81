/*
 * Event recording one video playback: which video, how much was read, why playback stopped, the
 * stream and screen it played in, and its source. Gson's SerializedName annotations fix the JSON
 * field names. The nested enums pair each constant with a key string that fromKey maps back,
 * returning null for no match.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

public class EventVideoPlay extends Event {
  
  @SerializedName("video")
  private String video = null;

  /**
   * Starts at 0 rather than null, but the full constructor overwrites it with whatever is passed,
   * null included.
   */
  @SerializedName("read")
  private Integer read = 0;

  @SerializedName("reason")
  private ReasonEnum reason = null;

  @SerializedName("stream")
  private StreamEnum stream = null;

  @SerializedName("source")
  private String source = null;
  
  @SerializedName("screen")
  private ScreenEnum screen = null;
  

  public EventVideoPlay() {
	  super("EventVideoPlay");
  }
  
  /**
   * Chains to the no-arg constructor so the event name is set before the fields are assigned.
   */
  public EventVideoPlay(String video, Integer read, ReasonEnum reason, StreamEnum stream, String source, ScreenEnum screen) {
	this();
    this.video = video;
    this.read = read;
    this.reason = reason;
    this.stream = stream;
    this.source = source;
    this.screen = screen;
  }

  

  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventVideoPlay {\n");
    
    sb.append("  video: ").append(video).append("\n");
    sb.append("  read: ").append(read).append("\n");
    sb.append("  reason: ").append(reason).append("\n");
    sb.append("  stream: ").append(stream).append("\n");
    sb.append("  source: ").append(source).append("\n");
    sb.append("  screen: ").append(screen).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

  /**
   * Reasons playback of a video ended; EventVideoPlayHelper.addEvent takes one of these when it
   * emits an event.
   */
  public enum ReasonEnum {
    VIDEO_ENDED("videoEnded"),
    VIDEO_ERROR("videoError"),
    APPLICATION_QUIT("applicationQuit"),
    SKIP_VIDEO("skipVideo"),
    PREVIOUS_VIDEO("previousVideo"),
    SELECT_OTHER_IN_STREAM("selectOtherInStream"),
    STREAM_CHANGE("streamChange");
    

    private final String key;

    private ReasonEnum(String key) {
        this.key = key;
    }

    public static ReasonEnum fromKey(String key) {
        for (ReasonEnum re : ReasonEnum.values()) {
            if (re.getKey().equals(key)) {
                return re;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
  }

  /**
   * Where the video was shown; the helper defaults to DEVICE.
   */
  public enum ScreenEnum {
	    CHROMECAST("chromecast"),
	    DEVICE("device");

	    private final String key;

	    private ScreenEnum(String key) {
	        this.key = key;
	    }

	    public static ScreenEnum fromKey(String key) {
	        for (ScreenEnum se : ScreenEnum.values()) {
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
