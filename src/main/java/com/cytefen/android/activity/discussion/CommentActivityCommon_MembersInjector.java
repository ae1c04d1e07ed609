/*
 * Sets the session-intent and metrics providers on any CommentActivityCommon, whatever Locatable
 * type T it uses; each static method declares its own T, so the class's own type parameter is
 * never used.
 */
package com.cytefen.android.activity.discussion;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.model.Locatable;

public final class CommentActivityCommon_MembersInjector<T extends Locatable> {
  public static <T extends Locatable> void injectSessionIntentProvider(
      CommentActivityCommon<T> instance, SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static <T extends Locatable> void injectMetricsProvider(CommentActivityCommon<T> instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
