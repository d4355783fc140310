/*
 * Checks that initializeSdk turns the licence refusal, which the SDK reports through its callback,
 * into a thrown IllegalStateException.
 */
package com.microblink.messaging.linking

import com.microblink.linking.BlinkReceiptLinkingSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BlinkReceiptInitializerTest {
    @Test
    fun initializeSdkThrowsTheLicenceRefusal() {
        val error = assertThrows(IllegalStateException::class.java) {
            // The call is wrapped in runBlocking so that the exception reaches assertThrows.
            runBlocking { BlinkReceiptLinkingSdk.initializeSdk(RuntimeEnvironment.getApplication(), "key") }
        }
        // The SDK's own message must survive.
        assertEquals("Invalid license key", error.message)
    }
}
