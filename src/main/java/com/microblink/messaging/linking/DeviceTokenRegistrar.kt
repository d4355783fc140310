/*
 * Registers this device's FCM push token with the device service, using the uid of the current
 * access token as the device id. registerToken resolves the token, then looks up the access token,
 * then sends the request through the Retrofit API built once at construction. Only a successful
 * HTTP response yields true.
 */
package com.microblink.messaging.linking

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.microblink.core.AccessTokenManager
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.logcat.LogcatManager
import com.microblink.messaging.internal.TokenRequest
import kotlinx.coroutines.tasks.await

internal class DeviceTokenRegistrar(private val context: Context) : TokenRegistrar {
    private val api = ServiceGenerator.getInstance(context).createService(DeviceApi::class.java)

    override suspend fun registerToken(token: String?): Boolean {
        // Exceptions from the Firebase lookup or the network call are caught here, logged below,
        // and end in false.
        runCatching {
            // Falls back to the current FCM token when none is passed in
            val fcm = token ?: FirebaseMessaging.getInstance().token.await()
            if (fcm != null) {
                // let is called on a nullable value without ?., so the block always runs and does
                // its own null check.
                AccessTokenManager.getInstance(context).currentAccessToken().let { accessToken ->
                    if (accessToken != null) {
                        val response = api.registerDevice(accessToken.uid().toString(), TokenRequest(fcm))
                        // runCatching is inline, so this returns from registerToken itself; a 2xx
                        // status gives true.
                        return response.isSuccessful
                    } else {
                        LogcatManager.event().debug { "Error: device UID not found at registerToken" }
                    }
                }
            } else {
                LogcatManager.event().debug { "Error: FCM token is not found when registering device" }
            }
        }
            .onFailure {
                LogcatManager.event().exception { it }
            }

        // Reached when no FCM token, no access token, or an exception occurred.
        return false
    }
}
