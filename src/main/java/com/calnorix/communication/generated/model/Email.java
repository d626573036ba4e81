package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;
import com.calnorix.communication.generated.ApiModel;

/**
 * Request body naming the account whose password was forgotten.
 */
public class Email extends ApiModel {

  @SerializedName("email")
  private String email = null;

  public void setEmail(String email) {
    this.email = email;
  }
}
