package uk.co.velletro.ftpclient.core

/** Log line levels; the Log tab gives each its own Theme colour. */
enum class LogLevel { INFO, WARN, ERROR, PROGRESS }
