package com.cytefen.android.activity.photo

import android.app.Application
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The photo editor's history as PhotoEditorActivity builds the view model (temp files made
 * from the photo's extension): crops undo and redo to the right photo, and after undoing a stroke
 * only the strokes still drawn are handed on to be burnt into the image.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoEditorViewModelTest {
    private val created = mutableListOf<Uri>()
    private val viewModel = PhotoEditorViewModel(
        { extension -> Uri.parse("file:///cache/img${created.size}.$extension").also { created.add(it) } },
        { }
    )

    @Test
    fun cropUndoAndRedoShowThePhotoOfThatStepWithAFreshOutputFile() {
        val original = Uri.parse("file:///photos/receipt.jpg")
        val cropped = Uri.parse("file:///cache/cropped.jpg")
        viewModel.setFileName("receipt.jpg")
        viewModel.setFile(original)
        viewModel.setFile(cropped)
        assertEquals(cropped, viewModel.getData().value!!.input)

        viewModel.undo()
        val afterUndo = viewModel.getData().value!!
        assertEquals(original, afterUndo.input)
        assertTrue(afterUndo.output.toString().endsWith(".jpg"))
        assertFalse(viewModel.canUndo())

        viewModel.redo()
        assertEquals(cropped, viewModel.getData().value!!.input)
        assertNotEquals(afterUndo.output, viewModel.getData().value!!.output)
    }

    @Test
    fun anUndoneStrokeIsNotAppliedAndDoesNotComeBackWithTheNextStroke() {
        val first = Path()
        val second = Path()
        val third = Path()
        viewModel.applyMarkup(first, Paint())
        viewModel.applyMarkup(second, Paint())
        viewModel.undoMarkup()
        assertEquals(listOf(first), viewModel.getDrawingPaths()!!.map { it.path })
        assertTrue(viewModel.canUndoMarkup())

        viewModel.applyMarkup(third, Paint())
        assertEquals(listOf(first, third), viewModel.getDrawingPaths()!!.map { it.path })
    }
}
