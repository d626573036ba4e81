/*
 * Backs a checkable list of markets in which the nearby ones come first, followed by a separator
 * row. The constructor sorts the caller's allMarkets list in place. notifyDataSetChanged(String)
 * then rebuilds mResultList and mMatchingNearbyMarkets for the current filter. getCount adds one
 * row for the separator, and getMarket shifts positions after the separator back by one to index
 * mResultList. A row click toggles the market's membership in mSelectedMarkets and tells the
 * listener.
 */
package com.calnorix.toReorganize.seeds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.calnorix.R;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.ContentSelectorFragment;
import com.calnorix.toReorganize.LocalChannelsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists markets with the nearby ones first. While nearby markets are shown, a non-clickable
 * separator row follows them. Checking a row edits the selected list passed in, not a copy.
 */
public class MarketsListAdapter extends BaseAdapter {
  private static final int TYPE_MARKET = 0;
  private static final int TYPE_SEPARATOR = 1;
  /**
   * The filter value that means show every market.
   */
  private static final String EMPTY_FILTER = "";

  private ArrayList<SeedWrapper> mResultList;
  private ArrayList<SeedWrapper> mAllMarkets, mNearbyMarkets, mSelectedMarkets;
  /**
   * The nearby markets that pass the current filter. Its size is the row position of the
   * separator.
   */
  private ArrayList<SeedWrapper> mMatchingNearbyMarkets;
  private Context mContext;
  private String mFilter;
  private ContentSelectorFragment.ListChangedListener mListChangedListener;


  public MarketsListAdapter(Context context, LocalChannelsFragment localChannelsListener, ArrayList<SeedWrapper> allMarkets,
                            ArrayList<SeedWrapper> nearbyMarkets, ArrayList<SeedWrapper> selectedMarkets) {
    mContext = context;
    // Only onSelectionChange is called on this listener.
    mListChangedListener = localChannelsListener;
    mAllMarkets = allMarkets;
    mNearbyMarkets = nearbyMarkets;
    mSelectedMarkets = selectedMarkets;
    keepNearbyMarketsOnTop();
  }

  private void keepNearbyMarketsOnTop() {
    if (mNearbyMarkets != null && !mNearbyMarkets.isEmpty()) {
      // Boolean.compareTo orders false before true, so comparing rhs to lhs puts nearby markets
      // first. For example, with lhs nearby and rhs not, FALSE.compareTo(TRUE) is negative and lhs
      // sorts ahead. Collections.sort is stable, so each group keeps its earlier order.
      Collections.sort(mAllMarkets, new Comparator<SeedWrapper>() {
        public int compare(SeedWrapper lhs, SeedWrapper rhs) {
          Boolean isLhsNearby = mNearbyMarkets.contains(lhs);
          Boolean isRhsNearby = mNearbyMarkets.contains(rhs);
          return isRhsNearby.compareTo(isLhsNearby);
        }
      });
    }
    // Builds the initial data with no filter, so the adapter is usable as soon as it is
    // constructed.
    notifyDataSetChanged(EMPTY_FILTER);
  }

  /**
   * The entry point for changing the filter. The data is rebuilt before the base notify, so the
   * list redraws against the new contents.
   */
  public void notifyDataSetChanged(String filter) {
    mFilter = filter;
    refreshData();
    super.notifyDataSetChanged();
  }

  private void refreshData() {
    // Filter the results
    if (mFilter != null && !mFilter.isEmpty()) {

      mResultList = new ArrayList<>();
      for (SeedWrapper market : mAllMarkets) {
        // A case-insensitive substring match. Because mResultList keeps mAllMarkets' order, the
        // matching nearby markets stay at its front.
        if (market.getLabel().toLowerCase().contains(mFilter.toLowerCase())) {
          mResultList.add(market);
        }
      }

      // A copy of the nearby markets trimmed to those in the results. For example, with 3 nearby
      // markets of which 2 match the filter, its size is 2, and the separator lands at row 2.
      mMatchingNearbyMarkets = new ArrayList<>(mNearbyMarkets);
      mMatchingNearbyMarkets.retainAll(mResultList);

    } else {  // No filter, list stays untouched, only nearby markets are pushed on top
      // Copies are made, so later rebuilds never modify the caller's lists.
      mResultList = new ArrayList<>(mAllMarkets);
      mMatchingNearbyMarkets = new ArrayList<>(mNearbyMarkets);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The separator sits right after the nearby rows, at the position equal to the matching nearby
    // count. When there is no filter, that count is the full nearby list size.
    return (!mMatchingNearbyMarkets.isEmpty() && position == mMatchingNearbyMarkets.size()) ||
            (mFilter.isEmpty() && !mNearbyMarkets.isEmpty() && position == mNearbyMarkets.size()) ?
            TYPE_SEPARATOR : TYPE_MARKET;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    // Only market rows are enabled, so the separator row cannot be clicked.
    return getItemViewType(position) == TYPE_MARKET;
  }

  @Override
  public int getCount() {
    // A separator is added only when at least one nearby market is present in the results. For
    // example, 10 results with 2 of them nearby give 11 rows.
    int numberOfSeparators = (mNearbyMarkets == null || mNearbyMarkets.isEmpty()) ?
            0 : (mMatchingNearbyMarkets.isEmpty()) ? 0 : 1;
    return mResultList.size() + numberOfSeparators;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  /**
   * Maps a list row to an index in mResultList. Rows before the separator keep their index, and
   * rows after it subtract one. For example, with 2 nearby rows, row 3 maps to index 2.
   */
  private SeedWrapper getMarket(int position) {
    if (mNearbyMarkets == null || mNearbyMarkets.isEmpty() || mMatchingNearbyMarkets.isEmpty() ||
            position < mMatchingNearbyMarkets.size()) { // no separator before this position
      return mResultList.get(position);
    } else {
      return mResultList.get(position - 1);
    }
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    int type = getItemViewType(position);

    // Change UI behaviour if the current element is a Separator
    if (type == TYPE_MARKET) {
      ViewHolder vh;
      // Recycle
      if (view == null) {
        view = View.inflate(mContext, R.layout.market_list_item, null);
        vh = new ViewHolder();
        vh.marketName = (CheckedTextView) view.findViewById(R.id.market);
        vh.checkBox = (CheckBox) view.findViewById(R.id.market_checkbox);
        view.setTag(vh);
      } else {
        vh = (ViewHolder) view.getTag();
      }
      // The holder keeps the market itself, so the click listener can toggle it without knowing
      // the row position.
      SeedWrapper market = getMarket(position);
      vh.market = market;
      vh.marketName.setText(market.getLabel());

      // Is market selected
      boolean isChecked = mSelectedMarkets.contains(market);
      vh.marketName.setChecked(isChecked);
      vh.checkBox.setChecked(isChecked);
      view.setOnClickListener(mOnClickListener);

    } else {// Injection of the separator
      // A separator view is inflated fresh on every call. Because the adapter reports two view
      // types, a recycled market view is never passed in here.
      view = View.inflate(mContext, R.layout.market_list_item_separator, null);
    }
    return view;
  }

  /**
   * Toggles the clicked market in the selection, updates both checkable widgets to the new state,
   * and then notifies the listener.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ViewHolder vh = (ViewHolder) v.getTag();
      SeedWrapper market = vh.market;
      boolean isChecked = mSelectedMarkets.contains(market);

      // Toggle market states
      if (isChecked) {
        mSelectedMarkets.remove(market);
      } else {
        mSelectedMarkets.add(market);
      }
      isChecked = !isChecked;
      vh.marketName.setChecked(isChecked);
      vh.checkBox.setChecked(isChecked);
      mListChangedListener.onSelectionChange();
    }
  };

  /**
   * Returns the same list instance that the row clicks modify.
   */
  public ArrayList<SeedWrapper> getSelectedMarkets() {
    return mSelectedMarkets;
  }

  private static class ViewHolder {
    SeedWrapper market;
    CheckedTextView marketName;
    CheckBox checkBox;
  }
}
