package com.cytefen.android.metrics.firebase

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import java.util.concurrent.ConcurrentHashMap

/**
 * Reports performance traces to Firebase.
 *
 * Running traces are kept per label:
 *      - Trace: measures the time between its start and stop. Running traces can contain
 *               metrics and attributes.
 *      - Metric: a long that can be incremented on a running trace.
 *      - Attribute: a string that can be attached to a running trace in order to correlate
 *                   traces to the attributes of the trace (e.g. time to load against
 *                   total number of rows).
 */
object FirebaseReporter {
    private val traceMap = ConcurrentHashMap<Label, Trace>()
    private var initialized = false

    /**
     * Start a trace for the label. Does nothing until [setInitialized] has been called.
     */
    fun startTrace(label: Label) {
        // Calls made before setInitialized are dropped, not queued, so those traces are never
        // recorded.
        if (!initialized) return
        // A second start for the same label replaces the entry without stopping the earlier trace.
        traceMap[label] = FirebasePerformance.getInstance().newTrace(label.firebaseString).also {
            it.start()
        }
    }

    /**
     * Stop and remove the running trace for the label, if there is one.
     */
    fun stopTrace(label: Label) {
        if (!traceMap.containsKey(label)) return
        // remove hands back the trace, so it is stopped at most once and later calls for the label
        // do nothing.
        traceMap.remove(label)?.stop()
    }

    /**
     * Add an attribute to the running trace for the label, if there is one.
     */
    fun addAttribute(label: Label, attribute: Attribute) {
        if (!traceMap.containsKey(label)) return
        traceMap[label]?.putAttribute(attribute.label, attribute.value)
    }

    /**
     * Increment a particular metric on the running trace for the label, if there is one.
     * The meaning of the metric is determined by the caller.
     */
    fun incrementMetric(label: Label, metricLabel: Label, incrementBy: Long) {
        if (!traceMap.containsKey(label)) return
        // The metric name comes from metricLabel, independent of the trace's own label.
        traceMap[label]?.incrementMetric(metricLabel.firebaseString, incrementBy)
    }

    fun doesAttributeExist(label: Label, attribute: Attribute): Boolean {
        if (!traceMap.containsKey(label)) return false

        val trace = traceMap[label]
        return trace?.let {
            // A null or empty attribute map counts as absent, and only keys are compared, not
            // values.
            val attributes = it.attributes ?: return false
            return attributes.isNotEmpty() && attributes.entries.any { (key) ->
                key.toString() == attribute.label
            }
        } ?: false
    }

    fun setInitialized() {
        // This is a one-way switch; nothing here resets it, so tracing stays enabled once set.
        initialized = true
    }
}
