package com.cytefen.android.activity.sheet.statemachine

import android.os.Bundle

/**
 * The request/dispatch core that the card, Gantt and list machines share. One row operation runs
 * at a time: while it, a refresh or a load is pending, edit requests are dropped. Requests reach
 * the action handlers (H) through the dispatcher. Only the state is saved; a pending refresh or
 * operation does not outlive the activity.
 */
abstract class ViewStateMachineBase<H>(
    private val dispatch: (Runnable) -> Unit,
    private val stateKey: String
) : CommonViewStateMachine {

    enum class State { NOT_LOADED, IDLE, REFRESHING, ROW_OPERATION, CUT_ROW, DRAGGING_CARD }

    var state = State.NOT_LOADED
        protected set
    private val actionHandlers = LinkedHashSet<H>()

    override val canPerformEditOperation: Boolean
        get() = state == State.IDLE

    protected fun addHandler(handler: H) {
        actionHandlers.add(handler)
    }

    protected fun removeHandler(handler: H) {
        actionHandlers.remove(handler)
    }

    /** Calls the handler's refresh (each handler type declares its own). */
    protected abstract fun refresh(handler: H)

    protected fun request(next: State?, action: (H) -> Unit) {
        if (next != null) {
            state = next
        }
        dispatch(Runnable { actionHandlers.toList().forEach(action) })
    }

    override fun handleLoadComplete() {
        if (state == State.NOT_LOADED) {
            state = State.IDLE
        }
    }

    override fun handleRefreshResponseOk() {
        if (state == State.REFRESHING) {
            state = State.IDLE
        }
    }

    override fun handleRefreshResponseFailure() = handleRefreshResponseOk()

    override fun handleRowOperationResponseOk() {
        if (state == State.ROW_OPERATION) {
            state = State.IDLE
        }
    }

    override fun handleRowOperationResponseFailure() = handleRowOperationResponseOk()

    override fun refresh() {
        if (state == State.IDLE || state == State.NOT_LOADED) {
            request(State.REFRESHING) { refresh(it) }
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString(stateKey, state.name)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val saved = savedInstanceState.getString(stateKey) ?: return
        state = restoredState(State.valueOf(saved))
    }

    /** The state a saved one comes back as: NOT_LOADED stays, anything else is IDLE. */
    protected open fun restoredState(saved: State): State =
        if (saved == State.NOT_LOADED) State.NOT_LOADED else State.IDLE
}
