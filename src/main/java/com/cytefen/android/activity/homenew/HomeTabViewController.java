package com.cytefen.android.activity.homenew;

import android.os.Bundle;

import com.cytefen.android.framework.legacymvc.ViewController;

/**
 * Views that are shown within New Home Tab Controller implements this interface to be able to receive item open requests.
 *
 * @param <T> parameter type for the open operation.
 */
public interface HomeTabViewController<T> extends ViewController {

    /**
     * Invoked when an item within this view's container needs to be opened.
     *
     * Implementations must not assume that open is always preceded with onCreate / onCreateView, so attention must
     * be paid to not nullify you instance state based on open for example.
     *
     * @param item item to open.
     * @param extras extra instance state.
     */
    void open(T item, Bundle extras);
}
