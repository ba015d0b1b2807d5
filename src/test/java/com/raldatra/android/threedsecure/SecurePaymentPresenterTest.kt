/*
 * Tests SecurePaymentPresenter against a local JDK HttpServer that answers the 3-D Secure SDK's
 * requests. The server's single handler picks a response by path, and the presenter runs against a
 * Robolectric activity. Every view callback is appended to outcomes, so each test can compare the
 * exact sequence. awaitOutcomes pumps the main looper until enough callbacks arrive.
 */
package com.raldatra.android.threedsecure

import android.app.Activity
import android.os.Looper
import com.norladex.three_d_secure.ThreeDSecureException
import com.norladex.three_d_secure.internal.ContentType
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The payment screen's 3-D Secure presenter runs the SDK session and reports one outcome to its view. */
@RunWith(RobolectricTestRunner::class)
class SecurePaymentPresenterTest {
    private lateinit var server: HttpServer
    /**
     * Callbacks are recorded in arrival order, and each test compares the whole list.
     */
    private val outcomes = mutableListOf<String>()
    private val view = object : ThreeDSecureView {
        override fun showLoading() { outcomes += "loading" }
        override fun onSuccess() { outcomes += "success" }
        override fun onError(cause: ThreeDSecureException) { outcomes += "error" }
        override fun onCancelled() { outcomes += "cancelled" }
    }
    private lateinit var activity: Activity
    private lateinit var presenter: SecurePaymentPresenter

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        // /cardinal answers with the SDK's content type and a session whose
        // frictionlessauthenticate link points back to /frictionless on this server. /frictionless
        // returns an empty JSON object, and any other path gets an HTML page.
        server.createContext("/") { exchange ->
            val (type, body) = when (exchange.requestURI.path) {
                "/cardinal" -> ContentType.CARDINAL.contentType to
                    """{"id":"s","sdk":{"jwt":"a.b.c"},"links":[{"rel":"frictionlessauthenticate","href":"$base/frictionless"}]}"""
                "/frictionless" -> "application/json" to "{}"
                else -> "text/html" to "<html/>"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", type)
            // sendResponseHeaders is given the byte count rather than the string length, so the
            // declared length matches what is written.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        presenter = SecurePaymentPresenter(view, ThreeDSecureLauncher.Builder(activity))
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Returns once count callbacks have arrived or the timeout passes, whichever comes first. It
     * never fails on its own; the assertions after it do. Idling the main looper delivers posted
     * callbacks, and the short sleep gives background work time to progress.
     */
    private fun awaitOutcomes(count: Int, timeoutMillis: Long = 10_000) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (outcomes.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun frictionlessSessionSucceedsAndTheSdkInformationIsReadable() {
        // The verification URL must be non-empty before any session starts.
        assertTrue(presenter.getVerificationUrl().isNotEmpty())
        presenter.startVerification(url("/cardinal"), activity)
        awaitOutcomes(2)

        assertEquals(listOf("loading", "success"), outcomes)
    }

    @Test
    fun unknownSessionIsAnErrorAndACancelledSessionReportsNothing() {
        // /unknown returns HTML, so the session ends in an error after loading.
        presenter.startVerification(url("/unknown"), activity)
        awaitOutcomes(2)
        assertEquals(listOf("loading", "error"), outcomes)

        outcomes.clear()
        presenter.startVerification(url("/cardinal"), activity)
        // Cancelling straight after the start leaves only loading reported. The wait uses a
        // one-second timeout because the test expects it to run out without a second callback.
        presenter.cancel()
        awaitOutcomes(2, 1_000)
        assertEquals(listOf("loading"), outcomes)
    }
}
