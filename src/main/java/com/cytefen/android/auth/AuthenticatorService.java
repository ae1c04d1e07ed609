/*
 * Bound service that hands out an Authenticator's binder. onCreate injects the repository and the
 * push manager, initializes AppController, then builds the Authenticator from them.
 */
package com.cytefen.android.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytefen.android.AppController;
import com.cytefen.android.Cytefen;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import javax.inject.Inject;

public final class AuthenticatorService extends Service {

    @Inject
    public AccountInfoRepository m_accountInfoRepository;

    @Inject
    public PushNotificationsManager m_pushNotificationsManager;

    public Authenticator m_authenticator;

    @Override
    public void onCreate() {
        Cytefen application = (Cytefen) getApplicationContext();
        // Injection must come before the Authenticator constructor below; otherwise both fields
        // would still be null when they are passed in.
        application.getAppComponent().inject(this);

        AppController.init(this);
        m_authenticator = new Authenticator(this, m_accountInfoRepository, m_pushNotificationsManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder of the Authenticator made in onCreate, which Android runs before any
        // onBind call.
        return m_authenticator.getIBinder();
    }
}
