package uk.co.velletro.ftpclient.proto

import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.core.TransferDirection
import uk.co.velletro.ftpclient.core.TransferProgress

/**
 * The protocol-agnostic contract every backend implements.
 */
interface Transport : AutoCloseable {
    suspend fun connect(config: ConnectionConfig)
    fun currentDirectory(): String
    suspend fun list(path: String): List<RemoteEntry>
    suspend fun changeDirectory(path: String): String
    /**
     * Progress arrives as TransferProgress values carrying name, bytes done and total.
     */
    suspend fun download(remotePath: String, sink: LocalSink, onProgress: (TransferProgress) -> Unit)
    suspend fun upload(remotePath: String, source: LocalSource, onProgress: (TransferProgress) -> Unit)
    suspend fun delete(remotePath: String)
    suspend fun rename(fromRemotePath: String, toRemotePath: String)
}

/**
 * Normalised, always-absolute virtual path. Rejects any ':' and
 * collapses dot-segments WITHOUT ever going above the virtual root.
 */
fun normalizeVirtualPath(path: String, base: String = "/"): String {
    val p = path.replace('\\', '/').trim()
    // Any ':' is rejected before splitting, so such input never reaches the segment loop.
    if (p.contains(':')) throw TransportException("Invalid path: $path", kind = TransportException.Kind.PATH)
    // Relative paths resolve against base, e.g. "../x" with base "/a" gives "/x".
    val absolute = if (p.startsWith("/")) p else "$base/$p"
    val out = ArrayList<String>()
    for (seg in absolute.split('/')) {
        when (seg) {
            "", "." -> {}
            ".." -> if (out.isNotEmpty()) out.removeAt(out.size - 1) // cannot go above root
            else -> out.add(seg)
        }
    }
    // An empty segment list yields "/", e.g. "../.." at the root.
    return "/" + out.joinToString("/")
}

fun joinRemote(dir: String, name: String): String {
    val base = normalizeVirtualPath(dir)
    // Avoids "//name" at the root; name itself is appended without normalising.
    return (if (base == "/") "/" else "$base/") + name
}

/** The text of the innermost cause, for log lines; its class name when it has no message. */
fun Throwable.rootCauseText(): String {
    val root = generateSequence(this) { it.cause }.last()
    return root.message ?: root.javaClass.simpleName
}

fun TransferDirection.label() = when (this) {
    TransferDirection.UPLOAD -> "upload"; TransferDirection.DOWNLOAD -> "download"
}
