package io.zaltabex.data.about

/**
 * Stand-in for the billing service, which can't be reached here: billing is unavailable, so the
 * upgrade button stays hidden and no pricing link is made.
 */
class BillingService {
    fun isAvailable(): Boolean = false

    suspend fun createPricingTableLink(accessToken: String?): String? = null
}
