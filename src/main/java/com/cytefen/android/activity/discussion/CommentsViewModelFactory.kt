/*
 * Supplies the ViewModelProvider with the comment thread list view model. It holds the resources,
 * thread holder, default filter, callback, saved bundle, repositories, metrics provider, content
 * resolver and upload size limit, and passes all of them into each model it creates.
 */
package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository

/**
 * Each argument is stored only to be forwarded unchanged. The same instances go to every view
 * model this factory creates.
 */
class CommentsViewModelFactory(
    private val _resources: Resources,
    private val _commentThreadHolder: CommentThreadHolder,
    private val _defaultFilter: CommentThreadsFilter,
    private val _callback: Callback,
    private val _bundle: Bundle?,
    private val _conversationsRepository: ConversationsRepository,
    private val _accountInfoRepository: AccountInfoRepository,
    private val _asyncConversationsRepository: AsyncConversationsRepository,
    private val _asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
    private val _metricsProvider: MetricsProvider,
    private val _contentResolver: ContentResolver,
    private val _maxUploadSize: Long
) : ViewModelProvider.Factory {
    /**
     * Returns a CommentThreadListViewModel whatever modelClass asks for, through an unchecked cast
     * to T. The factory therefore suits only requests for that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CommentThreadListViewModel(
            _resources,
            _commentThreadHolder,
            _defaultFilter,
            _callback,
            _bundle,
            _conversationsRepository,
            _accountInfoRepository,
            _asyncConversationsRepository,
            _asyncCommentAttachmentRepository,
            _metricsProvider,
            _contentResolver,
            _maxUploadSize
        ) as T
    }
}
