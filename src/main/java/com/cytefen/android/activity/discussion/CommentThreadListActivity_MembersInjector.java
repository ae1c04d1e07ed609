/*
 * Writes the five repositories CommentThreadListActivity needs straight into its fields, one
 * static method per field. A null argument is stored without a check, and a repeated call replaces
 * the earlier value. The set matches CommentThreadActivity_MembersInjector except for the
 * SharedPreferencesProvider, which is not set here.
 */
package com.cytefen.android.activity.discussion;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.conversations.ConversationsRepository;

public final class CommentThreadListActivity_MembersInjector {
  public static void injectContactsSearchRepository(CommentThreadListActivity instance,
      ContactsSearchRepository contactsSearchRepository) {
    instance.contactsSearchRepository = contactsSearchRepository;
  }

  public static void injectConversationsRepository(CommentThreadListActivity instance,
      ConversationsRepository conversationsRepository) {
    instance.conversationsRepository = conversationsRepository;
  }

  public static void injectAccountInfoRepository(CommentThreadListActivity instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  /**
   * The synchronous repository set above and this asynchronous one live in separate fields, so
   * each must be injected on its own for the activity to have both.
   */
  public static void injectAsyncConversationsRepository(CommentThreadListActivity instance,
      AsyncConversationsRepository asyncConversationsRepository) {
    instance.asyncConversationsRepository = asyncConversationsRepository;
  }

  public static void injectAsyncCommentAttachmentRepository(CommentThreadListActivity instance,
      AsyncCommentAttachmentRepository asyncCommentAttachmentRepository) {
    instance.asyncCommentAttachmentRepository = asyncCommentAttachmentRepository;
  }
}
