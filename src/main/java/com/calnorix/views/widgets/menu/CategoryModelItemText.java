/*
 * Menu item for a Category that keeps a typed reference, so getModel returns a Category without a
 * cast.
 */
package com.calnorix.views.widgets.menu;

import com.calnorix.models.Category;

public class CategoryModelItemText extends FollowableModelItemText {

    private Category mCategory;

    public CategoryModelItemText(Category category) {
        super(category);
        mCategory = category;
    }

    @Override
    public Category getModel() {
        return mCategory;
    }
}
