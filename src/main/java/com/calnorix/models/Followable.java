/*
 * Common contract for items a user can follow, such as categories and channels.
 */
package com.calnorix.models;

public interface Followable {
    String getUuid();

    boolean isFollowed();

    void setFollowed(boolean followed);

    void toggleFollowed();

    String getName();
}
