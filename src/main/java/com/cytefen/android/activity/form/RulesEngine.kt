package com.cytefen.android.activity.form

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.metrics.MetricsReporter
import java.util.LinkedList
import java.util.concurrent.TimeoutException

class RulesEngine {
    enum class Visibility {
        NoChange,
        Show,
        Hide,
    }

    /**
     * Field key to the single Show rule that decides its visibility.
     */
    private val _mapKeyToLogic = LinkedHashMap<String, FormData.Component.Logic.Rule.OperatorRule>()
    /**
     * Reverse index: a key a rule reads, to the fields whose rules read it.
     */
    private val _mapFieldsChanged = LinkedHashMap<String, MutableSet<String>>()

    fun add(key: String, logic: List<FormData.Component.Logic>?) {
        if (logic == null || key.isBlank()) {
            return
        }

        // Only the first valid Show logic counts; other logic types are ignored.
        logic.firstOrNull { it.type == FormData.Component.Logic.LogicType.Show && it.isValid }?.rule?.let { rule ->
            _mapKeyToLogic[key] = rule
            rule.keySet.forEach {
                if (!_mapFieldsChanged.containsKey(it)) {
                    _mapFieldsChanged[it] = mutableSetOf(key)
                } else {
                    _mapFieldsChanged[it]?.add(key)
                }
            }
        }
    }

    fun evaluateField(
        fieldKey: String,
        formValues: FormValues,
        onFieldEvaluated: (key: String, visibility: Visibility) -> Boolean
    ) {
        // Go through the circular dependencies and figure out who needs to be updated
        // and in what order, breadth first would do it.

        _mapFieldsChanged[fieldKey]?.let { connectedFields ->
            val fieldQueue: LinkedList<String> = LinkedList(connectedFields)
            val start = System.currentTimeMillis()

            // Dependents are queued only when the callback returns true, so fields reported as
            // unchanged end the chain.
            while (fieldQueue.isNotEmpty()) {
                val key = fieldQueue.removeFirst()
                val visibility = evaluate(key, formValues)

                if (onFieldEvaluated(key, visibility)) {
                    _mapFieldsChanged[key]?.let { changedSubFields ->
                        fieldQueue.addAll(changedSubFields)
                    }
                }

                // There should be a hard breakout after some time to deal with circular dependency.
                val elapsed = System.currentTimeMillis() - start

                // A cycle whose callbacks keep returning true never empties the queue; at 250 ms
                // the walk stops and the queued fields stay unevaluated.
                if (elapsed >= 250) {
                    MetricsReporter.getInstance().reportException(
                        TimeoutException("Warning: RulesEngine evaluating for 250 ms. Force stop."),
                        false,
                        "RulesEngine ran too long"
                    )
                    fieldQueue.clear()
                    break
                } else if (elapsed >= 100) {
                    // From 100 ms on, this warning repeats on every pass until the queue empties
                    // or the cutoff hits.
                    MetricsReporter.getInstance().reportException(
                        TimeoutException("Warning: RulesEngine evaluating for 100 ms"),
                        false,
                        "RulesEngine running long"
                    )
                }
            }
        }
    }

    private fun evaluate(key: String, formValues: FormValues): Visibility {
        _mapKeyToLogic[key]?.let { rule ->
            return if (evaluate(rule, formValues)) Visibility.Show else Visibility.Hide
        }
        // Fields without a rule report NoChange.
        return Visibility.NoChange
    }
}
