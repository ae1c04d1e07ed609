package com.cytefen.mobileshared.sheetengine.data

import co.touchlab.stately.concurrency.value
import com.cytefen.mobileshared.sheetengine.data.format.Typeface
import java.util.concurrent.atomic.AtomicReference

class TypeFaceDataCache {
  val globalTypefaces: Array<AtomicReference<Typeface?>>

  /**
   *  Registers a typeface under the given index in the global cache, unless one is already stored there.
   * */
  fun addToCacheIfNeeded(typefaceIndexId: Int, fontFamily: String, isSansSerif: Boolean) {
    val globalTypeface: AtomicReference<Typeface?> = globalTypefaces[typefaceIndexId]
    // The null check avoids building a Typeface. If two threads race, compareAndSet keeps the
    // first one stored.
    if (globalTypeface.value == null) {
      globalTypeface.compareAndSet(null, Typeface(fontFamily, isSansSerif))
    }
  }

  init {
    // There are 128 fixed slots, so an index outside 0..127 throws.
    globalTypefaces = Array(128, { AtomicReference<Typeface?>(null) })
  }
}
