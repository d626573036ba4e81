/*
 * Adds a search field to the header of a tree page and shows only the child items that the
 * supplied filter accepts for the typed text. Each edit stores the field's text and calls
 * dataChanged, after which getChildren rebuilds the visible list from the parent's children unless
 * a cached list is present. Before any text is typed, or after clearSearch, all children are shown
 * unfiltered.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnorix.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationTreeItemWrapperSearch extends NavigationTreeItemPage
{
    /**
     * Decides for each child whether it matches the search text; getChildren calls it once per
     * child while a search is active.
     */
    NavigationTreeItemFilter mNavigationTreeItemFilter;
    /**
     * Null means no search is active; an emptied field still gives a non-null empty string, so the
     * filter is then called with "" for every child.
     */
    String searchText;

    public NavigationTreeItemWrapperSearch(String title,
                                           NavigationTreeItemFilter filter)
    {
        super(title);
        mNavigationTreeItemFilter = filter;
    }

    @Override
    public void setupHeaderView(ViewGroup view)
    {
        super.setupHeaderView(view);

        LayoutInflater layoutInflater = (LayoutInflater) view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchView =
                layoutInflater.inflate(R.layout.navigationtree_item_search, null);
        final EditText textView =
                (EditText) searchView.findViewById(R.id.searchField);
        textView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // The text is stored before dataChanged is called, so any getChildren call made
                // during the refresh already filters by the new text.
                searchText = textView.getText().toString();
                dataChanged();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        view.addView(searchView);
    }

    @Override
    public List<NavigationTreeItem> getChildren()
    {
        List<NavigationTreeItem> displayChildren;

        // A non-null mChildrenCache is returned as it is, so neither the search text nor the
        // filter is applied to it.
        if (mChildrenCache != null)
        {
            displayChildren = mChildrenCache;
        }
        else
        {
            displayChildren = new ArrayList<>();
            List<NavigationTreeItem>
                    allChildren =
                    super.getChildren();
            if (searchText != null)
            {
                for (NavigationTreeItem navigationTreeItem : allChildren)
                {
                    if (mNavigationTreeItemFilter.display(searchText,
                            navigationTreeItem))
                    {
                        displayChildren.add(navigationTreeItem);
                    }
                }
            }
            else
            {

                // With no search, the parent's own list is returned rather than a copy, e.g. three
                // children give the same three items in the same order.
                displayChildren = allChildren;
            }
        }
        return displayChildren;
    }

    public void clearSearch()
    {
        // Only the field is reset; the unfiltered list appears at the next getChildren call that
        // builds the list.
        searchText = null;
    }
}
