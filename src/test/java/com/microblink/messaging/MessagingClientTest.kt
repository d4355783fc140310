/*
 * Drives MessagingClient with push-message data and checks what arrives on its results flow
 * against the orders and mailboxes linked in AccountLinkingClient and ImapClient. Each test builds
 * a new client inside runBlocking through the results helper, which starts collecting before the
 * push is handed over and waits at most three seconds. Retailer 1 has two orders and retailer 2
 * has none. Retailer ids 101 and 102 match the GMAIL and OUTLOOK provider ids, and only the
 * OUTLOOK account is an IMAP account.
 */
package com.microblink.messaging

import com.microblink.core.ScanResults
import com.microblink.digital.Account
import com.microblink.digital.ImapClient
import com.microblink.digital.Provider
import com.microblink.digital.ScrapeResults
import com.microblink.linking.AccountLinkingClient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessagingClientTest {
    /**
     * Two orders, so the Linking results carry remaining counts of 1 and then 0.
     */
    private val orders = listOf(ScanResults("order-1"), ScanResults("order-2"))

    @Before
    fun link() {
        // Both linked registries are companion-object state that outlives each test instance, so
        // they are emptied before being filled.
        AccountLinkingClient.linked.clear()
        AccountLinkingClient.linked[1] = orders
        ImapClient.linked.clear()
        // The Gmail account sets imap to false and the Outlook account keeps the default true,
        // which is what separates the tests for 101 and 102.
        ImapClient.linked += listOf(
            Account(Provider.GMAIL, "api@example.com", imap = false),
            Account(Provider.OUTLOOK, "imap@example.com")
        )
    }

    /**
     * The encrypted entry holds the JSON that the client parses into a Message; a provider other
     * than the default exercises the client's filter.
     */
    private fun push(retailerId: Int, provider: String = "BlinkReceipt") =
        mapOf("provider" to provider, "encrypted" to """{"id":"push-$retailerId","retailer_id":$retailerId}""")

    // What arrives on the flow for the push, or null when fewer than count results arrive.
    private fun results(count: Int, push: Map<String, String>) = runBlocking {
        // Passing the runBlocking scope makes the client's launched work children of this call,
        // including the token registration that init starts.
        val client = MessagingClient(RuntimeEnvironment.getApplication(), this)
        // UNDISPATCHED subscribes to the shared flow before onMessageReceived runs; a
        // MutableSharedFlow with no replay drops values emitted while nobody collects.
        val results = async(start = CoroutineStart.UNDISPATCHED) {
            // take ends the list after exactly count items; too few items within 3000 ms gives
            // null.
            withTimeoutOrNull(3000) { client.results.take(count).toList() }
        }
        client.onMessageReceived(push)
        // runBlocking waits for every child, so leftover work is cancelled to let the call return.
        results.await().also { coroutineContext.cancelChildren() }
    }

    @Test
    fun linkedRetailerOrdersArriveAsLinkingResults() {
        // Both orders arrive in list order, tagged with retailer 1 and without documents.
        assertEquals(
            listOf(MessagingResults.Linking(1, orders[0], 1, null), MessagingResults.Linking(1, orders[1], 0, null)),
            results(2, push(1))
        )
    }

    @Test
    fun retailerWithoutLinkedAccountGivesError() {
        // Retailer 2 has no linked orders, so the single result is expected to be an Error tagged
        // 2.
        assertEquals(2, (results(1, push(2))!!.single() as MessagingResults.Error).retailerId)
    }

    @Test
    fun linkedImapAccountGivesDigitalResult() {
        assertEquals(
            listOf(MessagingResults.Digital(102, ScrapeResults("imap@example.com"))),
            results(1, push(102))
        )
    }

    @Test
    fun emailProviderWithoutOwnAccountGivesError() {
        // The only GMAIL account is not an IMAP account, so an Error is expected instead of a
        // Digital result.
        assertEquals(101, (results(1, push(101))!!.single() as MessagingResults.Error).retailerId)
    }

    @Test
    fun otherProviderIsLeftAlone() {
        // Null means nothing arrived within the timeout, because data from another provider is
        // dropped before any work is launched.
        assertNull(results(1, push(1, "Other")))
    }
}
