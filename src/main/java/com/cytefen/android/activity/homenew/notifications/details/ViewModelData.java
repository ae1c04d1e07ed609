/*
 * Data built for a details view model; destroy releases it when replaced or cleared.
 */
package com.cytefen.android.activity.homenew.notifications.details;

public interface ViewModelData {
    void destroy();
}
