/*
 * Returns the string prefixed with the current instant as ISO-8601 text and " - ".
 */
package com.cytefen.mobileshared.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

fun String.prependingDate(): String = "${Clock.System.now().toEpochMilliseconds().let { Instant.fromEpochMilliseconds(it).toString() }} - $this"
