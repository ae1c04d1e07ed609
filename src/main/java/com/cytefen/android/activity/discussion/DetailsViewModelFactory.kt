/*
 * Supplies a ViewModelProvider with a CommentThreadDetailsViewModel whose thread, resources,
 * repositories, metrics, content resolver, upload limit and preferences are all fixed when the
 * factory is built. Each constructor argument is kept unchanged and passed, in the same order, to
 * the view model. Whatever model class is requested, the same view model type is returned.
 */
package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository

/**
 * _bundle may be null and is passed on unchanged; the factory adds no default for it.
 */
class DetailsViewModelFactory(
    private val _resources: Resources,
    private val _commentThreadHolder: CommentThreadHolder,
    private val _commentThread: CommentThread,
    private val _callback: Callback,
    private val _bundle: Bundle?,
    private val _conversationsRepository: ConversationsRepository,
    private val _accountInfoRepository: AccountInfoRepository,
    private val _asyncConversationsRepository: AsyncConversationsRepository,
    private val _asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
    private val _metricsProvider: MetricsProvider,
    private val _contentResolver: ContentResolver,
    private val _maxUploadSize: Long,
    private val _sharedPreferencesProvider: SharedPreferencesProvider
) : ViewModelProvider.Factory {

    /**
     * modelClass is never inspected, and the cast to T is unchecked, so callers must request
     * CommentThreadDetailsViewModel; any other T only shows up as a ClassCastException where the
     * caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CommentThreadDetailsViewModel(
        _resources,
        _commentThreadHolder,
        _commentThread,
        _callback,
        _bundle,
        _conversationsRepository,
        _accountInfoRepository,
        _asyncConversationsRepository,
        _asyncCommentAttachmentRepository,
        _metricsProvider,
        _contentResolver,
        _maxUploadSize,
        _sharedPreferencesProvider
    ) as T
}
