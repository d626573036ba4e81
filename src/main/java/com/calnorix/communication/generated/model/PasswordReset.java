package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * Body of the password reset call, which the app never makes.
 */
public class PasswordReset extends ApiModel {
}
