/*
 * Upload source backed by a content Uri, opened through the resolver on each openInput call.
 */
package uk.co.velletro.ftpclient.ui

import android.content.ContentResolver
import android.net.Uri

import java.io.IOException
import java.io.InputStream

import uk.co.velletro.ftpclient.core.LocalSource

/** Streams a SAF content Uri for upload. */
class ContentSource(private val resolver: ContentResolver,
                    private val uri: Uri, override val name: String, override val size: Long) : LocalSource {
    /**
     * A null stream from the resolver becomes an IOException naming the file.
     */
    @Throws(IOException::class)
    override fun openInput(): InputStream = resolver.openInputStream(uri) ?: throw IOException("Cannot open $name")
}
