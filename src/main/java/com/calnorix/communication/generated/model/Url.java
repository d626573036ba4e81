package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * URL record. The app reads none of its fields.
 */
public class Url extends ApiModel {
}
