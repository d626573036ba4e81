/*
 * Category model that adds a local followed flag and a name-based sort order to the generated
 * category type, and reports its label as its name so categories and channels can be handled as
 * Followable items.
 */
package com.calnorix.models;

import com.calnorix.communication.generated.model.CategoryBase;

import java.util.Comparator;

public class Category extends CategoryBase implements Followable {

    public static final Comparator<? super Category> ALPHABETICAL_COMPARATOR = new Comparator<Category>() {
        @Override
        public int compare(Category lhs, Category rhs) {
            // A null name sorts before any non-null name, and two null names compare as equal.
            if (lhs.getName() == null) return rhs.getName() == null ? 0 : Integer.MIN_VALUE;
            if (rhs.getName() == null) return Integer.MAX_VALUE;

            return lhs.getName().compareTo(rhs.getName());
        }
    };

    private boolean followed = false;

    @Override
    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public void toggleFollowed() {
        setFollowed(!followed);
    }

    @Override
    public String getName() {
        return getLabel();
    }
}
