package com.cytefen.android.photo

import android.graphics.Paint
import android.graphics.Path

/**
 * Class used for saving each brush path drawn on the bitmap.
 */
data class PathData(val path: Path, val paint: Paint)
