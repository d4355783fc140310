/*
 * Retrofit endpoint that stores a push token for one device id with an HTTP PUT.
 */
package com.microblink.messaging.linking

import com.microblink.messaging.internal.TokenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface DeviceApi {
    /**
     * The absolute URL overrides the service base URL, and returning Response means HTTP errors
     * come back as values instead of being thrown.
     */
    @PUT("https://devices.service.example/api/v1/devices/{id}")
    suspend fun registerDevice(
        @Path("id") id: String,
        @Body body: TokenRequest
    ): Response<Unit>
}
