package com.cytefen.android.activity.discussion

import android.app.Application
import androidx.lifecycle.ViewModel
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.Row
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.conversations.ConversationsApiService
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A row's conversations as the thread list shows them, from the sheet the stand-in server
 * holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationsTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession

    @Before
    fun setUp() {
        server = StubServer().start(0)
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        stub.close()
    }

    private val conversationsRepository by lazy {
        ConversationsRepositoryImpl(
            stub.session.apiClientProvider.authenticatedRetrofit.create(ConversationsApiService::class.java),
            Dispatchers.IO
        )
    }

    private fun <T : ViewModel> T.loaded(): T = apply {
        (this as ConversationsViewModel).load()
        idle { uiState.value?.let { !it.isLoading } == true }
    }

    @Test
    fun listsARowsConversations() {
        val row = stub.sheet(1001).locateItem(listOf(CytefenItemId(12003, "row"))) as Row
        val callback = answering<Callback>()
        val list = CommentsViewModelFactory(
            stub.context.resources, row, CommentThreadsFilter.ROW, callback, null, conversationsRepository,
            stub.accountInfoRepository, answering(), answering(), answering(), stub.context.contentResolver, 0
        ).create(CommentThreadListViewModel::class.java).loaded()
        assertEquals(listOf(13001L), list.threads.value.orEmpty().map { it.id })
    }

    private fun idle(state: () -> String = { "" }, condition: () -> Boolean) {
        if (!AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)) throw AssertionError("condition not reached: ${state()}")
    }
}
