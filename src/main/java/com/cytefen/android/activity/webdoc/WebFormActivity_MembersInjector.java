/*
 * Sets the activity's homeRepository field directly to the given HomeRepository, with no checks.
 */
package com.cytefen.android.activity.webdoc;

import com.cytefen.android.repositories.home.HomeRepository;

public final class WebFormActivity_MembersInjector {
    public static void injectHomeRepository(WebFormActivity webFormActivity, HomeRepository homeRepository) {
        webFormActivity.homeRepository = homeRepository;
    }
}
