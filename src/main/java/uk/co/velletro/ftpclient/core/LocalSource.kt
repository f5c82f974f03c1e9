package uk.co.velletro.ftpclient.core

import java.io.InputStream

/** A local file to upload: its name, its size in bytes (-1 when unknown) and its bytes. */
interface LocalSource {
    val name: String
    val size: Long
    fun openInput(): InputStream
}
