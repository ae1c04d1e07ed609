/*
 * Holds one integer string resource identifier, referenced by its constant name.
 */
package com.cytefen.android.attachment;

public final class R$string {
  public static final int rename = 2132019088;
}
