package com.cytefen.android.metrics

import android.app.Activity

import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.ApptentiveActivityInfo

class ApptentiveActivityInfoAdapter(val activity: Activity) {

    /**
     * The same object is passed on every register call, so the callback always returns the
     * activity this adapter was built with.
     */
    private val apptentiveActivityInfo: ApptentiveActivityInfo = object : ApptentiveActivityInfo {
        override fun getApptentiveActivityInfo(): Activity {
            return activity
        }

    }

    /**
     * Register the current activity with the ApptentiveActivityInfo callback.
     */
    fun register() {
        Apptentive.registerApptentiveActivityInfoCallback(apptentiveActivityInfo)
    }

    /**
     * Unregister the current activity from the ApptentiveActivityInfo callback.
     */
    fun unregister() {
        Apptentive.unregisterApptentiveActivityInfoCallback()
    }

}
