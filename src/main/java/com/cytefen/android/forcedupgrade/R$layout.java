/*
 * Holds the single int layout ID that the binding inflates for the forced-upgrade screen.
 */
package com.cytefen.android.forcedupgrade;

public final class R$layout {
  public static final int forced_upgrade_activity = 2131558587;
}
