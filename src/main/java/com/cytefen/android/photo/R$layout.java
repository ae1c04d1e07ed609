/*
 * Declares the one layout ID constant, set once when the class initializes.
 */
package com.cytefen.android.photo;

public final class R$layout {
	public static final int photo_edit_controller;

	static {
		photo_edit_controller = 2131558807;
	}
}
