/*
 * Fetches remote IMAP messages for the retailer named in an incoming message and publishes the
 * outcome on a shared results flow. sendMessage runs on the IO dispatcher: it suspends until an
 * ImapClient finishes initializing, passes it the message id, reads the linked accounts, picks the
 * one whose provider id equals the retailer id, then awaits that account's remote messages. A
 * missing account is reported on the flow, while having no accounts at all is thrown to the
 * caller.
 */
package com.microblink.messaging.linking

import android.content.Context
import com.microblink.core.InitializeCallback
import com.microblink.digital.AuthenticationException
import com.microblink.digital.ImapClient
import com.microblink.digital.internal.Accounts
import com.microblink.logcat.LogcatManager
import com.microblink.messaging.MessagingResults
import com.microblink.messaging.internal.Message
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

internal class ImapMessageFetcher(
    private val context: Context,
    private val resultsFlow: MutableSharedFlow<MessagingResults>
) : MessagingService {
    override suspend fun sendMessage(message: Message) {
        withContext(Dispatchers.IO) {
            // The client is only returned from the initialize callback; lateinit lets that
            // callback refer to the instance being constructed.
            val client = suspendCancellableCoroutine<ImapClient> { cont ->
                // The client is handed back once its initialization has completed
                lateinit var cli: ImapClient
                // A throwing constructor still resumes the continuation with its exception, so the
                // coroutine does not stay suspended.
                runCatching {
                    cli = ImapClient(
                        context,
                        object : InitializeCallback {
                            override fun onComplete() = cont.resume(cli)

                            override fun onException(throwable: Throwable) =
                                cont.resumeWithException(throwable)
                        }
                    )
                }.onFailure { cont.resumeWithException(it) }
            }
            // The message id is set on the client before any account or message request is made.
            client.setPushNotificationId(message.id)
            val accounts = Accounts.filterNonImap(client.accounts().await())
            // An empty account list fails the whole call with an exception, unlike a missing
            // retailer match, which is only emitted.
            if (accounts.isEmpty()) {
                throw AuthenticationException("Error: no IMAP account is linked")
            }
            // Fetch for the first linked account matching the retailer id
            val account =
                accounts.firstOrNull { Accounts.provider(it).id() == message.retailerId }
            // No matching account: an Error for this retailer id is emitted and the block returns
            // without fetching messages.
            if (account == null) {
                LogcatManager.event().debug { "Error: cannot find linked account for ${message.retailerId}" }
                resultsFlow.emit(
                    MessagingResults.Error(
                        message.retailerId,
                        IllegalStateException("Cannot find linked IMAP account for retailerId ${message.retailerId}")
                    )
                )
                return@withContext
            }
            client.remoteMessages(account).await().also { results ->
                LogcatManager.event().debug { "Remote Messages Job Result: $results" }
                // emit is suspending, so this call may wait on the shared flow's subscribers
                // depending on how the flow was configured.
                resultsFlow.emit(MessagingResults.Digital(message.retailerId, results))
            }
        }
    }
}
