/*
 * Chooses a message fetcher from a retailer id. Each fetcher receives incoming messages through
 * sendMessage and is given the shared results flow at creation.
 */
package com.microblink.messaging.linking

import android.content.Context
import com.microblink.digital.Provider
import com.microblink.linking.RetailerIds
import com.microblink.messaging.MessagingResults
import com.microblink.messaging.internal.Message
import kotlinx.coroutines.flow.MutableSharedFlow

internal interface MessagingService {

    suspend fun sendMessage(message: Message)

    companion object MessagingServiceFactory {
        // Known linking retailers take precedence over e-mail providers
        fun create(retailerId: Int, context: Context, resultsFlow: MutableSharedFlow<MessagingResults>): MessagingService = when {
            // checkIfKnown gives -1 for unknown ids, so an id known as a linking retailer gets
            // LinkingMessageFetcher even if Provider also maps it.
            RetailerIds.checkIfKnown(retailerId) != -1 -> LinkingMessageFetcher(context, resultsFlow)
            // An id matching neither check falls through to error, which throws
            // IllegalStateException.
            Provider.getFromId(retailerId) != null -> ImapMessageFetcher(context, resultsFlow)
            else -> error("Cannot get instance of MessagingService")
        }
    }
}
