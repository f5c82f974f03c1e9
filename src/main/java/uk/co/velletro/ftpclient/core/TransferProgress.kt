/*
 * Byte counts for one file's transfer, with a derived completed fraction.
 */
package uk.co.velletro.ftpclient.core

data class TransferProgress(
    val fileName: String,
    val bytesDone: Long,
    val bytesTotal: Long,
) {
    /**
     * Zero when the total is not positive, and clamped to 0..1, so 150 of 100 gives 1.
     */
    val fraction: Float
        get() = if (bytesTotal > 0) (bytesDone.toFloat() / bytesTotal).coerceIn(0f, 1f) else 0f

    val totalKnown: Boolean
        get() = bytesTotal > 0
}
