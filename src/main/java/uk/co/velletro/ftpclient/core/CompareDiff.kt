/*
 * One comparison result per file name; a size is null when that side has no such file.
 */
package uk.co.velletro.ftpclient.core

data class CompareDiff(val name: String, val kind: DiffKind, val remoteSize: Long? = null, val localSize: Long? = null)
