/*
 * Pairs a remote path with a relPath string, both kept as given.
 */
package uk.co.velletro.ftpclient.core

data class DownloadItem(val remotePath: String, val relPath: String)
