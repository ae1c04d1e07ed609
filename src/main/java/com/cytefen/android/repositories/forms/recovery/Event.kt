package com.cytefen.android.repositories.forms.recovery

/**
 * What the user did with the failed submission recovery dialog, for metrics.
 */
enum class Event {
    DialogDisplayed,
    Recover,
    Discard,
    DiscardConfirmed,
    DiscardCancelled
}
