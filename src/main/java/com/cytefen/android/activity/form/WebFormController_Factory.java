/*
 * Builds WebFormController instances from a publish key, query string and callback, plus a Session
 * and HomeRepository fetched from Providers on each call. Every dependency goes through the
 * constructor, so no field injection follows.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.home.HomeRepository;

import dagger.internal.Provider;

public final class WebFormController_Factory {
  public final Provider<Session> sessionProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public WebFormController_Factory(Provider<Session> sessionProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
  }

  public WebFormController get(String publishKey, String queryString, WebFormController.Callback callback) {
    // The constructor interleaves the arguments: the two Strings first, then the two provided
    // dependencies, then the callback.
    return newInstance(publishKey, queryString, sessionProvider.get(), homeRepositoryProvider.get(), callback);
  }

  public static WebFormController_Factory create(Provider<Session> sessionProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    return new WebFormController_Factory(sessionProvider, homeRepositoryProvider);
  }

  public static WebFormController newInstance(String publishKey, String queryString,
      Session session, HomeRepository homeRepository, WebFormController.Callback callback) {
    return new WebFormController(publishKey, queryString, session, homeRepository, callback);
  }
}
