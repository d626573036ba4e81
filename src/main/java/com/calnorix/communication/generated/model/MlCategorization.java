package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * Categorization result. The app reads none of its fields.
 */
public class MlCategorization extends ApiModel {
}
