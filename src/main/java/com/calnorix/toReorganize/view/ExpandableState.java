/*
 * Four expandable states, each tied to a fixed int, with getState turning an int back into a
 * state.
 */
package com.calnorix.toReorganize.view;

/**
* Enum of expandable states with their int values
*/
public enum ExpandableState {

    UNDEFINED(0), COLLAPSED(1), EXPANDED(2), HIDDEN(3);

    private final int value;

    private ExpandableState(int value) {
        this.value = value;
    }

    /**
     * Any int other than 1, 2 or 3, such as 0, -1 or 7, maps to UNDEFINED.
     */
    public static ExpandableState getState(int value) {
        return value == COLLAPSED.getValue() ? COLLAPSED :
         value == EXPANDED.getValue() ? EXPANDED :
           value == HIDDEN.getValue() ? HIDDEN : UNDEFINED;
    }

    public int getValue() { return value; }

    public String toString() {
        return this == COLLAPSED ? "COLLAPSED" : this == EXPANDED ? "EXPANDED" : this == HIDDEN ? "HIDDEN" : "UNDEFINED";
    }

}
