/*
 * Each static method writes one dependency straight into an AttachmentListActivity field: a
 * session intent provider, a comment attachment repository or a metrics provider. Because the
 * writes are direct, those fields cannot be private. The methods are independent and can run in
 * any order.
 */
package com.cytefen.android.activity.attachment;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository;

public final class AttachmentListActivity_MembersInjector {
  public static void injectSessionIntentProvider(AttachmentListActivity instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectAsyncCommentAttachmentRepository(AttachmentListActivity instance,
      AsyncCommentAttachmentRepository asyncCommentAttachmentRepository) {
    instance.asyncCommentAttachmentRepository = asyncCommentAttachmentRepository;
  }

  public static void injectMetricsProvider(AttachmentListActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
