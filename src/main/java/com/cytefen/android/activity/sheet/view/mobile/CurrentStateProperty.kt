/*
 * Runs its hooks after every assignment to the machine's current state; the constructor's initial
 * value never passes through them.
 */
package com.cytefen.android.activity.sheet.view.mobile

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// Attaches each new state and notifies the machine's transition and init listeners.
internal class CurrentStateProperty(
    initialValue: StateImpl,
    private val machine: MobileViewStateMachine
) : ObservableProperty<StateImpl>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: StateImpl, newValue: StateImpl) {
        newValue.attach(machine.gridProvider)
        machine.onTransition?.invoke(oldValue, newValue)
        // Compared by equals, so reassigning the same state skips init but still attaches the
        // state and fires onTransition.
        if (oldValue != newValue) {
            machine.init?.invoke(newValue)
        }
    }
}
