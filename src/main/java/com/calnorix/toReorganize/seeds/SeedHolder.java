/*
 * Holds the app's seeds in one process-wide instance: all seeds, the selected seeds, and the
 * nearby markets, each wrapped as SeedWrapper. The list getters return the live lists, so every
 * caller shares and can change the same state. initSeeds replaces all seeds and then adds
 * preselected seeds and those matching the device locale to the selection, without clearing it.
 * setNearbyMarkets replaces the nearby list and makes it the full set of selected MARKET seeds.
 * The typed getters return new filtered lists instead of live ones.
 */
package com.calnorix.toReorganize.seeds;

import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.locales.MyLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class SeedHolder {
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static SeedHolder sInstance = new SeedHolder();
  private ArrayList<SeedWrapper> mAllSeeds;
  private ArrayList<SeedWrapper> mSelectedSeeds;
  private ArrayList<SeedWrapper> mNearbyMarkets;
  private Comparator<SeedWrapper> mAlphabeticalComparator = new Comparator<SeedWrapper>() {
    @Override
    public int compare(SeedWrapper leftSeed, SeedWrapper rightSeed) {
      // Compares labels with String.compareTo, which is case-sensitive, so uppercase letters sort
      // before lowercase ones.
      return leftSeed.getLabel().compareTo(rightSeed.getLabel());
    }
  };

  private SeedHolder() {
    mAllSeeds = new ArrayList<>();
    mSelectedSeeds = new ArrayList<>();
    mNearbyMarkets = new ArrayList<>();
  }

  public static SeedHolder getInstance() {
    return sInstance;
  }


  public ArrayList<SeedWrapper> getAllSeeds() {
    return mAllSeeds;
  }

  /**
   * Only the list of all seeds is cleared here. Earlier selections remain, and additions are
   * skipped for seeds the selection already contains.
   */
  public void initSeeds(ArrayList<Seed> allSeeds) {
    mAllSeeds.clear();
    for (Seed seed : allSeeds) {
      mAllSeeds.add(new SeedWrapper(seed));
    }
    addPreselectedSeeds();
  }

  private void addPreselectedSeeds() {
    for (SeedWrapper seed : mAllSeeds) {
      // The null check on getPreselect comes first, so a missing flag counts as not preselected
      // instead of failing when unboxed.
      if (seed.getPreselect() != null && seed.getPreselect() && !mSelectedSeeds.contains(seed)) {
        mSelectedSeeds.add(seed);
      }
    }
    for (SeedWrapper seed : mAllSeeds) {
      MyLocale locale = MyLocale.newInstance(seed);
      // Both country and language must equal the device default locale for the seed to be
      // selected.
      if (locale.getLocale().getCountry().equals(Locale.getDefault().getCountry()) &&
              locale.getLocale().getLanguage().equals(Locale.getDefault().getLanguage()) && !mSelectedSeeds.contains(seed)) {
        mSelectedSeeds.add(seed);
      }
    }
  }

  public ArrayList<SeedWrapper> getSelectedSeeds() {
    return mSelectedSeeds;
  }

  public ArrayList<SeedWrapper> getNearbyMarkets() {
    return mNearbyMarkets;
  }

  public void setNearbyMarkets(ArrayList<Seed> nearbyMarkets) {
    mNearbyMarkets.clear();
    for (Seed seed : nearbyMarkets) {
      mNearbyMarkets.add(new SeedWrapper(seed));
    }
    // Every MARKET in the selection is replaced by the nearby markets, which drops markets that
    // were selected before.
    updateSelectedSeeds(mNearbyMarkets, Seed.TypeEnum.MARKET);
  }

  public ArrayList<SeedWrapper> getAllSeeds(Seed.TypeEnum type) {
    ArrayList<SeedWrapper> seedsOfType = new ArrayList<>();
    for (SeedWrapper seed : mAllSeeds) {
      if (seed.getType().equals(type)) {
        seedsOfType.add(seed);
      }
    }
    // Each call returns a new list sorted by label, so sorting it never changes mAllSeeds.
    Collections.sort(seedsOfType, mAlphabeticalComparator);
    return seedsOfType;
  }

  public ArrayList<SeedWrapper> getSelectedSeeds(Seed.TypeEnum type) {
    ArrayList<SeedWrapper> seedsOfType = new ArrayList<>();
    for (SeedWrapper seed : mSelectedSeeds) {
      if (seed.getType().equals(type)) {
        seedsOfType.add(seed);
      }
    }
    return seedsOfType;
  }

  public void clearSelectedSeeds() {
    mSelectedSeeds.clear();
  }

  public void updateSelectedSeeds(ArrayList<SeedWrapper> seeds, Seed.TypeEnum type) {
    // Remove all seeds of the corresponding type
    for (Iterator<SeedWrapper> it = mSelectedSeeds.iterator(); it.hasNext(); ) {
      SeedWrapper selectedSeed = it.next();
      if (selectedSeed.getType().equals(type)) {
        it.remove();
      }
    }

    // Add the new ones
    for (SeedWrapper seed : seeds) {
      // Seeds already selected are skipped, so repeated entries in seeds are added only once.
      if (!mSelectedSeeds.contains(seed)) {
        mSelectedSeeds.add(seed);
      }
    }
  }
}
