package com.microblink.messaging

import com.microblink.core.ScanResults
import com.microblink.digital.ScrapeResults

/**
 * What a push message's fetch gives the app, each tagged with the retailer id it was for.
 */
sealed class MessagingResults {
    /**
     * One order of a linked retailer account; [remaining] orders follow it, 0 on the last.
     */
    data class Linking(
        val retailerId: Int,
        val results: ScanResults,
        val remaining: Int,
        val documents: String?
    ) : MessagingResults()

    data class Digital(val retailerId: Int, val results: ScrapeResults) : MessagingResults()

    /**
     * Emitted in place of results when the fetch fails; a known retailer with no linked account
     * gives one.
     */
    data class Error(val retailerId: Int, val exception: Throwable) : MessagingResults()
}
