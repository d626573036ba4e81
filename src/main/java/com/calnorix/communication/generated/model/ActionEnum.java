/*
 * Two actions, each paired with a lowercase key string; fromKey scans all constants and returns
 * null for an unknown or null key.
 */
package com.calnorix.communication.generated.model;

public enum ActionEnum {
    FOLLOW("follow"),
    UNFOLLOW("unfollow");

    private final String key;

    private ActionEnum(String key) {
        this.key = key;
    }

    public static ActionEnum fromKey(String key) {
        for (ActionEnum ae : ActionEnum.values()) {
            if (ae.getKey().equals(key)) {
                return ae;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
}
