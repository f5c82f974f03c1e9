/*
 * Exposes a File as a sink, creating missing parent directories before opening a stream that
 * truncates any existing content.
 */
package uk.co.velletro.ftpclient.core

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/** [LocalSink] backed by a real [File]. */
class FileSink(private val file: File) : LocalSink {
    override val name: String get() = file.name
    override fun openOutput(): OutputStream {
        file.parentFile?.mkdirs()
        return FileOutputStream(file)
    }
}
