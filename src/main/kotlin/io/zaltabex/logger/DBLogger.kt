/*
 * Logs to standard error. Each level function passes a one-letter level, the message and an
 * optional throwable to log, which prints one tagged line and then any stack trace.
 */
package io.zaltabex.logger

/** Debug logger that writes to standard error. */
object DBLogger {
    fun i(message: String) = log("I", message, null)

    fun w(message: String) = log("W", message, null)

    fun w(message: () -> String) = log("W", message(), null)

    fun w(throwable: Throwable?, message: () -> String) = log("W", message(), throwable)

    fun e(message: String, throwable: Throwable? = null) = log("E", message, throwable)

    fun e(throwable: Throwable?, message: () -> String) = log("E", message(), throwable)

    private fun log(level: String, message: String, throwable: Throwable?) {
        // For example, w("disk full") prints "W/ZaltaBex: disk full".
        System.err.println("$level/ZaltaBex: $message")
        throwable?.printStackTrace()
    }
}
