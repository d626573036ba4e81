package com.calnorix;

/**
 * Custom permission names, each prefixed with the com.calnorix package.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calnorix.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.calnorix.permission.RECEIVE_ADM_MESSAGE";
  }
}
