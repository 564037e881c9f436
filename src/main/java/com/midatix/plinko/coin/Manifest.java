/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.midatix.plinko.coin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.midatix.plinko.coin.permission.C2D_MESSAGE";
  }
}
