package com.cytefen.android.activity.photo

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri

import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cytefen.android.photo.HistoryStack
import com.cytefen.android.photo.PathData

/**
 * This class exposes the necessary data to render the UI of PhotoEditor and provide operations
 * to its interactions. It leverages LiveData to provider relative updates. No android operations
 * should happen here. If android operation is necessary, it should be perform in the fragment.
 *
 * @param _createTempFile A function that creates a temp file from a given extension.
 * It should be provided from client side to ensure correct context is passed in.
 */
class PhotoEditorViewModel(
    private val _createTempFile: (extension: String) -> Uri,
    deleteTempFile: (uri: Uri) -> Unit
) {
    /**
     * Data object to hold both input and output file path
     */
    data class UriPair(
        /**
         * Input image file for client to display the initial image
         */
        val input: Uri,

        /**
         * Output image file, for client to know the file to display after edit
         */
        val output: Uri
    )

    private val currentEditingData = MutableLiveData<UriPair>()
    /**
     * postValue delivers on the main thread later, so an observer attached right after
     * construction may first see null before false arrives.
     */
    private val _undoCropEnabled = MutableLiveData<Boolean>().apply { postValue(false) }
    private val _redoCropEnabled = MutableLiveData<Boolean>().apply { postValue(false) }
    private val _markupPaths = MutableLiveData<Collection<PathData>>()
    private val _penColor = MutableLiveData<Int>()
    private val _penToolbarEnabled = MutableLiveData<Boolean>().apply { postValue(true) }
    private val _undoMarkupEnabled = MutableLiveData<Boolean>().apply { postValue(false) }
    private val _redoMarkupEnabled = MutableLiveData<Boolean>().apply { postValue(false) }
    private val _imageVisibleRect = MutableLiveData<RectF>()

    private val historyStack = HistoryStack<Uri>(cleanUp = deleteTempFile)
    /**
     * Seeded with an empty list, so the base state of the markup history is an empty drawing
     * rather than no entry.
     */
    private val markupHistoryStack = HistoryStack<List<PathData>>(100).apply { commit(ArrayList()) }

    /**
     * Stays null until setFileName is called. While null, setFile, undo and redo still move the
     * history and refresh the buttons, but never publish a new UriPair.
     */
    private var fileExtension: String? = null

    fun setFileName(fileName: String) {
        fileExtension = getFileExtension(fileName)
    }

    /**
     * Takes everything after the last dot: "photo.jpg" gives "jpg" and "a.b.png" gives "png". With
     * no dot, lastIndexOf returns -1, so the whole name is returned. A trailing dot gives "".
     */
    fun getFileExtension(fileName: String): String {
        return fileName.substring(fileName.lastIndexOf('.') + 1)
    }

    /**
     * Return the input path as to show the original preview image
     * and the output path for client to show the updated image after edit.
     * @return UriPair
     */
    fun getData(): LiveData<UriPair> = currentEditingData

    /**
     * Tell the client if undo edit is available for UI to active the undo button
     * @return Boolean
     */
    fun getUndoCropEnabled(): LiveData<Boolean> = _undoCropEnabled

    /**
     * Tell the client if redo edit is available for UI to active the redo button
     * @return Boolean
     */
    fun getRedoCropEnabled(): LiveData<Boolean> = _redoCropEnabled

    /**
     * Receiving the path collection to be drawn. This provide information needed to the markup
     * fragment to show / replay which paths are committed to this markup draw. It represents
     * the current content.
     * The client should not trigger this LiveData by itself. [markupPaths] will be
     * triggered during redo / undo operation and on reset, as they will trigger the markupFragment to
     * replay the markup with corresponding paths.
     * @return PathData
     */
    fun getMarkupPaths(): LiveData<Collection<PathData>> = _markupPaths

    /**
     * Client should listen to this [penColor] to know what is the available pen color and adapt
     * that for UI display. During action of markup, if user changes color, this should be updated.
     * @return Int, color.
     */
    fun getPenColor(): LiveData<Int> = _penColor

    /**
     * Client should post true or false to [penToolbarEnabled] according to what is needed from
     * UI. If it's true, all relative action / layer blocks for pen will be enabled.
     * If it's false, all relative action / layer blocks for pen will be disabled.
     * [penToolbarEnabled] should be triggered from client side when the UI is rendered.
     * @return Boolean
     */
    fun getPenToolbarEnabled(): LiveData<Boolean> = _penToolbarEnabled

    /**
     * Client should listen to this [undoMarkupEnabled] to enable / disable undo action for markup.
     * Safe to reset this only after an actual change has occurred.
     * @return Boolean
     */
    fun getUndoMarkupEnabled(): LiveData<Boolean> = _undoMarkupEnabled

    /**
     * Client should listen to this [redoMarkupEnabled] to enable / disable redo action for markup.
     * Safe to reset this only after an actual change has occurred.
     * @return Boolean
     */
    fun getRedoMarkupEnabled(): LiveData<Boolean> = _redoMarkupEnabled

    fun getImageVisibleRect(): LiveData<RectF> = _imageVisibleRect

    /**
     * Client should set the [photoUri] based on what user chooses to see. One operation for
     * client to call is that when Photo Editor fragment starts and init the view with
     * current version.
     */
    fun setFile(photoUri: Uri) {
        // Commit comes first so that notifyHistoryHasChanged reads the stack including this entry.
        historyStack.commit(photoUri)
        fileExtension?.let {
            // Every publish asks for a new temp output file, so each setFile, undo or redo hands
            // the client a fresh output Uri, even for an input it has seen before.
            currentEditingData.value = UriPair(photoUri, _createTempFile(it))
        }
        notifyHistoryHasChanged()
    }

    /**
     * Undo last change. Client should expose the undo operation to user.
     */
    fun undo() {
        historyStack.undo()
        val currentUri = historyStack.current()
        fileExtension?.let {
            // When there is no current entry, the previously published UriPair stays in place. The
            // undo and redo buttons are still refreshed below.
            if (currentUri != null) {
                currentEditingData.value = UriPair(currentUri, _createTempFile(it))
            }
        }
        notifyHistoryHasChanged()
    }

    /**
     * Tell the client if undo operation can be performed at the time being called.
     *
     * @return Whether can perform undo operation. Client should update UI to prevent user
     * perform undo operation if returns false.
     */
    fun canUndo(): Boolean = historyStack.canUndo()

    /**
     * Redo last undo. Client should expose the redo operation to user.
     */
    fun redo() {
        historyStack.redo()
        val currentUri = historyStack.current()
        fileExtension?.let {
            if (currentUri != null) {
                currentEditingData.value = UriPair(currentUri, _createTempFile(it))
            }
        }
        notifyHistoryHasChanged()
    }

    fun getDrawingPaths(): Collection<PathData>? {
        return markupHistoryStack.current()
    }

    fun applyMarkup(path: Path, paint: Paint) {
        // Built as a new list, so the list committed in an earlier step is never mutated and each
        // history entry keeps its own snapshot.
        val currentPaths = markupHistoryStack.current()
        val newPaths = ArrayList<PathData>()
        if (currentPaths != null) {
            newPaths.addAll(currentPaths)
        }
        // Appended last, so list order matches the order in which strokes were drawn.
        newPaths.add(PathData(path, paint))
        markupHistoryStack.commit(newPaths)
        // _markupPaths is not posted here. Only undo, redo and reset make the markup view replay
        // paths.
        notifyHistoryMarkupHasChanged()
    }

    fun applyPenColor(@ColorInt colorInt: Int) {
        _penColor.value = colorInt
    }

    fun undoMarkup() {
        markupHistoryStack.undo()
        // The !! throws if the stack has no current entry after undo. The empty list seeded at
        // construction is what this relies on.
        _markupPaths.postValue(markupHistoryStack.current()!!)
        notifyHistoryMarkupHasChanged()
    }

    fun canUndoMarkup(): Boolean = markupHistoryStack.canUndo()

    fun redoMarkup() {
        markupHistoryStack.redo()
        _markupPaths.postValue(markupHistoryStack.current()!!)
        notifyHistoryMarkupHasChanged()
    }

    fun notifyHistoryMarkupHasChanged() {
        _undoMarkupEnabled.postValue(markupHistoryStack.canUndo())
        _redoMarkupEnabled.postValue(markupHistoryStack.canRedo())
    }

    fun notifyHistoryHasChanged() {
        // Called after every change to the crop history so both buttons follow the stack.
        _undoCropEnabled.postValue(historyStack.canUndo())
        _redoCropEnabled.postValue(historyStack.canRedo())
    }

    fun setImageVisibleRect(imageVisibleRect: RectF) {
        _imageVisibleRect.postValue(imageVisibleRect)
    }

    fun setPenToolbarEnabled(enabled: Boolean) {
        _penToolbarEnabled.postValue(enabled)
    }

    fun reset() {
        // Posts and commits an empty drawing, then clears the history. The notify runs last so the
        // button states come from the stack as it stands after the clear.
        setMarkupIntoInitState()
        markupHistoryStack.clear()
        notifyHistoryMarkupHasChanged()
    }

    fun setMarkupIntoInitState() {
        // The same list instance is both posted to observers and committed to history.
        val paths: ArrayList<PathData> = ArrayList()
        _markupPaths.postValue(paths)
        markupHistoryStack.commit(paths)
    }
}
