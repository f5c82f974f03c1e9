package uk.co.velletro.ftpclient.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.IOException
import java.io.OutputStream
import uk.co.velletro.ftpclient.core.FileSink
import uk.co.velletro.ftpclient.core.LocalFileInfo
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource

/**
 * Joins Android storage to the transfers: picked documents become [LocalSource]s, and downloads
 * land in the chosen document tree or, when none is chosen, in the public Download folder.
 */
class StorageBridge(private val activity: Activity) {
    private val resolver = activity.contentResolver

    /** The chosen download tree; null means the public Download folder. */
    private var tree: DocumentFile? = null

    private val publicDownloads: File
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** A picked document, with the display name and size its provider reports. */
    fun source(uri: Uri): LocalSource {
        var name = uri.lastPathSegment ?: "upload"
        var size = -1L
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
            val nameAt = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeAt = c.getColumnIndex(OpenableColumns.SIZE)
            if (c.moveToFirst()) {
                if (nameAt >= 0 && !c.isNull(nameAt)) name = c.getString(nameAt)
                if (sizeAt >= 0 && !c.isNull(sizeAt)) size = c.getLong(sizeAt)
            }
        }
        return ContentSource(resolver, uri, name, size)
    }

    /** Takes [uri] as the download tree, keeping its permission across launches. */
    fun pickDownloadTree(uri: Uri) {
        resolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        tree = DocumentFile.fromTreeUri(activity, uri)
    }

    /** The chosen folder's name, "" when none is chosen. */
    fun label(): String = tree?.let { it.name ?: it.uri.toString() } ?: ""

    /** Where the download with relative path [relPath] goes; sub-folders are made as needed. */
    fun sink(relPath: String): LocalSink {
        val dir = tree ?: return FileSink(File(publicDownloads, relPath))
        val segments = relPath.split('/')
        var parent: DocumentFile = dir
        for (folder in segments.dropLast(1)) {
            parent = parent.findFile(folder)
                ?: parent.createDirectory(folder)
                ?: throw IOException("Cannot create folder $folder")
        }
        val name = segments.last()
        val doc = parent.findFile(name)
            ?: parent.createFile("application/octet-stream", name)
            ?: throw IOException("Cannot create $name")
        return object : LocalSink {
            override val name: String = name
            // "wt" truncates a file that is already there.
            override fun openOutput(): OutputStream =
                resolver.openOutputStream(doc.uri, "wt") ?: throw IOException("Cannot open $name")
        }
    }

    /** The download folder's entries, the local side of a compare. */
    fun listLocal(): List<LocalFileInfo> {
        val dir = tree ?: return publicDownloads.listFiles().orEmpty()
            .map { LocalFileInfo(it.name, it.length(), it.isDirectory) }
        return dir.listFiles().map { LocalFileInfo(it.name ?: "", it.length(), it.isDirectory) }
    }
}
