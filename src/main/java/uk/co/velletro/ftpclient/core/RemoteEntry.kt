/*
 * Holds one remote directory entry: its name, size, directory flag and optional modified text.
 */
package uk.co.velletro.ftpclient.core

data class RemoteEntry(
    val name: String,
    val size: Long,
    val isDirectory: Boolean,
    val modified: String? = null,
)
