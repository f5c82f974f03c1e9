package uk.co.velletro.ftpclient.proto

import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.RemoteEntry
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
