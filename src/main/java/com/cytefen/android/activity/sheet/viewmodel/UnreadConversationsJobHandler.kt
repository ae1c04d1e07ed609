package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.model.Grid
import com.cytefen.android.repositories.conversations.ConversationsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads the user's last views of the sheet's conversations into the repository, whose data the next
 * reload of the view model marks unread rows from. One load runs at a time: a forced run replaces
 * the running one, any other run leaves it be.
 */
class UnreadConversationsJobHandler(
    private val coroutineScope: CoroutineScope,
    private val conversationsRepository: ConversationsRepository
) {
    private var job: Job? = null

    fun runJob(grid: Grid, force: Boolean) {
        if (!force && job?.isActive == true) {
            return
        }
        job?.cancel()
        val sheetId = grid.definingSheetId
        job = coroutineScope.launch {
            try {
                conversationsRepository.loadLastViewedConversationsInfo(sheetId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed load leaves the last known views, so the unread marks stay as they were.
            }
        }
    }
}
