/*
 * Wraps a stream so each successful read adds the returned byte count to a running total and
 * reports it, with the fixed total, to the callback.
 */
package uk.co.velletro.ftpclient.proto

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

import uk.co.velletro.ftpclient.core.TransferProgress

/** Counts bytes read through to [onProgress]. */
internal class ProgressInputStream(
    delegate: InputStream,
    private val total: Long,
    startAt: Long,
    private val name: String,
    private val onProgress: (TransferProgress) -> Unit,
) : FilterInputStream(delegate) {
    /**
     * Starts at startAt rather than zero, so a resumed transfer counts bytes already held: startAt
     * 500 plus a 100-byte read reports 600.
     */
    private var done = startAt
    @Throws(IOException::class)
    override fun read(): Int {
        val b = super.read(); if (b >= 0) { done += 1; onProgress(TransferProgress(name, done, total)) }; return b
    }
    @Throws(IOException::class)
    override fun read(buf: ByteArray, off: Int, len: Int): Int {
        val n = super.read(buf, off, len)
        // End of stream (-1) and zero-byte reads report nothing.
        if (n > 0) { done += n; onProgress(TransferProgress(name, done, total)) }
        return n
    }
}
