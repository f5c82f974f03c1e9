/*
 * Holds at most one live Transport and publishes every change through a single MutableStateFlow of
 * UiState that the UI observes. Most actions take a snapshot of the state, check a guard, set
 * busy, and launch a coroutine in viewModelScope that calls the transport and then writes the
 * result, status text and a log line back into the state. connect must succeed before browsing,
 * transfer or delete do anything, because those return early while transport is null. Log lines go
 * both into the state, capped in memory, and into a file under logDir. store and logDir are set
 * from outside and may stay null, in which case persistence and file logging are skipped.
 */
package uk.co.velletro.ftpclient.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.DirectoryComparer
import uk.co.velletro.ftpclient.core.DownloadItem
import uk.co.velletro.ftpclient.core.LocalFileInfo
import uk.co.velletro.ftpclient.core.LocalSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.LogLevel
import uk.co.velletro.ftpclient.core.LogLine
import uk.co.velletro.ftpclient.core.Protocol
import uk.co.velletro.ftpclient.core.RecursiveDownloadPlanner
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.proto.FtpTransport
import uk.co.velletro.ftpclient.proto.SftpTransport
import uk.co.velletro.ftpclient.proto.Transport
import uk.co.velletro.ftpclient.proto.TransportException
import uk.co.velletro.ftpclient.proto.joinRemote
import uk.co.velletro.ftpclient.proto.rootCauseText

/**
 * Owns the connection and drives the UI; state is exposed as a single immutable [UiState].
 */
class MainViewModel : ViewModel() {

    /**
     * Every write goes through update, so the read-modify-write stays consistent when progress
     * callbacks and results from different coroutines arrive together.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Set only after connect succeeds and cleared by disconnect and onCleared; a null value is the
     * signal that most actions use to do nothing.
     */
    private var transport: Transport? = null

    /** Persistent settings (saved connection, per-protocol ports, language). */
    var store: SettingsStore? = null

    /** Directory for the session log file (`<dir>/android.log`). */
    var logDir: File? = null

    companion object {
        /** In-memory cap on displayed log lines (the file keeps the full history). */
        private const val MAX_LOG_LINES = 2000
    }

    /** Restore the saved connection (host/port/user/password…) and language, if any. */
    fun loadStored() {
        // The language is applied even when there is no saved connection; the form fields are only
        // overwritten when one exists.
        val c = store?.loadConnection()
        _state.update { state ->
            state.copy(language = store?.getLanguage() ?: state.language)
        }
        c ?: return
        _state.update {
            // An unknown stored protocol name falls back to FTP, and a port saved for that
            // protocol wins over the connection's own port.
            it.copy(
                protocol = runCatching { Protocol.valueOf(c.protocol) }.getOrDefault(Protocol.FTP),
                host = c.host,
                port = store?.portFor(c.protocol) ?: c.port,
                username = c.username,
                password = c.password,
                useTls = c.useTls,
            )
        }
    }

    /** Switch the UI language (persisted). */
    fun onLanguageChange(v: String) {
        // The setting is persisted first, so it is stored even before the UI re-renders.
        store?.setLanguage(v)
        _state.update { it.copy(language = v) }
    }

    // --- connection form ---------------------------------------------------
    fun onProtocolChange(p: Protocol) = _state.update {
        // Keep each protocol's port (FTP 21 / SFTP 22 by default).
        it.copy(protocol = p, port = store?.portFor(p.name) ?: if (p == Protocol.SFTP) "22" else "21")
    }
    /**
     * Host and username are trimmed, but the password is kept exactly as typed because spaces may
     * be part of it.
     */
    fun onHostChange(v: String) = _state.update { it.copy(host = v.trim()) }
    /**
     * Non-digits are dropped, so the field can end up empty; connect then falls back to the
     * default port.
     */
    fun onPortChange(v: String) = _state.update { it.copy(port = v.filter(Char::isDigit)) }
    fun onUsernameChange(v: String) = _state.update { it.copy(username = v.trim()) }
    fun onPasswordChange(v: String) = _state.update { it.copy(password = v) }
    fun onTlsChange(v: Boolean) = _state.update { it.copy(useTls = v) }
    fun onDownloadDirChange(v: String) = _state.update { it.copy(downloadDir = v) }

    // --- connect / disconnect ---------------------------------------------
    fun connect() {
        val s = _state.value
        // The canConnect guard lives in UiState; if it fails, the call is a silent no-op.
        if (!s.canConnect) return
        // For example, an empty or overflowing port field gives 22 for SFTP and 21 for FTP.
        val port = s.port.toIntOrNull() ?: if (s.protocol == Protocol.SFTP) 22 else 21
        // busy is set before the launch so the UI can block input at once.
        _state.update { it.copy(busy = true) }
        log(LogLevel.INFO, "Connecting to ${s.host}:$port (${s.protocol})…")

        viewModelScope.launch {
            // A fresh transport is built for each attempt, so a failed one is never reused.
            val t: Transport = if (s.protocol == Protocol.SFTP) SftpTransport() else FtpTransport()
            try {
                t.connect(ConnectionConfig(s.protocol, s.host, port, s.username, s.password, s.useTls))
                // transport is assigned only after connect returns, so other actions never see a
                // half-open connection.
                transport = t
                // The effective port is saved (for example "21" when the field was empty), and
                // only after a successful connect.
                store?.saveConnection(
                    SettingsStore.SavedConnection(
                        s.protocol.name, s.host, port.toString(), s.username, s.password, s.useTls
                    )
                )
                store?.savePortFor(s.protocol.name, port.toString())
                _state.update { it.copy(connected = true, busy = false, status = "Connected") }
                log(LogLevel.INFO, "Connected")
                // The first listing uses the current remoteDir, which is "/" after a disconnect.
                refreshList()
            } catch (e: TransportException) {
                // safeClose swallows any error from close, so the original failure is the one that
                // gets logged.
                safeClose(t)
                log(LogLevel.ERROR, e.message ?: "Connection failed")
                _state.update { it.copy(connected = false, busy = false, status = "Connect failed") }
            } catch (e: Throwable) {
                // Never let an unexpected (non-TransportException) error escape viewModelScope and
                // kill the whole app — surface it as a log line instead.
                if (e is kotlinx.coroutines.CancellationException) throw e
                safeClose(t)
                log(LogLevel.ERROR, "Unexpected error: ${e.message}")
                // Unlike the TransportException branch, this one leaves the status text as it was.
                _state.update { it.copy(connected = false, busy = false) }
            }
        }
    }

    /**
     * The reference is taken and cleared at once, so a second disconnect call returns immediately.
     */
    fun disconnect() {
        val t = transport ?: return
        transport = null
        // Reset the UI right away; the actual close happens in the background.
        _state.update {
            // busy is not reset here, so a transfer still running keeps its own busy handling.
            it.copy(
                connected = false,
                remoteEntries = emptyList(),
                selected = emptySet(),
                remoteDir = "/",
                status = "Disconnected",
            )
        }
        // Close on a background IO thread so the coroutine/UI thread never blocks in native I/O.
        viewModelScope.launch {
            // safeClose runs on the IO dispatcher, so a slow close never blocks the main thread.
            withContext(Dispatchers.IO) { safeClose(t) }
            // "Disconnected" is logged only after the close has finished.
            log(LogLevel.INFO, "Disconnected")
        }
    }

    // --- browsing ----------------------------------------------------------
    fun refreshList() {
        // The directory is read before the launch, so the listing belongs to the directory that
        // was current when this was called.
        val t = transport ?: return
        val dir = _state.value.remoteDir
        viewModelScope.launch {
            try {
                val entries = t.list(dir)
                _state.update {
                    val names = entries.map { e -> e.name }.toSet()
                    // The selection is pruned to names still listed; for example, a selection of
                    // {a, b} against a listing of {b, c} becomes {b}.
                    it.copy(remoteEntries = entries, selected = it.selected intersect names)
                }
                log(LogLevel.INFO, "Listed ${entries.size} entries in $dir")
            } catch (e: TransportException) {
                log(LogLevel.ERROR, e.message ?: "List failed")
            } catch (e: Throwable) {
                // Cancellation is rethrown so that clearing viewModelScope still stops the
                // coroutine instead of being logged as an error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                log(LogLevel.ERROR, "Unexpected error: ${e.rootCauseText()}")
            }
        }
    }

    fun openEntry(entry: RemoteEntry) {
        // Plain files are ignored here; only directories can be entered.
        if (!entry.isDirectory) return
        val t = transport ?: return
        val target = joinRemote(_state.value.remoteDir, entry.name)
        viewModelScope.launch {
            try {
                // The server's canonical path is stored instead of the joined string, so remoteDir
                // matches what the server reports.
                val canonical = t.changeDirectory(target)
                _state.update { it.copy(remoteDir = canonical) }
                // This starts a new coroutine that reads the remoteDir just stored.
                refreshList()
            } catch (e: TransportException) {
                log(LogLevel.ERROR, e.message ?: "Cannot enter directory")
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                log(LogLevel.ERROR, "Unexpected error: ${e.rootCauseText()}")
            }
        }
    }

    fun goUp() {
        val t = transport ?: return
        val current = _state.value.remoteDir
        // At the root there is no parent, so nothing happens.
        if (current == "/") return
        // For example, "/pub/docs" becomes "/pub", and "/pub" gives an empty string, which becomes
        // "/".
        val parent = current.substringBeforeLast('/').ifEmpty { "/" }
        viewModelScope.launch {
            try {
                val canonical = t.changeDirectory(parent)
                _state.update { it.copy(remoteDir = canonical) }
                refreshList()
            } catch (e: TransportException) {
                log(LogLevel.ERROR, e.message ?: "Cannot go up")
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                log(LogLevel.ERROR, "Unexpected error: ${e.rootCauseText()}")
            }
        }
    }

    // --- transfers ---------------------------------------------------------
    fun upload(source: LocalSource) = uploadAll(listOf(source))

    /** Upload a batch of files one after another (into the current remote directory). */
    fun uploadAll(sources: List<LocalSource>) {
        val t = transport ?: return
        // The snapshot fixes remoteDir for the whole batch, so every file goes to the directory
        // that was current at the start, even if the user navigates away.
        val s = _state.value
        if (!s.canTransfer || sources.isEmpty()) return
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            var ok = 0
            var fail = 0
            // Files go one at a time, and a failure is counted without stopping the rest of the
            // batch.
            for ((i, source) in sources.withIndex()) {
                val target = joinRemote(s.remoteDir, source.name)
                log(LogLevel.INFO, "Uploading (${i + 1}/${sources.size}) ${source.name} → $target")
                try {
                    // Each progress callback overwrites transferProgress, so the bar shows only
                    // the file in flight.
                    t.upload(target, source) { p ->
                        _state.update { it.copy(transferProgress = p) }
                    }
                    ok++
                    log(LogLevel.INFO, "Upload complete: ${source.name}")
                } catch (e: TransportException) {
                    fail++
                    log(LogLevel.ERROR, "Upload failed ${source.name}: ${e.message}")
                } catch (e: Throwable) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    fail++
                    log(LogLevel.ERROR, "Upload failed ${source.name}: ${e.message}")
                }
            }
            // For example, three sources with one failure give the status "Uploaded 2, failed 1";
            // with no failures it is "Uploaded 3 file(s)".
            _state.update {
                it.copy(
                    busy = false,
                    transferProgress = null,
                    status = if (fail == 0) "Uploaded $ok file(s)" else "Uploaded $ok, failed $fail",
                )
            }
            // The listing is refreshed only when at least one upload succeeded.
            if (ok > 0) refreshList()
        }
    }

    fun download(entry: RemoteEntry, sink: LocalSink) {
        val t = transport ?: return
        // Directories are rejected here; folders are handled by downloadSelected.
        if (entry.isDirectory || !canStartTransfer()) return
        val remotePath = joinRemote(_state.value.remoteDir, entry.name)
        _state.update { it.copy(busy = true) }
        // Only downloadDir is logged; the real destination is whatever the sink writes to.
        log(LogLevel.INFO, "Downloading $remotePath → ${_state.value.downloadDir}")

        viewModelScope.launch {
            try {
                t.download(remotePath, sink) { p ->
                    _state.update { it.copy(transferProgress = p) }
                }
                log(LogLevel.INFO, "Download complete: ${entry.name}")
                // busy and progress are reset on every path, whether it succeeds or fails.
                _state.update { it.copy(busy = false, transferProgress = null, status = "Download complete") }
            } catch (e: TransportException) {
                log(LogLevel.ERROR, "Download failed: ${e.message}")
                _state.update { it.copy(busy = false, transferProgress = null, status = "Download failed") }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                log(LogLevel.ERROR, "Download failed: ${e.message}")
                _state.update { it.copy(busy = false, transferProgress = null, status = "Download failed") }
            }
        }
    }

    /**
     * The rule comes from UiState.canTransfer, the same check that uploadAll, deleteSelected and
     * downloadSelected read directly.
     */
    private fun canStartTransfer(): Boolean = _state.value.canTransfer

    // --- multi-select ------------------------------------------------------
    fun toggleSelect(entry: RemoteEntry) {
        // Selection is kept by name, so toggling adds the name when absent and removes it when
        // present.
        _state.update { s ->
            val sel = if (entry.name in s.selected) s.selected - entry.name else s.selected + entry.name
            s.copy(selected = sel)
        }
    }

    /** Select all files (not directories) in the current listing, or clear if all already selected. */
    fun toggleSelectAll() {
        val s = _state.value
        val files = s.remoteEntries.filter { !it.isDirectory }.map { it.name }.toSet()
        // With no files, all is false, so the selection becomes the empty file set, which clears
        // it either way.
        val all = files.isNotEmpty() && s.selected.containsAll(files)
        _state.update { it.copy(selected = if (all) emptySet() else files) }
    }

    fun clearSelection() = _state.update { it.copy(selected = emptySet()) }

    /** Delete the selected entries of the current remote directory, one after another. */
    fun deleteSelected() {
        val t = transport ?: return
        val s = _state.value
        if (!s.canTransfer || s.selected.isEmpty()) return
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            var ok = 0
            var fail = 0
            // The loop works on the snapshot's selection, which can include directories chosen
            // through toggleSelect.
            for (name in s.selected) {
                try {
                    t.delete(joinRemote(s.remoteDir, name))
                    ok++
                    log(LogLevel.INFO, "Deleted $name")
                } catch (e: Throwable) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    fail++
                    log(LogLevel.ERROR, "$name: ${e.message}")
                }
            }
            // The selection is cleared even when some deletes failed, and the status always shows
            // both counts.
            _state.update { it.copy(busy = false, selected = emptySet(), status = "Deleted $ok, failed $fail") }
            refreshList()
        }
    }

    /** Compare the current listing with the download folder's entries [local]; the result opens a dialog. */
    fun compare(local: List<LocalFileInfo>) {
        // This needs only a connection, not canTransfer, and runs synchronously on the calling
        // thread against the listing already loaded.
        val s = _state.value
        if (!s.connected) return
        val diffs = DirectoryComparer.compare(s.remoteEntries, local)
        // The counts passed in cover files only, leaving out directories on both sides.
        val summary = DirectoryComparer.summary(
            diffs,
            local.count { !it.isDirectory },
            s.remoteEntries.count { !it.isDirectory },
        )
        log(LogLevel.INFO, "Compare ${s.remoteDir}: $summary")
        // The dialog opens when compareSummary is non-null; closeCompare clears only the summary
        // and leaves compareDiffs in place.
        _state.update { it.copy(compareSummary = summary, compareDiffs = diffs) }
    }

    fun closeCompare() = _state.update { it.copy(compareSummary = null) }

    /** Download the selected files and folders (recursively), each into the sink [sinkFor] returns for its relative path. */
    fun downloadSelected(sinkFor: (relPath: String) -> LocalSink) {
        val t = transport ?: return
        val s = _state.value
        if (!s.canTransfer || s.selected.isEmpty()) return
        // Selected names no longer in the listing are dropped; if none remain, the call does
        // nothing.
        val entries = s.remoteEntries.filter { it.name in s.selected }
        if (entries.isEmpty()) return
        _state.update { it.copy(busy = true) }
        // A blank downloadDir is shown as "Download", but only in this log line.
        log(LogLevel.INFO, "Downloading ${entries.size} item(s) → ${s.downloadDir.ifBlank { "Download" }}")
        viewModelScope.launch {
            val items = mutableListOf<DownloadItem>()
            try {
                // Expand selection into files: single files as-is, folders recursively.
                for (entry in entries) {
                    val remotePath = joinRemote(s.remoteDir, entry.name)
                    if (entry.isDirectory) {
                        // The size before planning gives the number of files this folder added,
                        // for the log.
                        val before = items.size
                        // The planner gets a lister bound to this transport, the folder's remote
                        // path, and the folder name as its relative root.
                        items += RecursiveDownloadPlanner.plan(
                            { d -> t.list(d) },
                            remotePath,
                            entry.name,
                        )
                        log(LogLevel.INFO, "Folder ${entry.name}: ${items.size - before} file(s)")
                    } else {
                        // A single file's relative path is its name passed through
                        // sanitizeSegment.
                        items += DownloadItem(remotePath, RecursiveDownloadPlanner.sanitizeSegment(entry.name))
                    }
                }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                log(LogLevel.ERROR, "Folder scan failed: ${e.message}")
                _state.update { it.copy(busy = false, transferProgress = null, status = "Download failed") }
                return@launch
            }
            // For example, selecting only empty folders ends here.
            if (items.isEmpty()) {
                _state.update { it.copy(busy = false, status = "Nothing to download") }
                return@launch
            }
            var ok = 0
            var fail = 0
            for ((i, item) in items.withIndex()) {
                // The status shows a position such as "Downloading 2/5" before each file starts.
                _state.update { st -> st.copy(status = "Downloading ${i + 1}/${items.size}") }
                try {
                    // sinkFor is called inside the try, so an error while creating the sink counts
                    // as a failure of that item alone.
                    val sink = sinkFor(item.relPath)
                    t.download(item.remotePath, sink) { p -> _state.update { st -> st.copy(transferProgress = p) } }
                    ok++
                    log(LogLevel.INFO, "Downloaded ${item.relPath}")
                } catch (e: Throwable) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    fail++
                    log(LogLevel.ERROR, "Download failed: ${item.relPath} — ${e.message}")
                }
            }
            // The selection is cleared and both counts are reported, however many items failed.
            _state.update {
                it.copy(
                    busy = false,
                    transferProgress = null,
                    selected = emptySet(),
                    status = "Downloaded $ok, failed $fail",
                )
            }
        }
    }

    // --- log ---------------------------------------------------------------
    fun log(level: LogLevel, text: String) {
        // Only the time of day is recorded; Locale.US keeps the digits in a fixed format.
        val time = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(java.util.Date())
        val line = LogLine(time, level, text)
        _state.update { s ->
            var next = s.log + line
            // For example, at 2001 lines the oldest one is dropped, leaving the newest 2000.
            if (next.size > MAX_LOG_LINES) next = next.takeLast(MAX_LOG_LINES)
            s.copy(log = next)
        }
        // The file write runs on the caller's thread, after the state has been updated.
        appendToFile(line)
    }

    /** Clear the log, on screen and in its file. */
    fun clearLog() {
        _state.update { it.copy(log = emptyList()) }
        // Deleting the file is enough; the next log call creates it again.
        logDir?.let { runCatching { File(it, "android.log").delete() } }
    }

    /** Append each line to `<logDir>/android.log` for easy retrieval. */
    private fun appendToFile(line: LogLine) {
        // Without a logDir, lines are kept only in memory.
        val dir = logDir ?: return
        // The folder is created on each call, and any IO error is swallowed so logging never
        // throws.
        runCatching {
            dir.mkdirs()
            File(dir, "android.log").appendText("${line.time} [${line.level}] ${line.text}\n")
        }
    }

    /**
     * Unlike disconnect, the close here runs synchronously, because viewModelScope is cancelled
     * once the ViewModel is cleared.
     */
    override fun onCleared() {
        transport?.let { safeClose(it) }
        transport = null
        super.onCleared()
    }

    /**
     * Errors from close are discarded so that cleanup paths never throw.
     */
    private fun safeClose(t: Transport) {
        runCatching { t.close() }
    }
}
