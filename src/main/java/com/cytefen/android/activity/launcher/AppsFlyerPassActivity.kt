package com.cytefen.android.activity.launcher

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cytefen.android.AppController
import com.cytefen.android.framework.activity.CytefenActivityBase

/**
 * A pass-through activity to resolve account id for Appsflyer integration.
 */
class AppsFlyerPassActivity: CytefenActivityBase() {

    /**
     * No screen metric is reported, because the activity finishes within onCreate.
     */
    override fun reportMetricsScreen() {
        // It's not needed as it's only used for deep-link pass-through.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appController = AppController.getInstance()

        // set customer id to the signed-in user's id
        val accountId: Long? = appController.model.session?.userId
        // The customer id is set only when there is a session with a user id. Without one, only
        // the deep link is forwarded.
        if(accountId != null) {
            appController.setCustomerIdAndStartAppsFlyer(application, accountId)
        }

        // notify deep link
        if(intent.data != null) {
            // This runs after the customer id is set, when there is one.
            appController.notifyDeepLink(this)
        }

        // done
        finish()
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Activity, appController: AppController, requestCode: Int) {
            val intent = Intent(context, AppsFlyerPassActivity::class.java)
            // latestDeepLink may be null, in which case onCreate skips notifyDeepLink.
            intent.data = appController.latestDeepLink // provide the latest deep link
            context.startActivityForResult(intent, requestCode)
        }
    }
}
