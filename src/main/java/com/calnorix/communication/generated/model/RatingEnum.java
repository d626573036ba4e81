/*
 * Ratings keyed by Integer: fromKey(1) gives RATING_1, fromKey(-1) gives RATING_MINUS_1, and 0,
 * null or any other value gives null.
 */
package com.calnorix.communication.generated.model;

public enum RatingEnum {
	  RATING_1(1),
	  RATING_MINUS_1(-1);

    private final Integer key;

    private RatingEnum(Integer key) {
        this.key = key;
    }

    public static RatingEnum fromKey(Integer key) {
        for (RatingEnum re : RatingEnum.values()) {
            if (re.getKey().equals(key)) {
                return re;
            }
        }
        return null;
    }

    public Integer getKey() {
        return key;
    }
  }
