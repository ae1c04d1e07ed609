/*
 * Writes the repositories and the preferences provider that CommentThreadActivity needs straight
 * into its fields, one static method per field, with no null checks and no required order. It
 * covers the same five repositories as CommentThreadListActivity_MembersInjector, plus a
 * SharedPreferencesProvider that the list activity's injector does not set.
 */
package com.cytefen.android.activity.discussion;

import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.conversations.ConversationsRepository;

public final class CommentThreadActivity_MembersInjector {
  public static void injectContactsSearchRepository(CommentThreadActivity instance,
      ContactsSearchRepository contactsSearchRepository) {
    instance.contactsSearchRepository = contactsSearchRepository;
  }

  public static void injectConversationsRepository(CommentThreadActivity instance,
      ConversationsRepository conversationsRepository) {
    instance.conversationsRepository = conversationsRepository;
  }

  public static void injectAccountInfoRepository(CommentThreadActivity instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  /**
   * The synchronous conversations repository set above and this asynchronous one live in separate
   * fields, and setting one leaves the other untouched.
   */
  public static void injectAsyncConversationsRepository(CommentThreadActivity instance,
      AsyncConversationsRepository asyncConversationsRepository) {
    instance.asyncConversationsRepository = asyncConversationsRepository;
  }

  public static void injectAsyncCommentAttachmentRepository(CommentThreadActivity instance,
      AsyncCommentAttachmentRepository asyncCommentAttachmentRepository) {
    instance.asyncCommentAttachmentRepository = asyncCommentAttachmentRepository;
  }

  /**
   * Only this setter has no match in the list activity's injector.
   */
  public static void injectSharedPreferencesProvider(CommentThreadActivity instance,
      SharedPreferencesProvider sharedPreferencesProvider) {
    instance.sharedPreferencesProvider = sharedPreferencesProvider;
  }
}
