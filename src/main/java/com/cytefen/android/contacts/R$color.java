/*
 * Holds integer resource identifiers for two color resources, set in a static initializer.
 */
package com.cytefen.android.contacts;

public final class R$color {
	public static final int sm_lightestgray,
		white_fore;
	static {
		sm_lightestgray = 2131100709;
		white_fore = 2131100772;
	}
}
