/*
 * Declares one int constant, which FragmentCancelAccountBinding.inflate uses to pick the layout it
 * inflates.
 */
package com.cytefen.android.cancelaccount;

public final class R$layout {
  public static final int fragment_cancel_account = 2131558590;
}
