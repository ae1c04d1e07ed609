/*
 * Holds a view model's current data and owns its lifetime: replacing or clearing the data destroys
 * the old object first. Subclasses only build new data, and createData is package-private, so
 * building goes through the details controller in this package.
 */
package com.cytefen.android.activity.homenew.notifications.details;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cytefen.android.model.Notification;

public abstract class DetailsViewModel<T extends ViewModelData> {
    private T m_data;

    public void destroy() {
        T cast = m_data;
        if (cast != null) {
            cast.destroy();
        }
        m_data = null;
    }

    /**
     * Passing null clears the data after destroying what was held.
     */
    public final void setData(T data) {
        T old = m_data;
        if (old != null) {
            old.destroy();
        }
        m_data = data;
    }

    @Nullable
    public final T getData() {
        return m_data;
    }

    /* package */ T createData(Context context, Notification notification) {
        return doCreateViewModelData(context, notification);
    }

    protected abstract T doCreateViewModelData(Context context, Notification notification);
}
