/*
 * Message id plus numeric retailer id, mapped by Gson to the JSON keys id and retailer_id.
 */
package com.microblink.messaging.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Message(
    @SerializedName("id") val id: String,
    @SerializedName("retailer_id") val retailerId: Int
)
