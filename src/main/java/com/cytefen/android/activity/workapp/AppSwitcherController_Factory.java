/*
 * Builds AppSwitcherController objects from arguments supplied at call time. The instance get and
 * the static newInstance both end in the constructor, and the factory keeps no state, so one
 * instance from create can serve any number of calls.
 */
package com.cytefen.android.activity.workapp;

import com.cytefen.android.model.Session;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppSwitcherController_Factory {
  public AppSwitcherController get(Session session, String selectedAppId,
      AppSwitcherController.Callback callback) {
    return newInstance(session, selectedAppId, callback);
  }

  public static AppSwitcherController_Factory create() {
    return new AppSwitcherController_Factory();
  }

  public static AppSwitcherController newInstance(Session session, String selectedAppId,
      AppSwitcherController.Callback callback) {
    return new AppSwitcherController(session, selectedAppId, callback);
  }
}
