package io.zaltabex.analytics

import io.zaltabex.logger.DBLogger

/**
 * Product analytics. Stand-in: no analytics service is bound here; events are only written to the
 * debug log, nothing is sent anywhere.
 */
interface Analytics {
    fun identify(userId: String, properties: Map<String, Any>)

    fun reset()
}

object AnalyticsTracker {
    fun trackUserLogin(method: String) = DBLogger.i("analytics: login ($method)")

    fun trackUserLogout() = DBLogger.i("analytics: logout")
}

/** The [Analytics] that main() binds: writes to the debug log only. */
object LogAnalytics : Analytics {
    override fun identify(userId: String, properties: Map<String, Any>) =
        DBLogger.i("analytics: identify $userId ${properties.keys}")

    override fun reset() = DBLogger.i("analytics: reset")
}
