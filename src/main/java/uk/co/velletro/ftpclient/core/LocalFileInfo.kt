package uk.co.velletro.ftpclient.core

/** One entry of a local folder listing, the local side of [DirectoryComparer.compare]. */
data class LocalFileInfo(val name: String, val size: Long, val isDirectory: Boolean)
