/*
 * Runs a photo editing screen: onCreate builds a PhotoEditorController with a view model and view
 * settings, then mounts it in a ViewControllerSwitcherBase, which receives menu, back-press and
 * action bar handling. The activity is the controller's OnPhotoSaveListener. Each save or drawing
 * request first calls obtainPermissions with a Bundle whose REQUESTED_ACTION code and payload
 * match what onPermissionsGranted reads back, and the work runs at once only when that call
 * returns true. File work runs in a coroutine whose heavy part is moved to Dispatchers.IO. It is
 * wrapped in an AsyncResult so that failures become error dialogs rather than crashes.
 */
package com.cytefen.android.activity.photo

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.photo.OnPhotoSaveListener
import com.cytefen.android.photo.PathData
import com.cytefen.android.photo.PhotoData
import com.cytefen.android.photo.PhotoEditorView
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.BitmapLoader
import com.cytefen.android.widgets.MultiLineActionBarTitle
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoEditorActivity : CytefenActivityBase(), OnPhotoSaveListener {

    companion object {
        /**
         * The Uri goes under the "file" key, which onCreate reads back; saveImageAndFinish(Uri)
         * uses the same key for the result Intent.
         */
        fun getStartIntent(context: Context, uri: Uri): Intent {
            return Intent(context, PhotoEditorActivity::class.java).apply {
                putExtra("file", uri)
            }
        }
    }

    /**
     * Assigned first thing in onCreate; the menu callbacks, back handling and ViewHostImpl all
     * read it afterwards.
     */
    private lateinit var viewControllerSwitcher: ViewControllerSwitcherBase

    /**
     * Blocks a second onDrawingApply while one coroutine is rendering; it is cleared once that
     * work ends in either success or error.
     */
    private var drawingApplyInProgress = false

    override fun reportMetricsScreen() {
        MetricsReporter.getInstance().reportScreen(MetricsScreen.EDIT_SCREEN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_edit)

        viewControllerSwitcher = ViewControllerSwitcherBase(this, ViewHostImpl(DefaultViewControllerHost(this)))

        // Temp files go in cacheDir. The format reuses argument 1 for date, hour, minute and
        // second, giving "img_<date>-<hh>-<mm>-<ss>", and createTempFile adds a unique suffix plus
        // the extension passed in. The trailing lambda deletes a file by Uri path, so it expects
        // file Uris.
        val viewModel = PhotoEditorViewModel(
            _createTempFile = {
                val fileName = String.format("img_%1\$tF-%1\$tH-%1\$tM-%1\$tS", Date())
                val cacheFile = File.createTempFile(fileName, ".${it}", cacheDir)
                Uri.fromFile(cacheFile)
            },
        ) {
            File(it.path!!).delete()
        }
        // Resource ids are passed, not resolved colors or sizes; each of the four pen colors is
        // paired with the metrics label reported for it.
        val settings = PhotoEditorView.PhotoEditorViewSettings(
            cropFrameColor = R.color.white_fore,
            cropFrameStokeWidth = R.dimen.resizing_column_handle_line_width,
            cropGridColor = R.color.white_fore,
            cropGridStokeWidth = R.dimen.resizing_column_handle_line_width,
            fabBackgroundColor = R.color.sm_darkergray,
            fabRippleColor = R.color.sm_darkgray,
            cropIconRes = R.drawable.ic_edit_attachment_crop,
            penToolIconRes = R.drawable.ic_edit_attachment_pen_tool,
            undoIconRes = R.drawable.ic_edit_attachment_undo,
            redoIconRes = R.drawable.ic_edit_attachment_redo,
            rotateIconRes = R.drawable.ic_edit_attachment_rotate,
            saveImageIconRes = R.drawable.ic_edit_attachment_save_image,
            penColorInt0 = R.color.lodestar_red, labelColor0 = Label.EDIT_PEN_TOOL_COLOR_RED,
            penColorInt1 = R.color.lodestar_yellow, labelColor1 = Label.EDIT_PEN_TOOL_COLOR_YELLOW,
            penColorInt2 = R.color.lodestar_green, labelColor2 = Label.EDIT_PEN_TOOL_COLOR_GREEN,
            penColorInt3 = R.color.lodestar_blue, labelColor3 = Label.EDIT_PEN_TOOL_COLOR_BLUE,
        )
        val controller = PhotoEditorController(
            _viewModel = viewModel,
            _viewSettings = settings,
            _onPhotoSaveListener = this,
        )

        // The presenter's accessory-view hook is left empty on purpose, so only the controller's
        // own views go into controller_container.
        val container = findViewById<ViewGroup>(R.id.controller_container)
        viewControllerSwitcher.addOnTop(
            controller,
            object : ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(container, null) {
                override fun invalidateAccessoryViews() {
                }
            }
        )

        // With no "file" extra, no photo data is set; a Uri without a last path segment gets an
        // empty file name.
        intent.getParcelableExtra<Uri>("file")?.let { fileUri ->
            controller.setPhotoData(
                PhotoData(
                    photoUri = fileUri,
                    fileName = fileUri.lastPathSegment ?: "",
                )
            )
        }
    }

    /**
     * While a controller is active it owns the menu, and the activity's own menu resource is used
     * only as a fallback.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (viewControllerSwitcher.activeController != null) {
            viewControllerSwitcher.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(R.menu.activity_photo_editor, menu)
            true
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (viewControllerSwitcher.activeController != null) {
            return viewControllerSwitcher.onPrepareOptionsMenu(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Action code 1 means save by Uri and return the result to the caller; the Uri is stored so
     * the save can be repeated from onPermissionsGranted.
     */
    override fun onPhotoSave(photoUri: Uri, fileName: String?) {
        // Below Android 11 (R) the storage-inclusive descriptor is requested; from R on, only the
        // camera descriptor is.
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE
        } else {
            Permitter.PERMISSION_REQUEST_CAMERA
        }

        val extras = Bundle()
        extras.putInt("REQUESTED_ACTION", 1)
        extras.putParcelable("UPLOAD_IMAGE_URI", photoUri)

        if (obtainPermissions(permission, extras)) {
            saveImageAndFinish(photoUri)
        }
    }

    /**
     * Action code 0 is the path variant, which writes to the gallery. It returns true whether or
     * not the permission was granted yet.
     */
    internal fun onSaveImageToGallery(imagePath: String): Boolean {
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE
        } else {
            Permitter.PERMISSION_REQUEST_CAMERA
        }

        val extras = Bundle()
        extras.putInt("REQUESTED_ACTION", 0)
        extras.putString("UPLOAD_IMAGE_PATH", imagePath)

        if (obtainPermissions(permission, extras)) {
            saveImageAndFinish(imagePath)
        }
        return true
    }

    /**
     * Only the two camera descriptors with a non-null bundle are handled. Action 2 carries no
     * drawing data, so it calls applyChanges on the active controller again instead of replaying
     * the earlier arguments.
     */
    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if ((permission == Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE || permission == Permitter.PERMISSION_REQUEST_CAMERA) && requestInfo != null) {
            // 0: save image by path, 1: save image by uri and return it, 2: apply drawing
            when (requestInfo.getInt("REQUESTED_ACTION")) {
                0 -> {
                    val uploadPath = requestInfo.getString("UPLOAD_IMAGE_PATH")!!
                    saveImageAndFinish(uploadPath)
                }

                1 -> {
                    val uri = requestInfo.getParcelable<Uri>("UPLOAD_IMAGE_URI")!!
                    saveImageAndFinish(uri)
                }

                2 -> (viewControllerSwitcher.activeController as? PhotoEditorController)?.applyChanges()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (viewControllerSwitcher.activeController != null) {
            if (viewControllerSwitcher.onOptionsItemSelected(item)) {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The switcher gets first refusal so an active controller can consume back before the
     * activity's default behavior runs.
     */
    override fun onBackPressed() {
        if (viewControllerSwitcher.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Path variant: copies into the shared MediaStore images collection and shows a toast; the
     * activity stays open.
     */
    private fun saveImageAndFinish(imagePath: String) {
        val onComplete: (Uri) -> Unit = {
            Toast.makeText(this, R.string.image_saved_to_device, Toast.LENGTH_LONG).show()
        }
        saveImageToGalleryAsync(Uri.fromFile(File(imagePath)), onComplete, false)
    }

    /**
     * Uri variant: copies into app-private storage, returns the new file Uri as RESULT_OK under
     * "file" and finishes.
     */
    private fun saveImageAndFinish(inputUri: Uri) {
        saveImageToGalleryAsync(
            inputUri = inputUri,
            onComplete = {
                val intent = Intent()
                intent.putExtra("file", it)
                setResult(Activity.RESULT_OK, intent)
                finish()
            },
            saveToInternalStorage = true,
        )
    }

    /**
     * Shows a delayed progress dialog, runs the chosen copy on Dispatchers.IO, then dismisses the
     * dialog before reporting. CancellationException is rethrown so cancellation still propagates;
     * any other Exception becomes an error AsyncResult.
     */
    private fun saveImageToGalleryAsync(
        inputUri: Uri,
        onComplete: (outputUri: Uri) -> Unit,
        saveToInternalStorage: Boolean,
    ) {
        launch {
            showDelayedProgress(getString(R.string.saving_your_data), null)
            val result = try {
                Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
                withContext(Dispatchers.IO) {
                    Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
                    val saveResult = if (saveToInternalStorage) {
                        saveToInternalStorage(inputUri)
                    } else {
                        saveImageToGallerySync(inputUri)
                    }
                    AsyncResult(saveResult, false)
                        .also {
                            Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
                        }
                }
            } catch (e: CancellationException) {
                Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
                throw e
            } catch (e: Exception) {
                Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
                AsyncResult<Uri?>(null, true, e)
            }

            dismissActiveDialog()

            if (result.hasError) {
                // A missing input file gets a specific message; every other error goes to
                // DefaultErrorHandler.
                if (result.exception is FileNotFoundException) {
                    errorAlert(getString(R.string.download_image_error_body), null)
                } else {
                    DefaultErrorHandler(this@PhotoEditorActivity).onError(result.exception, null)
                }
            } else {
                // In the success branch value was set from a non-null Uri returned by either copy
                // method.
                onComplete(result.value!!)
            }
        }
    }

    /**
     * The permission check comes before the in-progress guard, so a pending grant later arrives as
     * action 2 and triggers applyChanges. OutOfMemoryError is caught as well as Exception, because
     * decoding and drawing on a full-size bitmap can exhaust memory. All failures end in
     * onInvalidOperation.
     */
    override fun onDrawingApply(
        inputPath: String,
        outputPath: String,
        drawingPaths: Collection<PathData>,
        originImageRect: RectF,
        onSuccess: (Uri) -> Unit
    ) {
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE
        } else {
            Permitter.PERMISSION_REQUEST_CAMERA
        }
        val extras = Bundle()
        extras.putInt("REQUESTED_ACTION", 2)
        if (!obtainPermissions(permission, extras)) {
            return
        }
        if (drawingApplyInProgress) {
            return
        }

        drawingApplyInProgress = true
        launch {
            showDelayedProgress(getString(R.string.saving_your_data), null)
            val result = try {
                Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
                withContext(Dispatchers.IO) {
                    Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
                    drawingApply(inputPath, outputPath, drawingPaths, originImageRect)
                        .let {
                            AsyncResult(it, false)
                        }
                        .also {
                            Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
                        }
                }
            } catch (e: CancellationException) {
                Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
                throw e
            } catch (e: Exception) {
                Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
                AsyncResult<File?>(null, true, e)
            } catch (e: OutOfMemoryError) {
                Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
                AsyncResult<File?>(null, true, e)
            }

            dismissActiveDialog()
            // Cleared before the callbacks run, so a callback may start another apply.
            drawingApplyInProgress = false

            if (result.hasError) {
                onInvalidOperation()
            } else {
                // The success path always holds the File returned by drawingApply.
                onSuccess(Uri.fromFile(result.value))
            }
        }
    }

    override fun onInvalidOperation() {
        errorAlert(getString(R.string.image_edit_unable_to_make_this_edit), null)
    }

    override fun onPhotoChangesDismiss(photoUri: Uri) {
        finish()
    }

    /**
     * Delegates every ViewControllerHost member to the default host and overrides only action bar
     * invalidation.
     */
    private inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {

        override fun invalidateActionBar() {
            if (viewControllerSwitcher.activeController != null) {
                updateActionBar(viewControllerSwitcher.onActionBarUpdate())
            }
        }

        /**
         * Re-installs the toolbar as the support action bar on each call. A null state gives a
         * bare bar with only the up arrow.
         */
        private fun updateActionBar(actionBarState: ActionBarState?) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            val actionBar = supportActionBar

            if (actionBarState == null) {
                actionBar!!.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowTitleEnabled(false)
                actionBar.setDisplayUseLogoEnabled(false)
                return
            }
            // Compared by identity, so the same custom view instance is not set again on every
            // update.
            if (actionBarState.customView !== actionBar!!.customView) {
                if (actionBarState.customView != null && actionBarState.customViewLayoutParams != null) {
                    actionBar.setCustomView(actionBarState.customView, actionBarState.customViewLayoutParams)
                } else {
                    actionBar.setCustomView(actionBarState.customView)
                }
            }
            actionBar.setDisplayShowCustomEnabled(actionBarState.isShowCustomViewEnabled)
            if (actionBarState.isShowHomeEnabled) {
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setIcon(actionBarState.icon)
            } else {
                actionBar.setDisplayShowHomeEnabled(false)
            }
            actionBar.setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled)
            actionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
            actionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)
            if (actionBarState.isMultilineTitle) {
                // A multi-line title uses a dedicated title view instead of the action bar's
                // single-line title.
                val actionBarTitle = MultiLineActionBarTitle.createActionBarTitleView(activity, actionBar, null)
                actionBarTitle!!.setTitle(actionBarState.title)
            } else {
                actionBar.title = actionBarState.title
            }
        }
    }

    /**
     * Drawing paths are in view coordinates, where the image filled originImageRect. The matrix
     * moves that rect's top-left corner to the origin and scales to bitmap pixels. Example: rect
     * left 100, top 50, size 500x250, bitmap 2000x1000 gives scale 4, so point (350,175) becomes
     * (250,125) and then (1000,500).
     */
    private fun drawingApply(
        inputPath: String,
        outputPath: String,
        drawingPaths: Collection<PathData>,
        originImageRect: RectF
    ): File {
        val bitmap: Bitmap = FileInputStream(inputPath)
            .use { inputStream ->
                BitmapLoader.load(inputStream)
            }
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val scaleX = bitmapWidth / originImageRect.width()
        val scaleY = bitmapHeight / originImageRect.height()
        val matrix = Matrix()
        matrix.postTranslate(-originImageRect.left, -originImageRect.top)
        matrix.postScale(scaleX, scaleY)
        val canvas = Canvas(bitmap)
        // Reused as the transform destination; each transform call overwrites it, so no path
        // accumulates strokes from the previous one.
        val tmpPathForOnePath = Path()
        // Stroke widths are scaled by the mean of both axis scales, e.g. scaleX 4 and scaleY 3
        // give 3.5.
        val scale = (scaleX + scaleY) /2
        for (drawPath in drawingPaths) {
            drawPath.path.transform(matrix, tmpPathForOnePath)
            val originWidth = drawPath.paint.strokeWidth
            drawPath.paint.strokeWidth *= scale
            canvas.drawPath(tmpPathForOnePath, drawPath.paint)
            // The original width is restored so the caller's PathData paints are not changed by
            // this render.
            drawPath.paint.strokeWidth = originWidth
        }

        val outputStream = ByteArrayOutputStream()
        // Images above 10,000 pixels are saved as JPEG and smaller ones as PNG: 100x100 is exactly
        // 10,000 and stays PNG, while 101x100 becomes JPEG. PNG ignores the quality value of 100.
        bitmap.compress(
            if ((bitmap.width * bitmap.height) > (100 * 100)) {
                Bitmap.CompressFormat.JPEG
            } else {
                Bitmap.CompressFormat.PNG
            },
            100,
            outputStream
        )

        // The whole image is compressed in memory first, then written in one go, replacing any
        // existing file at outputPath.
        return File(outputPath)
            .also { output ->
                FileOutputStream(output).use { fos ->
                    fos.write(outputStream.toByteArray())
                    fos.flush()
                }
            }
    }

    /**
     * Copies raw bytes unchanged into the private "attachment_images" directory under a
     * timestamped .jpg name. The input must be a file Uri with a non-null path.
     */
    private fun saveToInternalStorage(inputUri: Uri): Uri {
        val storage = ContextWrapper(applicationContext).getDir("attachment_images", Context.MODE_PRIVATE)
        val fileName = String.format("img_%1\$tF-%1\$tH-%1\$tM-%1\$tS", Date()) + ".jpg"
        val storageFile = File(storage, fileName)
        val inputStream = FileInputStream(File(inputUri.path!!))
        inputStream.use {
            val fos = FileOutputStream(storageFile)
            fos.use {
                inputStream.copyTo(fos)
                fos.flush()
            }
        }
        return Uri.fromFile(storageFile)
    }

    /**
     * Inserts a MediaStore row with a display name and JPEG MIME type, then streams the file's
     * bytes into it. A null insert or output stream throws through !!, and the caller turns that
     * into an error result.
     */
    private fun saveImageToGallerySync(inputUri: Uri): Uri {
        val contentValues = ContentValues(2)
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, String.format("img_%1\$tF-%1\$tH-%1\$tM-%1\$tS", Date()))
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

        val outputUri: Uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
        val inputFile = File(inputUri.path!!)
        inputFile.inputStream().use { inputStream ->
            contentResolver.openOutputStream(outputUri)!!.use { fos ->
                inputStream.copyTo(fos)
                fos.flush()
            }
        }
        return outputUri
    }
}
