/*
 * Wraps the callback-based linking SDK initialization in a suspend function: the caller suspends
 * until the SDK reports success, then gets true, or the reported throwable is rethrown.
 */
package com.microblink.messaging.linking

import android.content.Context
import com.microblink.core.InitializeCallback
import com.microblink.linking.BlinkReceiptLinkingSdk
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun BlinkReceiptLinkingSdk.initializeSdk(context: Context, licenseKey: String?) =
    suspendCancellableCoroutine<Boolean> { continuation ->
        BlinkReceiptLinkingSdk.initialize(context,
            object : InitializeCallback {
                override fun onComplete() {
                    // Checking isActive drops a callback that arrives once the caller was
                    // cancelled or the continuation already resumed, so it is never resumed twice.
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }

                override fun onException(throwable: Throwable) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(throwable)
                    }
                }
            }, licenseKey
        )
    }
