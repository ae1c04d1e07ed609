/*
 * Extension functions and properties on File, each forwarding the receiver file, plus any charset,
 * to FilesKt__UtilsKt or FilesKt__FileReadWriteKt.
 */
package kotlin.io

import java.io.File
import java.nio.charset.Charset

public fun File.deleteRecursively(): Boolean =
    FilesKt__UtilsKt.deleteRecursively(this)

/**
 * Returns the extension of the file.
 */
public val File.extension: String
    get() = FilesKt__UtilsKt.getExtension(this)

public val File.nameWithoutExtension: String
    get() = FilesKt__UtilsKt.getNameWithoutExtension(this)

public fun File.readBytes(): ByteArray =
    FilesKt__FileReadWriteKt.readBytes(this)

/**
 * Without a charset argument, UTF-8 is passed on.
 */
public fun File.readText(charset: Charset = Charsets.UTF_8): String =
    FilesKt__FileReadWriteKt.readText(this, charset)
