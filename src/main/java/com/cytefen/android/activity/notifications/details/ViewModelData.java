package com.cytefen.android.activity.notifications.details;

/**
 * Interface common to all view model data types.
 */
public interface ViewModelData
{
    /**
     * Called when the ViewModelData is no longer needed. Should free any resources or cached data here.
     */
    void destroy();
}
