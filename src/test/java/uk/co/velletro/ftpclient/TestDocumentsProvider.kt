/*
 * Serves a folder on disk through the documents contract so that tests can drive the app's
 * document-tree code. register sets the shared root and creates the provider under AUTHORITY, and
 * documentUri and treeUri build URIs for it. query, openFile and call each map a document id back
 * to a file under root. Creating a document goes through call, which makes the file or folder and
 * answers with its tree-based URI.
 */
package uk.co.velletro.ftpclient

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import org.robolectric.Robolectric

/**
 * Stands in for Android's document providers: the documents contract over the files under [root],
 * each document id a relative path. A plain ContentProvider, because Robolectric's resolver calls
 * the query form that DocumentsProvider refuses.
 */
class TestDocumentsProvider : ContentProvider() {
    /**
     * root is one static field that every instance reads, so register must run before any query.
     */
    companion object {
        const val AUTHORITY = "uk.co.velletro.ftpclient.test.documents"
        lateinit var root: File

        /** Registers the provider over [dir]. */
        fun register(dir: File) {
            root = dir
            Robolectric.buildContentProvider(TestDocumentsProvider::class.java)
                .create(ProviderInfo().apply { authority = AUTHORITY })
        }

        /**
         * The tree's root document id is ".", which file() resolves to root itself.
         */
        fun documentUri(path: String): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, path)
        fun treeUri(): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ".")
    }

    /**
     * A document id is a path relative to root, normalised after joining.
     */
    private fun file(uri: Uri) = File(root, DocumentsContract.getDocumentId(uri)).normalize()
    /**
     * Root's relative path is empty, so it maps back to ".".
     */
    private fun id(f: File) = f.relativeTo(root).path.ifEmpty { "." }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // With no projection only the id and name columns exist, and MatrixCursor's row builder
        // ignores values for columns that are not in the projection.
        val c = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
        // A URI ending in "children" lists the folder's entries, or none if it is not a folder;
        // any other URI describes the one document.
        val files = if (uri.lastPathSegment == "children") file(uri).listFiles().orEmpty().toList() else listOf(file(uri))
        for (f in files) {
            // Every row claims create and write support; folders report the directory MIME type
            // and files a generic binary one.
            c.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, id(f))
                .add(Document.COLUMN_DISPLAY_NAME, f.name)
                .add(Document.COLUMN_SIZE, f.length())
                .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_WRITE)
        }
        return c
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    /** DocumentsContract.createDocument: the parent in "uri", the new document back in "uri". */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        @Suppress("DEPRECATION")
        val parent = extras!!.getParcelable<Uri>("uri")!!
        val f = File(file(parent), extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
        // An existing file or folder of that name is reused as it is rather than renamed.
        if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) f.mkdirs() else f.createNewFile()
        // The new document's URI is built on the parent's tree and returned under "uri".
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id(f))) }
    }

    /**
     * The remaining provider operations do nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
