/*
 * Pairs each scale option with the BitmapScaler algorithm that the bitmap loader applies when it
 * decodes and scales an image.
 */
package com.cytefen.android.framework.util;

import com.cytefen.android.util.BitmapScaler;

public enum ScaleType
{
	Simple(BitmapScaler.ScaleAlgorithm.Simple),
	PreserveAspect(BitmapScaler.ScaleAlgorithm.PreserveAspect);

	ScaleType(BitmapScaler.ScaleAlgorithm scaleAlgorithm) { this.scaleAlgorithm = scaleAlgorithm; }

	public final BitmapScaler.ScaleAlgorithm scaleAlgorithm;
}
