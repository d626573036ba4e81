package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * Internal video record. The app reads none of its fields.
 */
public class InternalVideo extends ApiModel {
}
