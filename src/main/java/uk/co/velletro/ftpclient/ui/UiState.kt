package uk.co.velletro.ftpclient.ui

import uk.co.velletro.ftpclient.core.CompareDiff
import uk.co.velletro.ftpclient.core.LogLine
import uk.co.velletro.ftpclient.core.Protocol
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.core.TransferProgress

/** Everything the UI renders from — pure data. */
data class UiState(
    val protocol: Protocol = Protocol.FTP,
    val host: String = "",
    val port: String = "21",
    val username: String = "",
    val password: String = "",
    val useTls: Boolean = false,
    val connected: Boolean = false,
    val busy: Boolean = false,
    val remoteDir: String = "/",
    val remoteEntries: List<RemoteEntry> = emptyList(),
    val downloadDir: String = "",
    val log: List<LogLine> = emptyList(),
    val status: String = "",
    val selected: Set<String> = emptySet(),
    val language: String = "en",
    val transferProgress: TransferProgress? = null,
    /** The last compare's summary while its dialog is open, else null. */
    val compareSummary: String? = null,
    val compareDiffs: List<CompareDiff> = emptyList(),
) {
    /** Connect needs a host and a username, and no connection or operation in progress. */
    val canConnect: Boolean
        get() = !busy && !connected && host.isNotBlank() && username.isNotBlank()

    /**
     * Both disconnect and transfer are blocked while busy is true, so an operation in progress
     * cannot be disconnected from within this state. Unlike canConnect, neither check looks at
     * host or username.
     */
    val canDisconnect: Boolean get() = connected && !busy
    val canTransfer: Boolean get() = connected && !busy
}
