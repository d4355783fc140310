/*
 * Fetches linked-account orders for a message's retailer and forwards each result to a shared
 * results flow. The orders callbacks are bridged into a callbackFlow: each non-null ScanResults
 * becomes a Linking result, the error callback becomes an Error, and either a zero remaining count
 * or an error closes the flow. The client is closed when the flow completes in any way.
 */
package com.microblink.messaging.linking

import android.content.Context
import com.microblink.core.ScanResults
import com.microblink.linking.AccountLinkingClient
import com.microblink.messaging.MessagingResults
import com.microblink.messaging.internal.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.withContext

internal class LinkingMessageFetcher(
    private val context: Context,
    private val resultsFlow: MutableSharedFlow<MessagingResults>
) : MessagingService {
    override suspend fun sendMessage(message: Message) {
        withContext(Dispatchers.IO) {
            val linkingClient = AccountLinkingClient(context)
            linkingClient.setPushNotificationId(message.id)
            // awaitClose keeps this producer running until one of the callbacks calls close().
            callbackFlow {
                linkingClient.orders(
                    message.retailerId,
                    { id: Int, scanResults: ScanResults?, remaining: Int, documents: String? ->
                        scanResults?.run {
                            // trySend is used because the callback is not a suspending context.
                            trySend(
                                MessagingResults.Linking(
                                    id,
                                    scanResults,
                                    remaining,
                                    documents
                                )
                            )
                        }
                        // Zero remaining marks the last callback; results with null
                        // scanResults are skipped but can still end the flow.
                        if (remaining == 0) close()
                    }, { id, e ->
                        trySend(MessagingResults.Error(id, e))
                        // close() without a cause ends the flow normally, so onCompletion gets a
                        // null cause and the error is emitted once, through trySend.
                        close()
                    })
                awaitClose()
            }
                .onCompletion {
                    // The client is released on normal completion, exceptions and cancellation
                    // alike.
                    linkingClient.close()
                    // A non-null cause means the flow ended by an exception or cancellation rather
                    // than by close(); it is reported under the message's retailer id.
                    it?.also {
                        resultsFlow.emit(MessagingResults.Error(message.retailerId, it))
                    }
                }
                .collect {
                    resultsFlow.emit(it)
                }
        }
    }
}
