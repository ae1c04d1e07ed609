/*
 * Holds a single integer string resource identifier, referenced by constant name.
 */
package com.cytefen.android.apiclientprovider;

public final class R$string {
  public static final int captcha = 2132017414;
}
