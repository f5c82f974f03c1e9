/*
 * The three ways a file name can differ between the two listings.
 */
package uk.co.velletro.ftpclient.core

enum class DiffKind { REMOTE_ONLY, LOCAL_ONLY, SIZE_DIFFERS }
