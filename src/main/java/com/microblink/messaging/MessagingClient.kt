package com.microblink.messaging

import android.content.Context
import com.google.gson.Gson
import com.microblink.logcat.LogcatManager
import com.microblink.messaging.internal.Message
import com.microblink.messaging.linking.MessagingService
import com.microblink.messaging.linking.TokenRegistrar
import com.microblink.messaging.linking.getEncrypted
import com.microblink.messaging.linking.isBlinkReceipt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * The app's push-message service hands this each push message's data and each new token; the
 * work runs in [scope] and its outcomes arrive on [results]. The device is registered with the
 * current token once on creation.
 */
class MessagingClient(private val context: Context, private val scope: CoroutineScope) {
    /**
     * No replay and no buffer: a result emitted while nobody collects is dropped, and emit waits
     * until every collector has taken it.
     */
    private val resultsFlow = MutableSharedFlow<MessagingResults>()

    val results: SharedFlow<MessagingResults> = resultsFlow.asSharedFlow()

    init {
        // With null the current FCM token is registered, which TokenRegistrarTest checks against
        // the request body the server receives.
        onNewToken(null)
    }

    fun onNewToken(token: String?) {
        launch { TokenRegistrar.create(context).registerToken(token) }
    }

    /**
     * Data from another provider is left alone.
     */
    fun onMessageReceived(data: Map<String, String>) {
        if (!data.isBlinkReceipt()) return
        launch {
            // A payload Gson cannot parse throws here and is only logged, so no Error result
            // reaches the flow.
            val message = Gson().fromJson(data.getEncrypted(), Message::class.java)
            MessagingService.create(message.retailerId, context, resultsFlow).sendMessage(message)
        }
    }

    // A failure is logged and does not end the app's scope; the fetchers emit their own errors.
    private fun launch(block: suspend () -> Unit) {
        scope.launch { runCatching { block() }.onFailure { LogcatManager.event().exception { it } } }
    }
}
