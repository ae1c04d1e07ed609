package com.cytefen.android.activity.homenew;

import com.cytefen.android.model.Home;

/**
 * Interface for controllers capable of refreshing the whole of home.
 */
public interface HomeRefresher {
    /**
     * Refreshes home.
     */
    void refreshHome(Home.Freshness freshness);
}
