/*
 * Keeps a list of listeners that subclasses walk between openIterator and closeIterator. While a
 * walk is open, add and remove requests are parked in separate pending lists and merged
 * afterwards, so the ArrayList is never changed under its own iterator.
 */
package com.calnorix.library.utils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Broadcaster<T> {
    private ArrayList<T> mListeners = new ArrayList<T>();
    private ArrayList<T> mNewListeners = new ArrayList<T>();
    private ArrayList<T> mDirtyListeners = new ArrayList<T>();
    private boolean mIsBusy = false;

    protected Iterator<T> openIterator() {
        this.mIsBusy = true;
        return this.mListeners.iterator();
    }

    protected void closeIterator() {
        this.mIsBusy = false;
        this.updateListeners();
    }

    /**
     * Removals go first. A listener removed and then re-added during one walk ends up removed,
     * because addListener skips it while it is still in mListeners.
     */
    private void updateListeners() {
        if(!this.mDirtyListeners.isEmpty()) {
            this.mListeners.removeAll(this.mDirtyListeners);
            this.mDirtyListeners.clear();
        }

        if(!this.mNewListeners.isEmpty()) {
            this.mListeners.addAll(this.mNewListeners);
            this.mNewListeners.clear();
        }

    }

    /**
     * Null, and a listener already present, are ignored, so registering twice still yields one
     * call per event.
     */
    public void addListener(T listener) {
        if(listener != null && !this.mListeners.contains(listener)) {
            if(this.mIsBusy) {
                if(!this.mNewListeners.contains(listener)) {
                    this.mNewListeners.add(listener);
                }
            } else {
                this.mListeners.add(listener);
            }
        }

    }

    public void removeListener(T listener) {
        if(listener != null && this.mListeners.contains(listener)) {
            if(this.mIsBusy) {
                if(!this.mDirtyListeners.contains(listener)) {
                    this.mDirtyListeners.add(listener);
                }
            } else {
                this.mListeners.remove(listener);
            }
        }

    }
}
