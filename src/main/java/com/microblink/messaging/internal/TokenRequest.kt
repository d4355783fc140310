package com.microblink.messaging.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming the field Gson writes by reflection.
 */
@Keep
internal data class TokenRequest(
    @SerializedName("token") val token: String
)
