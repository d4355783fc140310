/*
 * Reads the encrypted value and checks whether provider equals BlinkReceipt.
 */
package com.microblink.messaging.linking

internal fun Map<String, String>.getEncrypted() = get("encrypted")

internal fun Map<String, String>.isBlinkReceipt() =
    get("provider") == "BlinkReceipt"
