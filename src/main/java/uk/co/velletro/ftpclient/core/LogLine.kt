package uk.co.velletro.ftpclient.core

/** One log line: the time of day (HH:mm:ss), its level and its text. */
data class LogLine(val time: String, val level: LogLevel, val text: String)
