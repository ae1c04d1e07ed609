/*
 * Passes each runnable from the card state machine to Dispatcher.main.
 */
package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.activity.sheet.statemachine.CardStateMachine
import com.cytefen.smsheet.async.Dispatcher

class MainCardRequestDispatcher: CardStateMachine.CardRequestDispatcher {
    override fun dispatchRequest(runnable: Runnable) {
        Dispatcher.main(runnable)
    }
}
