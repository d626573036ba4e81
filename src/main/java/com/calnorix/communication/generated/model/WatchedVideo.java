/*
 * Holds one history entry as four fields, each with a getter and setter that read or replace the
 * field directly without checks.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.models.Video;

import java.util.Date;

/**
 * History entry: a video, when it was watched, how far (read, in ms) and the vote.
 */
public class WatchedVideo extends ApiModel {

  @SerializedName("video")
  private Video video = null;

  /**
   * Held as a Date, unlike the created field, which the user models keep as a String.
   */
  @SerializedName("date")
  private Date date = null;

  /**
   * In milliseconds, so a read of 90000 means 90 seconds into the video; boxed, so null is
   * possible.
   */
  @SerializedName("read")
  private Integer read = null;

  @SerializedName("rating")
  private RatingEnum rating = null;

  public Video getVideo() {
    return video;
  }

  public void setVideo(Video video) {
    this.video = video;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public Integer getRead() {
    return read;
  }

  public void setRead(Integer read) {
    this.read = read;
  }

  public RatingEnum getRating() {
    return rating;
  }

  public void setRating(RatingEnum rating) {
    this.rating = rating;
  }
}
