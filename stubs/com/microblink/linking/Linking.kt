// Stand-in for the maker's account-linking SDK: a licence check that always refuses, and retailer accounts that a test or the example links.
package com.microblink.linking

import android.content.Context
import com.microblink.core.InitializeCallback
import com.microblink.core.ScanResults

object BlinkReceiptLinkingSdk {
    fun initialize(context: Context, callback: InitializeCallback, licenseKey: String?) =
        callback.onException(IllegalStateException("Invalid license key"))
}

object RetailerIds {
    private val known = 1..5

    fun checkIfKnown(id: Int) = if (id in known) id else -1
}

class AccountLinkingClient(context: Context) {
    fun setPushNotificationId(id: String) {}

    fun orders(
        retailerId: Int,
        success: (Int, ScanResults?, Int, String?) -> Unit,
        failure: (Int, Throwable) -> Unit
    ) {
        val orders = linked[retailerId]
            ?: return failure(retailerId, IllegalStateException("No account linked for retailer $retailerId"))
        if (orders.isEmpty()) success(retailerId, null, 0, null)
        orders.forEachIndexed { index, order -> success(retailerId, order, orders.size - index - 1, null) }
    }

    fun close() {}

    companion object {
        val linked = mutableMapOf<Int, List<ScanResults>>()
    }
}
