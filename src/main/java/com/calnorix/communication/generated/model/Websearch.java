package com.calnorix.communication.generated.model;

import com.calnorix.communication.generated.ApiModel;

/**
 * Web search result for a video. The app reads none of its fields.
 */
public class Websearch extends ApiModel {
}
