package com.cytefen.android.activity.webdoc

/**
 * Creates the controller that shows an external url in the ExternalUrlActivity.
 **/
interface ExternalUrlControllerFactory {
    /**
     * needsIframe may be null; workAppId defaults to null.
     */
    fun create(url: String, needsIframe: Boolean?, workAppId: String? = null): ExternalUrlController
}
