/*
 * Callback interface with one method, onDestroyed, taking no arguments.
 */
package com.calnorix.toReorganize;

public interface FragmentListener {

    void onDestroyed();
}
