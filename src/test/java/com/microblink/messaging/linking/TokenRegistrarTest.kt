/*
 * Sends service requests to a local MockWebServer and checks TokenRegistrar's request, its Boolean
 * result and what MessagingClient registers on creation. setUp redirects requests and signs in uid
 * 42. tearDown undoes both, because the system property and the signed-in token are process-wide.
 */
package com.microblink.messaging.linking

import com.google.firebase.messaging.FirebaseMessaging
import com.microblink.core.AccessToken
import com.microblink.core.AccessTokenManager
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.messaging.MessagingClient
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenRegistrarTest {
    private val context = RuntimeEnvironment.getApplication()
    private val accessTokens = AccessTokenManager.getInstance(context)
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // ServiceGenerator replaces the scheme, host and port of each request with those of this
        // URL and keeps the path.
        System.setProperty(ServiceGenerator.SERVICE_URL, server.url("/").toString())
        accessTokens.signedIn = AccessToken(42)
    }

    @After
    fun tearDown() {
        accessTokens.signedIn = null
        System.clearProperty(ServiceGenerator.SERVICE_URL)
        server.shutdown()
    }

    /**
     * registerToken is run to completion, and its Boolean tells whether the token was registered.
     */
    private fun register() = runBlocking { TokenRegistrar.create(context).registerToken("push-token") }

    @Test
    fun tokenIsPutUnderTheSignedInUid() {
        // An empty MockResponse is a 200 with no body, which is expected to count as success.
        server.enqueue(MockResponse())
        assertTrue(register())
        val request = server.takeRequest()
        // The signed-in uid 42 is the last path segment and the method is PUT.
        assertEquals("PUT /api/v1/devices/42 HTTP/1.1", request.requestLine)
        assertEquals("""{"token":"push-token"}""", request.body.readUtf8())
    }

    @Test
    fun startRegistersTheCurrentFcmToken() {
        server.enqueue(MockResponse())
        // Construction alone registers a token through init; runBlocking waits for that launched
        // work, so the request is sent before takeRequest runs.
        runBlocking { MessagingClient(context, this) }
        val token = FirebaseMessaging.getInstance().token.getResult()
        // A null token argument is expected to send the current FirebaseMessaging token.
        assertEquals("""{"token":"$token"}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun serverErrorGivesFalse() {
        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 response gives false instead of an exception.
        assertFalse(register())
    }

    @Test
    fun nobodySignedInSendsNothing() {
        accessTokens.signedIn = null
        assertFalse(register())
        // Without a signed-in user, no request is made at all.
        assertEquals(0, server.requestCount)
    }
}
