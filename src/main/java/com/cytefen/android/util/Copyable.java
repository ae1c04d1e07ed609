/*
 * Lets implementers copy themselves; the static helper passes null through.
 */
package com.cytefen.android.util;

public interface Copyable extends Cloneable
{
  static <T extends Copyable> T makeCopy(T copyable)
  {
    return copyable != null ? (T)copyable.makeCopy() : null;
  }

  Copyable makeCopy();
}
