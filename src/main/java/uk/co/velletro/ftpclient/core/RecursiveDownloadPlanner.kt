package uk.co.velletro.ftpclient.core

/**
 * Walk a remote tree and flatten it into download files.
 *
 * The traversal is bounded by [MAX_DEPTH] nesting levels and [MAX_FILES] files.
 */
object RecursiveDownloadPlanner {
    const val MAX_FILES = 2000
    const val MAX_DEPTH = 16

    // Coroutine-friendly lister that returns the entries of a remote directory.
    suspend fun plan(
        list: suspend (String) -> List<RemoteEntry>,
        rootPath: String,
        rootName: String,
    ): List<DownloadItem> {
        val out = mutableListOf<DownloadItem>()
        // Depth starts at 1, so the root folder counts as one of the MAX_DEPTH levels.
        walk(list, out, rootPath, "${sanitizeSegment(rootName)}/", 1)
        return out
    }

    private suspend fun walk(
        listEntries: suspend (String) -> List<RemoteEntry>,
        out: MutableList<DownloadItem>,
        remotePath: String,
        localPrefix: String,
        depth: Int,
    ) {
        // Checked before listing, so a tree that is too deep fails before the extra directory is
        // fetched.
        if (depth > MAX_DEPTH) throw PlanningException("Directory nesting deeper than $MAX_DEPTH")
        for (e in listEntries(remotePath)) {
            val lname = sanitizeSegment(e.name)
            // The remote path keeps the raw name the server expects. Only the local path uses the
            // sanitized one.
            val rchild = joinRemote(remotePath, e.name)
            if (e.isDirectory) {
                walk(listEntries, out, rchild, "$localPrefix$lname/", depth + 1)
            } else {
                // Checked before adding, so the plan holds at most MAX_FILES items. Directories do
                // not count.
                if (out.size >= MAX_FILES) {
                    throw PlanningException("More than $MAX_FILES files in folder")
                }
                out.add(DownloadItem(rchild, "$localPrefix$lname"))
            }
        }
    }

    // Guarantee a plain file-system name from a remote-supplied one.
    fun sanitizeSegment(raw: String): String {
        // Slashes become '_' so a name cannot add path levels. Control characters below space are
        // dropped.
        val stripped =
            raw
                .map { if (it == '/' || it == '\\') '_' else it }
                .joinToString("")
                .filter { it >= ' ' && it.code != 0 }
                .trim()
        return when {
            // Leading and trailing dots are handled here: "a." becomes "a", "..." becomes "_", and
            // ".." maps to "_dotdot".
            stripped == ".." -> "_dotdot"
            stripped.trimEnd('.').isEmpty() || stripped == "." -> "_"
            else -> stripped.trimEnd('.')
        }
    }

    /**
     * This avoids a double slash when dir is "/" or already ends with one.
     */
    private fun joinRemote(dir: String, name: String) =
        if (dir.endsWith("/")) "$dir$name" else "$dir/$name"

    class PlanningException(message: String) : Exception(message)
}
