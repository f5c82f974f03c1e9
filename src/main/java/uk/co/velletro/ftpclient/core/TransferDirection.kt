/*
 * The two directions a transfer can take, upload or download.
 */
package uk.co.velletro.ftpclient.core

enum class TransferDirection { UPLOAD, DOWNLOAD }
