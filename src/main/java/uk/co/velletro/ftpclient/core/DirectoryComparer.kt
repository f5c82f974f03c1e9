/*
 * Matches non-directory entries by exact name, collects one diff per mismatch, and turns diffs and
 * byte counts into display strings.
 */
package uk.co.velletro.ftpclient.core

import java.util.Locale

/**
 * Pure comparison of a remote directory listing vs a local directory listing.
 * Compares files by name only; reports remote-only, local-only, or size mismatches.
 */
object DirectoryComparer {

    fun compare(remote: List<RemoteEntry>, local: List<LocalFileInfo>): List<CompareDiff> {
        // Directories are dropped here; if a name repeats, associateBy keeps the last entry.
        val r = remote.filter { !it.isDirectory }.associateBy { it.name }
        val l = local.filter { !it.isDirectory }.associateBy { it.name }
        val diffs = mutableListOf<CompareDiff>()

        // A file on both sides with equal sizes produces no diff.
        for ((name, re) in r) {
            val le = l[name]
            if (le == null) diffs += CompareDiff(name, DiffKind.REMOTE_ONLY, re.size)
            else if (le.size != re.size) diffs += CompareDiff(name, DiffKind.SIZE_DIFFERS, re.size, le.size)
        }
        // This pass adds only names absent remotely, so shared names are never reported twice.
        for ((name, le) in l) {
            if (name !in r) diffs += CompareDiff(name, DiffKind.LOCAL_ONLY, localSize = le.size)
        }
        // Merges both passes into one list, sorted case-sensitively by name.
        return diffs.sortedBy { it.name }
    }

    fun summary(diffs: List<CompareDiff>, localCount: Int, remoteCount: Int): String =
        "diff=${diffs.size} | local=$localCount remote=$remoteCount"

    fun describe(d: CompareDiff): String = when (d.kind) {
        DiffKind.REMOTE_ONLY -> "${d.name}  [only on remote, ${humanSize(d.remoteSize)}]"
        DiffKind.LOCAL_ONLY -> "${d.name}  [only on local, ${humanSize(d.localSize)}]"
        DiffKind.SIZE_DIFFERS -> "${d.name}  [size differs: remote ${humanSize(d.remoteSize)} / local ${humanSize(d.localSize)}]"
    }

    /**
     * Null or negative gives "?"; for example, 1536 bytes becomes 1.5 KB.
     */
    fun humanSize(bytes: Long?): String {
        if (bytes == null || bytes < 0) return "?"
        if (bytes < 1024) return "$bytes B"
        val units = listOf("KB", "MB", "GB", "TB")
        var v = bytes.toDouble() / 1024.0
        var i = 0
        // The loop stops at TB, so 2^50 bytes prints as 1024.0 TB.
        while (v >= 1024.0 && i < units.size - 1) { v /= 1024.0; i++ }
        // Locale.US keeps the decimal separator a dot.
        return "%.1f %s".format(Locale.US, v, units[i])
    }
}
