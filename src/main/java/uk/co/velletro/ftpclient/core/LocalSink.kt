package uk.co.velletro.ftpclient.core

import java.io.OutputStream

/** A local destination for a download: its name and a stream that replaces its content. */
interface LocalSink {
    val name: String
    fun openOutput(): OutputStream
}
