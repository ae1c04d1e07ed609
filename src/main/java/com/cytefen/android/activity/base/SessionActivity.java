/*
 * Binds an activity to the app model's current session at creation; with no session it calls
 * finishAndRestart and leaves m_isInitialized false, which subclasses check through isInitialized
 * before their own setup.
 */
package com.cytefen.android.activity.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import com.cytefen.android.AppController;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.model.Session;

/**
 * Base activity that requires an active session; restarts the app when there is none.
 */
public abstract class SessionActivity extends CytefenActivityBase {
    public Session m_session;
    public boolean m_isInitialized;

    public final Session getSession() {
        return m_session;
    }

    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_session = AppController.getInstance().getModel().getSession();
        if (m_session == null) {
            // isInitialized stays false on this branch, so subclass onCreate code that checks it
            // returns early.
            finishAndRestart();
        } else {
            m_isInitialized = true;
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        m_isInitialized = false;
        m_session = null;
        super.onDestroy();
    }

    public boolean isInitialized() {
        return m_isInitialized;
    }
}
