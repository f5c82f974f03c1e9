/*
 * Wraps a commons-net FTP or FTPS client behind the Transport interface and runs each network call
 * on the IO dispatcher. connect builds, configures and stores the client. Every other operation
 * fetches it through requireClient, which fails with a CONNECT-kind error before connect succeeds
 * or after close. Remote paths are resolved against currentDir, which only connect and
 * changeDirectory update. Upload and download attach a progress listener for one transfer and
 * remove it in finally, and commons-net I/O failures are rethrown as TransportException.
 */
package uk.co.velletro.ftpclient.proto

import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPSClient
import org.apache.commons.net.io.CopyStreamEvent
import org.apache.commons.net.io.CopyStreamListener
import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.core.TransferProgress

/**
 * FTP transport over commons-net: connect/data timeouts, binary mode, passive
 * mode, control-encoding fallback and streamed progress.
 */
class FtpTransport : Transport {

    /**
     * Stays null until the last step of a successful connect, so a client that failed partway
     * through setup is never stored; close resets it to null.
     */
    private var client: FTPClient? = null
    /**
     * Base for resolving relative paths. list changes the server's working directory with CWD but
     * leaves this value unchanged.
     */
    private var currentDir = "/"

    override suspend fun connect(config: ConnectionConfig) = withContext(Dispatchers.IO) {
        // The false flag selects explicit TLS, where the client connects in plain text and then
        // negotiates TLS, rather than implicit TLS on connect.
        val c = if (config.useTls) FTPSClient("TLS", false) else FTPClient()
        c.connectTimeout = CONNECT_TIMEOUT_MS
        c.defaultTimeout = DATA_TIMEOUT_MS
        c.setDataTimeout(Duration.ofMillis(DATA_TIMEOUT_MS.toLong()))
        try {
            // Try UTF-8 first. If the server doesn't advertise UTF8,
            // reconnect with GBK as the control encoding.
            c.controlEncoding = "UTF-8"
            c.connect(config.host, config.port)
            // hasFeature sends FEAT. A thrown error counts the same as a missing UTF8 feature, so
            // either one triggers the GBK reconnect.
            if (!runCatching { c.hasFeature("UTF8") }.getOrDefault(false)) {
                c.disconnect()
                // The encoding is set before reconnecting so the new control connection's streams
                // are created with it.
                c.controlEncoding = "GBK"
                c.connect(config.host, config.port)
            }
            if (!c.login(config.username, config.password)) {
                throw TransportException("Login failed: ${c.replyString?.trim()}", kind = TransportException.Kind.CONNECT)
            }
            if (config.useTls) {
                (c as FTPSClient).execPBSZ(0)
                c.execPROT("P")
            }
            // Passive mode is client-side state, so it is set on each new connection.
            c.enterLocalPassiveMode()
            c.setFileType(FTP.BINARY_FILE_TYPE)
            c.changeWorkingDirectory("/")
            currentDir = "/"
            client = c
        } catch (e: TransportException) {
            runCatching { c.disconnect() }
            throw e
        } catch (e: IOException) {
            runCatching { c.disconnect() }
            throw TransportException(
                "Cannot connect ${config.host}:${config.port} — ${e.message}",
                e,
                TransportException.Kind.CONNECT,
            )
        }
    }

    override fun currentDirectory(): String = currentDir

    override suspend fun list(path: String): List<RemoteEntry> = withContext(Dispatchers.IO) {
        val c = requireClient()
        val target = normalizeVirtualPath(path, currentDir)
        try {
            // Navigate with CWD, then list the working directory.
            if (!c.changeWorkingDirectory(target)) {
                throw TransportException("Directory not found: $target", kind = TransportException.Kind.PATH)
            }
            // A null listing is treated as empty.
            val ls = c.listFiles().orEmpty()
            // The formatter is created for each call and formats in the JVM's default time zone. A
            // null timestamp throws inside runCatching and yields a null modified value.
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            ls.filter { it.name != "." && it.name != ".." }
                .map { f ->
                    RemoteEntry(
                        name = f.name,
                        size = if (f.isDirectory) 0 else f.size,
                        isDirectory = f.isDirectory,
                        modified = runCatching { fmt.format(f.timestamp.time) }.getOrNull(),
                    )
                }
        } catch (e: IOException) {
            throw TransportException("List failed: ${e.message}", e)
        }
    }

    override suspend fun changeDirectory(path: String): String = withContext(Dispatchers.IO) {
        val c = requireClient()
        val target = normalizeVirtualPath(path, currentDir)
        when (target) {
            "/" -> {
                // The reply to CWD "/" is not checked; currentDir becomes "/" regardless.
                c.changeWorkingDirectory("/")
                currentDir = "/"
            }
            else -> {
                if (!c.changeWorkingDirectory(target)) {
                    throw TransportException("Cannot enter: $target", kind = TransportException.Kind.PATH)
                }
                currentDir = target
            }
        }
        currentDir
    }

    override suspend fun upload(remotePath: String, source: LocalSource, onProgress: (TransferProgress) -> Unit) {
        withContext(Dispatchers.IO) {
            val c = requireClient()
            val target = normalizeVirtualPath(remotePath, currentDir)
            c.setCopyStreamListener(progressListener(source.name, source.size, onProgress))
            try {
                // use closes the local stream even when storeFile throws, and the remote path is
                // passed already resolved.
                source.openInput().use { input ->
                    if (!c.storeFile(target, input)) {
                        throw TransportException("Upload failed: ${c.replyString?.trim()}", kind = TransportException.Kind.IO)
                    }
                }
            } catch (e: TransportException) {
                throw e
            } catch (e: IOException) {
                throw TransportException("Upload failed: ${e.message}", e)
            } finally {
                // The listener is cleared so that later commands on the shared client report no
                // progress.
                c.setCopyStreamListener(null)
            }
        }
    }

    override suspend fun download(remotePath: String, sink: LocalSink, onProgress: (TransferProgress) -> Unit) {
        withContext(Dispatchers.IO) {
            val c = requireClient()
            val target = normalizeVirtualPath(remotePath, currentDir)
            // If LIST on the file throws, returns nothing or has no size, the total is -1, meaning
            // unknown. For example, when the listing fails, progress is reported as bytes out of
            // -1.
            val total = runCatching { c.listFiles(target).firstOrNull()?.size }.getOrNull() ?: -1L
            c.setCopyStreamListener(progressListener(sink.name, total, onProgress))
            try {
                sink.openOutput().use { output ->
                    if (!c.retrieveFile(target, output)) {
                        throw TransportException("Download failed: ${c.replyString?.trim()}", kind = TransportException.Kind.IO)
                    }
                }
            } catch (e: TransportException) {
                throw e
            } catch (e: IOException) {
                throw TransportException("Download failed: ${e.message}", e)
            } finally {
                c.setCopyStreamListener(null)
            }
        }
    }

    override suspend fun delete(remotePath: String) = withContext(Dispatchers.IO) {
        val c = requireClient()
        val target = normalizeVirtualPath(remotePath, currentDir)
        // deleteFile returns false on a negative reply, and the error uses TransportException's
        // default kind.
        if (!c.deleteFile(target)) {
            throw TransportException("Delete failed: ${c.replyString?.trim()}")
        }
    }

    override suspend fun rename(fromRemotePath: String, toRemotePath: String) = withContext(Dispatchers.IO) {
        val c = requireClient()
        val from = normalizeVirtualPath(fromRemotePath, currentDir)
        val to = normalizeVirtualPath(toRemotePath, currentDir)
        if (!c.rename(from, to)) {
            throw TransportException("Rename failed: ${c.replyString?.trim()}")
        }
    }

    override fun close() {
        // The client is cleared before logout so a second close returns at once. If logout throws,
        // disconnect still runs.
        val c = client ?: return
        client = null
        runCatching { c.logout() }
        runCatching { c.disconnect() }
    }

    private fun requireClient(): FTPClient =
        client ?: throw TransportException("Not connected", kind = TransportException.Kind.CONNECT)

    /**
     * Forward byte progress labelled with [name] and [total].
     * [onProgress] runs on the transfer thread.
     */
    private fun progressListener(
        name: String,
        total: Long,
        onProgress: (TransferProgress) -> Unit,
        /** Bytes already transferred before this transfer; added to each reported count. */
        base: Long = 0L,
    ): CopyStreamListener = object : CopyStreamListener {
        // commons-net may call either overload depending on how the copy reports progress. Both
        // add base, so with base 1000 and 500 bytes copied, the reported count is 1500.
        override fun bytesTransferred(event: CopyStreamEvent) {
            onProgress(TransferProgress(name, base + event.totalBytesTransferred, total))
        }

        override fun bytesTransferred(totalBytesTransferred: Long, bytesTransferred: Int, streamSize: Long) {
            onProgress(TransferProgress(name, base + totalBytesTransferred, total))
        }
    }

    companion object {
        /**
         * Both timeouts are in milliseconds: 20 seconds to connect and 60 seconds for control
         * replies and data reads.
         */
        private const val CONNECT_TIMEOUT_MS = 20_000
        private const val DATA_TIMEOUT_MS = 60_000
    }
}
