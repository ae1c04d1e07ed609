/*
 * Names a trace or metric, passing firebaseString through to Firebase calls.
 */
package com.cytefen.android.metrics.firebase

/**
 * FirebaseReporter keys its trace map by Label, so implementations' equality decides lookup.
 */
interface Label {
    val firebaseString: String
}
