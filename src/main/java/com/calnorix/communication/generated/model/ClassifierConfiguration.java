package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * Classifier settings. The app reads none of its fields.
 */
public class ClassifierConfiguration extends ApiModel {
}
