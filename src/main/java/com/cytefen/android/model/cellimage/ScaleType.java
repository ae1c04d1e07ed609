package com.cytefen.android.model.cellimage;

import com.cytefen.android.util.BitmapScaler;

/**
 * Chooses which BitmapScaler algorithm doLoadImage passes to BitmapLoader.
 */
public enum ScaleType
{
	Simple(BitmapScaler.ScaleAlgorithm.Simple),
	PreserveAspect(BitmapScaler.ScaleAlgorithm.PreserveAspect);

	ScaleType(BitmapScaler.ScaleAlgorithm scaleAlgorithm) { this.scaleAlgorithm = scaleAlgorithm; }

	final BitmapScaler.ScaleAlgorithm scaleAlgorithm;
}
