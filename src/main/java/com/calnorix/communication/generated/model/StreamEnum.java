/*
 * The four kinds of video stream, keyed by lowercase strings; EventVideoPlay, EventVideoShare and
 * the play helper store one, and fromKey maps a key back or returns null.
 */
package com.calnorix.communication.generated.model;

public enum StreamEnum {
	CHANNEL("channel"),
    CATEGORY("category"),
    HISTORY("history"),
    NEWSCAST("newscast");
    

    private final String key;

    private StreamEnum(String key) {
        this.key = key;
    }

    public static StreamEnum fromKey(String key) {
        for (StreamEnum se : StreamEnum.values()) {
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
