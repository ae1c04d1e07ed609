/*
 * Holds int string IDs for the upgrade screen's title and description, their dismissable variants,
 * and an error text for the store.
 */
package com.cytefen.android.forcedupgrade;

public final class R$string {
  public static final int forced_upgrade_description = 2132017959;

  public static final int forced_upgrade_dismissable_description = 2132017960;

  public static final int forced_upgrade_dismissable_title = 2132017961;

  public static final int forced_upgrade_play_store_error = 2132017962;

  public static final int forced_upgrade_title = 2132017963;
}
