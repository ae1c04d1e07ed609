package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.framework.network.apiCall
import com.cytefen.android.model.util.applyToSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a new Comment from this CommentThread, adds it to [grid] and returns the new Comment.
 */
suspend fun CommentThread.addComment(text: String, grid: Grid): Comment {

    // make REST call to add the comment
    val comment = withContext(Dispatchers.IO) {
        // The server call runs first on the IO dispatcher; if apiCall throws, nothing is added to
        // the in-memory grid.
        val apiCommentData = apiCall { grid.apiService.addComment(definingSheetId, id, CommentData(text)) }
        Comment(this@addComment, apiCommentData)
    }

    // add the comment to the in-memory sheet
    withContext(Dispatchers.Default) {
        // The grid is updated only with the server-returned comment, inside applyToSheet's write
        // lock, on the Default dispatcher.
        grid.editor.applyToSheet { writeLockHolder -> grid.add(comment, writeLockHolder) }
    }

    return comment
}
