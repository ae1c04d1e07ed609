package com.cytefen.mobileshared.sheetengine.util

operator fun Long.plus(other: UnixDuration): Long {
    // Headroom is taken from this, so the check itself cannot overflow. Results clip to different
    // upper and lower bounds.
    if (this >= 0) {
        val maxDuration = 3155633032694400000L - this

        // If the duration would put us over the limit, just return the limit
        if (other.millisecondsValue > maxDuration) return 3155633032694400000L
    } else {
        val minDuration = -3155757335596800000L - this

        // If the duration would put us under the limit, just return the limit
        if (other.millisecondsValue < minDuration) return -3155757335596800000L
    }

    // The other parameters work fine together, just add them together
    return this + other.millisecondsValue
}
