/*
 * Implements the Transport contract over SFTP with Apache MINA SSHD. connect starts an SSH client,
 * opens a session, authenticates it with the configured password and creates an SftpClient,
 * keeping all three in fields. Every remote operation runs on Dispatchers.IO and fetches the
 * client through requireSftp, which throws a CONNECT-kind TransportException before connect or
 * after close. Each operation resolves its paths against currentDir with normalizeVirtualPath and
 * rethrows SftpException as TransportException. close releases the three objects from innermost to
 * outermost.
 */
package uk.co.velletro.ftpclient.proto

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.sftp.client.SftpClient
import org.apache.sshd.sftp.client.SftpClientFactory
import org.apache.sshd.sftp.common.SftpException
import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.core.TransferProgress

/**
 * SFTP transport built on [org.apache.sshd].
 */
class SftpTransport : Transport {

    private var ssh: SshClient? = null

    private var sessionHandle: ClientSession? = null

    private var sftp: SftpClient? = null

    /**
     * Relative paths in every operation resolve against this. connect resets it to "/", and
     * changeDirectory replaces it only after the target is confirmed to be a directory.
     */
    internal var currentDir: String = "/"

    override suspend fun connect(config: ConnectionConfig) {
        withContext(Dispatchers.IO) {
            // Holds the client before it is stored in a field, so the catch block can stop it if a
            // later step fails.
            var pendingSsh: SshClient? = null
            try {
                val newSsh = SshClient.setUpDefaultClient()
                pendingSsh = newSsh
                // The server host key is checked by AcceptOnFirstUseVerifier using the configured
                // fingerprint.
                newSsh.serverKeyVerifier = AcceptOnFirstUseVerifier(config.knownHostFingerprint)
                newSsh.start()
                val connectFuture =
                    newSsh.connect(config.username, config.host, config.port)
                // Both waits are bounded, by CONNECT_TIMEOUT_MS here and by AUTH_TIMEOUT_MS for
                // authentication, so an unresponsive host fails within about 40 s in total.
                val clientSession = connectFuture.verify(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS).session
                clientSession.addPasswordIdentity(config.password)
                clientSession.auth().verify(AUTH_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                val sftpClient = SftpClientFactory.instance().createSftpClient(clientSession)
                // Fields are assigned only after every step has succeeded, so a failed connect
                // leaves them unchanged.
                ssh = newSsh
                sessionHandle = clientSession
                sftp = sftpClient
                currentDir = "/"
            } catch (ce: CancellationException) {
                // Cancellation is rethrown as is, so coroutine cancellation is not reported as a
                // connect failure.
                throw ce
            } catch (t: Throwable) {
                // Wrapped in runCatching so an error while stopping does not replace the original
                // failure.
                runCatching { pendingSsh?.stop() }
                throw TransportException(
                    "SFTP connect failed ${config.host}:${config.port} — ${t.rootCauseText()}",
                    t,
                    kind = TransportException.Kind.CONNECT,
                )
            }
        }
    }

    override fun currentDirectory(): String = currentDir

    override suspend fun list(path: String): List<RemoteEntry> =
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val dirPath = normalizeVirtualPath(path, currentDir)
            try {
                val entries = client.readDir(dirPath)
                entries.mapNotNull { entry ->
                    val fn = entry.filename
                    // Dropping the self and parent entries leaves only the directory's children in
                    // the result.
                    if (fn == "." || fn == "..") return@mapNotNull null
                    val attrs = entry.attributes
                    // Keeps only the last segment when a server returns a name with slashes, e.g.
                    // "sub/a.txt" becomes "a.txt".
                    val baseName = fn.substringAfterLast('/')
                    RemoteEntry(
                        name = baseName,
                        size = if (attrs.isDirectory) 0L else attrs.size,
                        isDirectory = attrs.isDirectory,
                        modified = runCatching {
                            attrs.modifyTime?.toInstant()?.toString()
                        }.getOrDefault(null),
                    )
                }
            } catch (e: SftpException) {
                throw TransportException(
                    "List failed: ${e.message}",
                    e,
                    kind = TransportException.Kind.PATH,
                )
            } catch (e: IOException) {
                throw TransportException("List failed: ${e.message}", e)
            }
        }

    override suspend fun changeDirectory(path: String): String =
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val abs = normalizeVirtualPath(path, currentDir)
            try {
                val attrs = client.stat(abs)
                // This TransportException is not an SftpException, so it passes through the catch
                // below unchanged.
                if (!attrs.isDirectory) {
                    throw TransportException(
                        "Not a directory: $abs",
                        kind = TransportException.Kind.PATH,
                    )
                }
            } catch (e: SftpException) {
                throw TransportException(
                    "Cannot enter: $abs",
                    e,
                    kind = TransportException.Kind.PATH,
                )
            }
            // Reached only when stat succeeded and reported a directory.
            currentDir = abs
            currentDir
        }

    override suspend fun upload(
        remotePath: String,
        source: LocalSource,
        onProgress: (TransferProgress) -> Unit,
    ) {
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val dest = normalizeVirtualPath(remotePath, currentDir)
            try {
                // Both the local stream and the progress wrapper are closed by use, even when put
                // fails.
                source.openInput().use { rawIn ->
                    ProgressInputStream(
                        delegate = rawIn,
                        total = source.size,
                        startAt = 0L,
                        name = source.name,
                        onProgress = onProgress,
                    ).use { progressIn ->
                        client.put(
                            progressIn,
                            dest,
                            SftpClient.OpenMode.Write,
                            SftpClient.OpenMode.Create,
                            SftpClient.OpenMode.Truncate,
                        )
                    }
                }
            } catch (e: SftpException) {
                // Only SftpException is wrapped here, so other I/O errors reach the caller
                // unchanged.
                throw TransportException("Upload failed: ${e.message}", e)
            }
        }
    }

    override suspend fun download(
        remotePath: String,
        sink: LocalSink,
        onProgress: (TransferProgress) -> Unit,
    ) {
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val src = normalizeVirtualPath(remotePath, currentDir)
            val totalBytes =
                runCatching { client.stat(src).size }.getOrDefault(-1L)
            try {
                client.read(src).use { srcIn ->
                    ProgressInputStream(
                        delegate = srcIn,
                        total = totalBytes,
                        startAt = 0L,
                        name = sink.name,
                        onProgress = onProgress,
                    ).use { progressIn ->
                        sink.openOutput().use { out ->
                            progressIn.copyTo(out, COPY_BUF)
                        }
                    }
                }
            } catch (e: SftpException) {
                throw TransportException("Download failed: ${e.message}", e)
            }
        }
    }

    override suspend fun delete(remotePath: String) {
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val target = normalizeVirtualPath(remotePath, currentDir)
            try {
                client.remove(target)
            } catch (e: SftpException) {
                throw TransportException("Delete failed: ${e.message}", e)
            }
        }
    }

    override suspend fun rename(
        fromRemotePath: String,
        toRemotePath: String,
    ) {
        withContext(Dispatchers.IO) {
            val client = requireSftp()
            val from = normalizeVirtualPath(fromRemotePath, currentDir)
            // Both paths resolve against the same currentDir, so a bare name renames within the
            // working directory.
            val to = normalizeVirtualPath(toRemotePath, currentDir)
            try {
                client.rename(from, to)
            } catch (e: SftpException) {
                throw TransportException("Rename failed: ${e.message}", e)
            }
        }
    }

    override fun close() {
        // Each close runs in its own runCatching so one failure does not skip the later ones.
        // Nulling the fields afterwards makes later operations fail in requireSftp.
        runCatching { sftp?.close() }
        runCatching { sessionHandle?.close() }
        runCatching { ssh?.stop() }
        sftp = null
        sessionHandle = null
        ssh = null
    }

    private fun requireSftp(): SftpClient =
        sftp
            ?: throw TransportException(
                "Not connected",
                kind = TransportException.Kind.CONNECT,
            )

    /**
     * Joins the name onto currentDir with joinRemote and does not check the server.
     */
    fun sftpRemotePath(name: String): String = joinRemote(currentDir, name)

    companion object {
        private const val COPY_BUF = 32 * 1024
        private const val CONNECT_TIMEOUT_MS = 20_000L

        private const val AUTH_TIMEOUT_MS = 20_000L
    }
}
