package com.cytefen.android.photo

import android.net.Uri

/**
 * Class used for storing metadata of a photo being handed over to a photo editor
 */
data class PhotoData(val photoUri: Uri, val fileName: String)
