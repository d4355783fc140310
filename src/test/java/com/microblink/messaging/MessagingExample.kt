package com.microblink.messaging

import com.microblink.core.ScanResults
import com.microblink.digital.Account
import com.microblink.digital.ImapClient
import com.microblink.digital.Provider
import com.microblink.linking.AccountLinkingClient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An app's part: links a retailer and a mailbox in the stand-ins, hands the client a push message
 * for each and prints the results. Run with `mvn test -Dtest=MessagingExample`.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingExample {
    @Test
    fun run() = runBlocking {
        AccountLinkingClient.linked[1] = listOf(ScanResults("order-1"), ScanResults("order-2"))
        // Default imap true keeps this mailbox, so the push for 101, Gmail's id, gives a Digital
        // result.
        ImapClient.linked += Account(Provider.GMAIL, "shopper@example.com")
        val client = MessagingClient(RuntimeEnvironment.getApplication(), this)
        // Started undispatched so it subscribes before the pushes below; results emitted earlier
        // would be lost.
        launch(start = CoroutineStart.UNDISPATCHED) {
            // Three results: two orders for retailer 1 and one Digital for 101; if fewer arrive,
            // this fails after 10 s.
            withTimeout(10_000) { client.results.take(3).collect { println(it) } }
        }
        client.onMessageReceived(mapOf("provider" to "BlinkReceipt", "encrypted" to """{"id":"push-1","retailer_id":1}"""))
        client.onMessageReceived(mapOf("provider" to "BlinkReceipt", "encrypted" to """{"id":"push-2","retailer_id":101}"""))
    }
}
