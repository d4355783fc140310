/*
 * Registers a push token; the factory always builds a DeviceTokenRegistrar.
 */
package com.microblink.messaging.linking

import android.content.Context

internal interface TokenRegistrar {

    /**
     * Passing null makes that implementation fetch the current FCM token.
     */
    suspend fun registerToken(token: String? = null): Boolean

    companion object TokenRegistrarFactory {
        fun create(context: Context): TokenRegistrar = DeviceTokenRegistrar(context)
    }
}
