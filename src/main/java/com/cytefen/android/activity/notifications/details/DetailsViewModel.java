package com.cytefen.android.activity.notifications.details;

import android.content.Context;

import com.cytefen.android.model.Notification;

/**
 * Defines a strategy for generating asynchronous representations of state for view controllers.
 * The idea is to extract all async work from the view controller so it can focus on being a
 * controller.
 */
public abstract class DetailsViewModel<T extends ViewModelData> {
    /**
     * Owned by this model. Replacing or clearing it destroys the old instance.
     */
    public T m_data;

    public void destroy() {
        if (m_data != null) {
            m_data.destroy();
        }
        m_data = null;
    }

    /**
     * Destroys the currently held data before storing the new value. Null is allowed and clears
     * the model.
     */
    public final void setData(T data) {
        if (m_data != null) {
            m_data.destroy();
        }
        m_data = data;
    }

    public final T getData() {
        return m_data;
    }

    public abstract T doCreateViewModelData(Context context, Notification notification);

    /**
     * Called on the background build queue, not the main thread.
     */
    public T createData(Context context, Notification notification) {
        return doCreateViewModelData(context, notification);
    }
}
