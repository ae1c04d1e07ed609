/*
 * Holds the list of files and links the user picked to attach. It lets entries be added, renamed,
 * deleted and saved to a Bundle, and it uploads them one after another. confirmationItemsLiveData
 * is the single source for the list: the title, the empty state, canUpload and a MediatorLiveData
 * of CollectionUpdate are all derived from it. Upload status per entry lives in
 * itemToProgressStatusMap, keyed by the entry itself. updateEntryStatusTo writes that map, swaps
 * in a copied entry when the error changes, and notifies itemProgressLiveData so the mediator can
 * emit a single-index update. List edits copy the current list and assign a new one rather than
 * mutating it in place.
 */
package com.cytefen.android.activity.attachment

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.cytefen.android.R
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.UploadStreamProvider
import com.cytefen.android.util.FileTypeLookup
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two upload lambdas default to calls of AwaitAddAttachment and AwaitAddAttachmentLink on
 * _attachmentHolder, so they can be replaced with other suspend functions. A non-null
 * _overrideScope replaces viewModelScope for every coroutine started here (see getViewModelScope).
 */
class AttachmentConfirmationViewModel constructor(
    val _files: List<Uri> = emptyList(),
    val _attachmentHolder: AttachmentHolder,
    val _contentResolver: ContentResolver,
    val _addAttachment: suspend (parentId: String, uploadStreamProvider: UploadStreamProvider) -> Any?
    = { parentId: String, uploadStreamProvider: UploadStreamProvider -> AwaitAddAttachment(_attachmentHolder, parentId, uploadStreamProvider) },
    val _backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val _overrideScope: CoroutineScope? = null,
    val _uploadStatusCheckPeriod: Long = 200,
    val _links: List<LinkData> = emptyList(),
    val _addAttachmentLink: suspend (parentId: String, url: String, description: String, name: String) -> Any?
    = { parentId: String, url: String, description: String, name: String -> AwaitAddAttachmentLink(_attachmentHolder, parentId, url, description, name) },
    val _thumbnailProvider: ThumbnailProvider,
    val _previewImageWidth: Int = 100,
    val _previewImageHeight: Int = 100,
    val _resources: Resources,
    val _maxUploadSizeInBytes: Long
) : ViewModel() {

    // Holds every entry, including entries whose error blocks upload. It stays null until
    // fillLiveData or one of the add methods first assigns it.
    val confirmationItemsLiveData = MutableLiveData<List<UploadingFileEntry>>()

    // The list size is passed both as the plural selector and as the format argument, so 3 entries
    // pick the quantity form for 3 and show the number 3.
    private val _title = confirmationItemsLiveData.map {
        _resources.getQuantityString(R.plurals.attachments_count_selected, it.size, it.size)
    }
    val title: LiveData<String>
        get() = _title

    val confirmationItems: LiveData<List<UploadingFileEntry>>
        get() = confirmationItemsLiveData

    val uploadItemsLiveData: LiveData<CollectionUpdate>

    val uploadItems: LiveData<CollectionUpdate>
        get() = uploadItemsLiveData

    // Emits true only for an empty list. Nothing is emitted while the list is still null.
    val showEmptyState = confirmationItems.map { it.isEmpty() }

    val emptyState: LiveData<Boolean>
        get() = showEmptyState

    // The entry itself is the key. A replacement entry finds the old status only if it compares
    // equal to the entry that was stored.
    private val itemToProgressStatusMap = mutableMapOf<UploadingFileEntry, UploadingProgress>()

    // Carries the entry whose status just changed together with its new progress. The mediator in
    // init turns this into a single-index update.
    val itemProgressLiveData = MutableLiveData<Pair<UploadingFileEntry, UploadingProgress>>()

    val isLoadingLiveData = MutableLiveData<Boolean>()

    private val uploadCallUnhandledException = MutableLiveData<Throwable>()

    // Reset to false when uploadAll starts. Set to true only when the upload loop ends without its
    // coroutine being cancelled.
    internal val uploadFinished = MutableLiveData<Boolean>()

    // The uploadable list from the previous emission. It is kept only to compute which old indices
    // disappeared.
    private var previousItems: List<UploadingFileEntry>? = null

    // A Parcelable snapshot of a FileEntry: the wrapped ExternalFile, its title and the Uri it was
    // picked from. The reading constructor must read the fields in the same order writeToParcel
    // writes them, and the non-null assertions throw if a field comes back null.
    class SaveRestoreFileEntry(val externalFile: ExternalFile, val name: String, val uri: Uri) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(ExternalFile::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readParcelable(Uri::class.java.classLoader)!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(externalFile, flags)
            parcel.writeString(name)
            parcel.writeParcelable(uri, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<SaveRestoreFileEntry> {
            override fun createFromParcel(parcel: Parcel): SaveRestoreFileEntry {
                return SaveRestoreFileEntry(parcel)
            }

            override fun newArray(size: Int): Array<SaveRestoreFileEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A Parcelable snapshot of a LinkEntry's data and title. Fields are read back in the order
    // they are written.
    class SaveRestoreLinkEntry(val linkData: LinkData, val name: String) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(LinkData::class.java.classLoader)!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(linkData, flags)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SaveRestoreLinkEntry> {
            override fun createFromParcel(parcel: Parcel): SaveRestoreLinkEntry {
                return SaveRestoreLinkEntry(parcel)
            }

            override fun newArray(size: Int): Array<SaveRestoreLinkEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Does nothing while the list is null. File and link entries go under separate keys. Images,
    // errors and upload progress are not saved, so restored entries start without them.
    fun save(bundle: Bundle) {
        confirmationItems.value?.let {

            bundle.putParcelableArrayList(KEY_SAVED_STATE_URIS, ArrayList(it.filterIsInstance<FileEntry>().map { SaveRestoreFileEntry(it.file.wrappedStream, it.title, it.originalUri) }))
            bundle.putParcelableArrayList(KEY_SAVED_STATE_LINKS, ArrayList(it.filterIsInstance<LinkEntry>().map { SaveRestoreLinkEntry(it.linkData, it.title) }))
        }
    }

    init {
        // The mediator is built in init because uploadItemsLiveData is a val with no initializer.
        val uploadItemsLiveDataVar = MediatorLiveData<CollectionUpdate>()
        // On every list change, all uploadable items are reported as updated. The removed indices
        // refer to positions in the old list. For example, old [A, B, C] and new [A, C] give
        // updated [0, 1] and removed [1].
        uploadItemsLiveDataVar.addSource(confirmationItems) { items ->
            val itemsToUpload = items.filterForItemsToUpload()
            val updatedItems = itemsToUpload.addProgress()

            // Everything changed, so create a list 0, 1, 2, 3, ...
            val updatedIndices = updatedItems.indices.toList()

            // Diff calculation
            val removedIndices = previousItems?.let { oldList ->
                oldList
                    .minus(itemsToUpload)
                    .map { oldItem -> oldList.indexOf(oldItem) }
            } ?: emptyList()

            uploadItemsLiveDataVar.value = CollectionUpdate(
                updatedItems,
                updatedIndices,
                removedIndices
            )

            // Stored after the emission so that the next diff compares against this list.
            previousItems = itemsToUpload
        }

        // If the state of an individual item changes (say during upload), push that to the list
        uploadItemsLiveDataVar.addSource(itemProgressLiveData) { itemUpdate ->
            val latestItems = confirmationItems.value ?: return@addSource
            val itemsBeingUploaded = latestItems.filterForItemsToUpload()
            val updatedItems = itemsBeingUploaded.addProgress()
            uploadItemsLiveDataVar.value = CollectionUpdate(
                updatedItems,
                listOf(itemsBeingUploaded.indexOf(itemUpdate.first)),
                emptyList()
            )
        }

        uploadItemsLiveData = uploadItemsLiveDataVar
    }

    // Entries with no recorded progress are shown as WAITING with a null percentage.
    fun List<UploadingFileEntry>.addProgress() : List<UploadingProgressInfo> =
        map {
            UploadingProgressInfo(
                it,
                getProgress(it) ?: UploadingProgress(UploadingStatus.WAITING, null)
            )
        }

    // Runs loadAttachments in the view model scope so that it can suspend.
    fun load(bundle: Bundle?) {
        getViewModelScope().launch {
            loadAttachments(bundle)
        }
    }

    // Appends to whatever list is already present instead of replacing it, in this order: files,
    // then new links, then restored links. For example, existing [X] plus files f1 and f2, link l1
    // and restored link r1 gives [X, f1, f2, l1, r1].
    suspend fun fillLiveData(
        files: List<Uri>,
        links: List<LinkData>,
        restoredFileEntries: List<SaveRestoreFileEntry>,
        restoredLinkEntries: List<SaveRestoreLinkEntry>
    ) {
        // File entries are built on _backgroundDispatcher. withContext then returns to the
        // caller's dispatcher, so the LiveData assignment below happens back on the launching
        // context.
        val fileEntries = withContext(_backgroundDispatcher) {
            fillLiveDataFileEntries(files, restoredFileEntries)
        }

        val linkEntries =
            links.map { linkData -> createLinkEntry(linkData, linkData.fileName) }

        val restoredLinkItems =
            restoredLinkEntries.map { link ->
                createLinkEntry(link.linkData, link.name)
            }

        val newEntriesToAdd = ArrayList<UploadingFileEntry>()
        newEntriesToAdd.addAll(fileEntries)
        newEntriesToAdd.addAll(linkEntries + restoredLinkItems)

        val currentEntries = confirmationItems.value?.toMutableList() ?: mutableListOf()

        currentEntries.addAll(newEntriesToAdd)
        confirmationItemsLiveData.value = currentEntries
    }

    // Init blocks run in declaration order, so this one runs after the mediator is set up. The
    // loading flag stays true until some caller sets it to false.
    init {
        isLoadingLiveData.value = true
        uploadFinished.value = false
    }

    // Counts every entry, including errors that were found before any upload. Returns false while
    // the list is null.
    fun hasErrors(): Boolean {
        return confirmationItems.value?.any { it.error != null } ?: false
    }

    fun uploadCallUnhandledException(): LiveData<Throwable> {
        return uploadCallUnhandledException
    }

    fun getItemForOriginalUri(originalUri: Uri): FileEntry? {
        return confirmationItems.value?.filterIsInstance<FileEntry>()?.firstOrNull { it.originalUri == originalUri }
    }

    // Looks only at uploadable entries, so errors found before any upload attempt are ignored.
    // Requires the list to be non-null.
    fun hasUploadErrors(): Boolean {
        return confirmationItems.value!!.filterForItemsToUpload().any { it.error != null }
    }

    // True as soon as any uploadable entry has a COMPLETED status in the progress map. Requires
    // the list to be non-null.
    fun hasFinishedUploads(): Boolean {
        return confirmationItems.value!!.filterForItemsToUpload().any { getStatus(it) == UploadingStatus.COMPLETED }
    }

    fun getUploadFinished(): LiveData<Boolean> {
        return uploadFinished
    }

    val isLoading: LiveData<Boolean>
        get() = isLoadingLiveData

    // True when at least one entry has no error. An empty list gives false.
    val canUpload = confirmationItems.map { entries -> entries.any { it.error == null } }

    fun canUpload(): LiveData<Boolean> = canUpload

    // Each deleteEntry call launches its own removal, and each removal works on the list current
    // at the moment it runs.
    fun cancelAll() {
        confirmationItems.value?.forEach { deleteEntry(it) }
    }

    fun updateImage(entry: FileEntry, uri: Uri) {
        getViewModelScope().launch {
            updateImageCoroutine(uri, this@AttachmentConfirmationViewModel, entry)
        }
    }

    fun addFile(uri: Uri) {
        addFiles(listOf(uri))
    }

    // Uris are handled one at a time: the stream is opened on the launching context and the entry
    // is built on _backgroundDispatcher. The new entries are appended together, and only after all
    // of them are ready.
    fun addFiles(uris: List<Uri>) {
        getViewModelScope().launch {
            isLoadingLiveData.value = true

            val fileEntries = uris.map { uri ->
                val fileStream = AttachmentUploadStreamWrapper(uri, _contentResolver).doCreateUploadStream()

                withContext(_backgroundDispatcher) {
                    createFileEntryForUpload(fileStream, uri)
                }
            }

            val currentItems = confirmationItems.value ?: emptyList()
            confirmationItemsLiveData.value = currentItems + fileEntries
            isLoadingLiveData.value = false
        }
    }

    fun addLink(newLink: LinkData) {
        getViewModelScope().launch {
            val linkEntry = createLinkEntry(newLink, newLink.fileName)
            val currentItems = confirmationItems.value?.toMutableList() ?: mutableListOf()
            currentItems.add(linkEntry)
            confirmationItemsLiveData.value = currentItems
        }
    }

    // Only entries equal to the given one are rebuilt, which resets error and triedToUpload.
    // Progress stays keyed by the old entry.
    fun renameEntry(entry: UploadingFileEntry, newName: String) {
        // Replace old entry with a new entry with the updated text
        getViewModelScope().launch {
            val currentEntries = confirmationItems.value?.toMutableList() ?: mutableListOf()
            currentEntries.replaceAll { oldEntry ->
                if (oldEntry != entry) {
                    oldEntry
                } else {
                    when (oldEntry) {
                        is FileEntry -> {
                            // The old extension is kept only when the new name has no dot and the
                            // old title has one. For example, "photo.jpg" renamed to "holiday"
                            // becomes "holiday.jpg", while "holiday.png" and a rename of "README"
                            // are used as given. For "a.tar.gz" only "gz" is carried over.
                            val fileName = if (newName.contains('.') || !entry.title.contains('.')) {
                                newName
                            } else {
                                newName + "." + entry.title.substringAfterLast('.')
                            }
                            createFileEntry(
                                oldEntry.file,
                                oldEntry.originalUri,
                                fileName,
                                oldEntry.file.mimeType ?: "",
                                oldEntry.image,
                                null
                            )
                        }

                        is LinkEntry -> {
                            createLinkEntry(oldEntry.linkData, newName)
                        }
                    }
                }
            }

            confirmationItemsLiveData.value = currentEntries
        }
    }

    // If the entry is mid-upload, the deferred stored in currentUploadDeffered is cancelled first.
    // The entry is then removed from the list in a separate coroutine.
    fun deleteEntry(entry: UploadingFileEntry) {
        val foundEntry: UploadingFileEntry? = confirmationItems.value?.find { it == entry }
        val status = foundEntry?.let { getStatus(it) }
        if (status == UploadingStatus.UPLOADING) {
            currentUploadDeffered?.cancel()
        }
        getViewModelScope().launch {
            val currentEntries = confirmationItems.value?.toMutableList() ?: mutableListOf()
            currentEntries.remove(entry)
            confirmationItemsLiveData.value = currentEntries
        }
    }

    // Read and written only inside synchronized(this), so currentJob can be called from other
    // threads.
    private var uploadingJob: Job? = null

    // Set by uploadLink to its running async call. deleteEntry cancels it.
    var currentUploadDeffered : Deferred<*>? = null


    fun uploadAll() {
        val getUploadingJob = getViewModelScope().async {
            if (isActive) {
                uploadFinished.value = false
            }
            // Skips entries that are already COMPLETED or UPLOADING. Entries whose error came from
            // validation rather than an upload attempt are also skipped.
            val entriesToUpload = confirmationItems.value!!.filter { getStatus(it) != UploadingStatus.COMPLETED && getStatus(it) != UploadingStatus.UPLOADING && (it.error == null || it.triedToUpload) }
            for (item in entriesToUpload) {
                // An entry deleted during the loop is skipped. A null list counts as still
                // containing the entry.
                if (confirmationItems.value?.contains(item) != false) {
                    if (!isActive) {
                        break
                    }
                    try {
                        when (item) {
                            is FileEntry -> {
                                uploadFile(item)
                            }

                            is LinkEntry -> {
                                uploadLink(item)
                            }
                        }
                        // Passes the entry's own error, so updateEntryStatusTo replaces nothing.
                        // It records COMPLETED and notifies observers.
                        updateEntryStatusTo(item, UploadingStatus.COMPLETED, null, item.error)

                    } catch (e: Throwable) {
                        when (e) {
                            is CallException -> {
                                val httpCode = e.getHttpError()
                                val errorCode = e.getErrorCode()
                                // Only error code 5021 maps to a specific message. Any other code
                                // leaves the message null, and the branch below decides what
                                // happens.
                                var localizedMessage = when (errorCode) {
                                    5021 -> {
                                        R.string.attachments_error_file_name
                                    }

                                    else -> null
                                }

                                // If no specific message was chosen and either the server sent a
                                // localized message or the code pair matches one listed here, the
                                // exception is reported and the loop stops. For example, HTTP 400
                                // with code 5347 stops the loop. HTTP 400 with another code and no
                                // server message marks only this entry as ERROR with the generic
                                // text.
                                if (localizedMessage == null && (e.getServerLocalizedMessage() != null || httpCode == 401 || (httpCode == 400 && errorCode == 5347) || (httpCode == 404 && errorCode == 1006) || (httpCode == 403 && errorCode == 1004))) {
                                    reportOrCrash(e)
                                    break // stop uploading the remaining items
                                } else {
                                    localizedMessage = localizedMessage ?: R.string.attachments_error_upload_call_error
                                    val errorText = _resources.getString(localizedMessage)
                                    updateEntryStatusTo(item, UploadingStatus.ERROR, null, Error(errorText))
                                }
                            }
                            is CancellationException -> {
                                // cancelled, nothing to report
                            }
                            is UnknownHostException, is ConnectException -> {
                                // Network failures mark only this entry as ERROR, and the loop
                                // goes on to the next item.
                                val errorText = _resources.getString(R.string.attachments_error_upload_call_error)
                                updateEntryStatusTo(item, UploadingStatus.ERROR, null, Error(errorText))
                            }
                            else -> {
                                // Any other exception is reported, and the remaining items are
                                // left in the list without being uploaded.
                                reportOrCrash(e)
                                break // stop uploading the remaining items
                            }
                        }


                    }
                }
            }

            // Skipped when the job was cancelled, so observers only see true after a full pass
            // through the loop.
            if (isActive) {
                uploadFinished.value = true
            }
        }
            // Clears the reference and then rethrows any completion cause other than cancellation.
            getUploadingJob.invokeOnCompletion {
                synchronized(this) {
                    uploadingJob = null
                }
                if(it != null && it !is CancellationException){
                    throw it
                }
            }

            synchronized(this) {
                uploadingJob = getUploadingJob
            }
        }

    // With no observer attached, the exception is thrown to the caller. Otherwise it is posted
    // with setValue, which LiveData allows only on the main thread.
    fun reportOrCrash(ex: Throwable) {
        if (!uploadCallUnhandledException.hasObservers()) {
            throw ex
        }
        uploadCallUnhandledException.value = ex
    }

    // The upload runs as an async child inside coroutineScope and is stored so deleteEntry can
    // cancel it. The entry is marked UPLOADING at 0 before the await begins.
    suspend fun uploadLink(entry: LinkEntry) {
        coroutineScope {
            val deffered = async {
                uploadLinkAddAttachmentCoroutine(this@AttachmentConfirmationViewModel, entry)
            }
            currentUploadDeffered = deffered

            updateEntryStatusTo(entry, UploadingStatus.UPLOADING, 0, null)
            deffered.await()
            currentUploadDeffered = null
        }
    }

    // coroutineScope makes this wait for every child started by uploadFileCoroutine, and a failure
    // in any child is rethrown here to uploadAll.
    suspend fun uploadFile(entry: FileEntry) {
        coroutineScope {
            uploadFileCoroutine(entry, this@AttachmentConfirmationViewModel)
        }
    }

    // Returns null when no upload has started or the last one has completed.
    fun currentJob(): Job? {
        synchronized(this) {
            return uploadingJob
        }
    }

    // Calls onCleared directly so its cancellation can be triggered outside normal ViewModel
    // clearing.
    fun destroy() {
        onCleared()
    }

    // Cancels either _overrideScope or viewModelScope. Coroutines launched afterwards through
    // getViewModelScope do not run.
    public override fun onCleared() {
        getViewModelScope().cancel()
    }

    // Keeps entries with no error, and entries whose error was set by an upload attempt
    // (triedToUpload).
    private fun List<UploadingFileEntry>.filterForItemsToUpload() = this.filter {
        it.error == null || it.triedToUpload
    }

    // Progress is always stored under the entry passed in. The entry is replaced only when the
    // given error differs from its current one. For example, an ERROR with a new Error object
    // produces a copy with triedToUpload set to true, while COMPLETED clears the error in any
    // copy. The notification still carries the original entry.
    internal fun updateEntryStatusTo(entry: UploadingFileEntry, status: UploadingStatus, statusInt: Int?, error: Error?) {
        val newError = if (status == UploadingStatus.COMPLETED) null else error
        setProgress(entry, UploadingProgress(status, statusInt))
        if (entry.error != error) {
            val updatedEntry = when (entry) {
                is FileEntry -> entry.copyEntry(entry.file, entry.title, newError, true)
                is LinkEntry -> entry.copyEntry(entry.linkData, entry.title, newError, true)
            }
            replaceEntry(entry, updatedEntry)
        }
        itemProgressLiveData.value = entry to UploadingProgress(status, statusInt)
    }

    // Replaces every element equal to oldEntry. The list is reassigned, and so emitted again, even
    // when nothing matched.
    internal fun replaceEntry(
        oldEntry: UploadingFileEntry,
        updatedEntry: UploadingFileEntry
    ) {
        val replacedEntries = confirmationItems.value?.toMutableList() ?: mutableListOf()
        replacedEntries.replaceAll { entry ->
            if (entry == oldEntry) updatedEntry else entry
        }
        confirmationItemsLiveData.value = replacedEntries
    }

    // A preview upload is flagged only for an entry with no error whose MIME type FileTypeLookup
    // treats as a raster image.
    private fun createFileEntry(
        fileStream: AttachmentUploadStream, uri: Uri, name: String, mimeType: String, image: Bitmap?, error: Error?
    ): FileEntry {
        val icon = _thumbnailProvider.getFileIcon(mimeType, null)
        val shouldUploadPreviewImageEntry =
            error == null && FileTypeLookup.isRasterImage(mimeType)
        return FileEntry(fileStream, name, icon, image, error, false, shouldUploadPreviewImageEntry, uri)
    }

    // Links get the icon for the "LINK" type and start with no error, no attempt recorded and no
    // preview.
    private fun createLinkEntry(linkData: LinkData, name: String): LinkEntry {
        val icon = _thumbnailProvider.getFileIcon(null, "LINK")
        return LinkEntry(linkData, name, icon, null, false, false)
    }

    // Keeps the icon, image and original Uri, and always clears the preview-upload flag.
    private fun FileEntry.copyEntry(
        fileStream: AttachmentUploadStream, title: String, error: Error?, triedToUpload : Boolean
    ): UploadingFileEntry {
        return FileEntry(fileStream, title, this.icon, this.image, error, triedToUpload, false, originalUri)
    }

    private fun LinkEntry.copyEntry(
        linkData: LinkData, title: String, error: Error?, triedToUpload : Boolean
    ): UploadingFileEntry {
        return LinkEntry(linkData, title, this.icon, error, triedToUpload, false)
    }

    private fun getStatus(entry: UploadingFileEntry): UploadingStatus? {
        return itemToProgressStatusMap[entry]?.status
    }

    private fun getProgress(entry: UploadingFileEntry): UploadingProgress? {
        return itemToProgressStatusMap[entry]
    }

    private fun setProgress(entry: UploadingFileEntry, progress: UploadingProgress) {
        itemToProgressStatusMap[entry] = progress
    }

    // The override lets callers run these coroutines in a scope other than viewModelScope.
    private fun getViewModelScope(): CoroutineScope = _overrideScope ?: viewModelScope

    // Bundle keys shared by save and the restore path.
    companion object {
        const val KEY_SAVED_STATE_URIS = "uris"
        const val KEY_SAVED_STATE_LINKS = "links"
    }
}
