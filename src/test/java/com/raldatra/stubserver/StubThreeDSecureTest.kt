package com.raldatra.stubserver

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.google.gson.JsonObject
import com.norladex.three_d_secure.AuthenticationCallback
import com.norladex.three_d_secure.Environment
import com.norladex.three_d_secure.ThreeDSecureClient
import com.norladex.three_d_secure.ThreeDSecureException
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
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetSocketAddress

/** The stand-in's 3-D Secure sessions drive the SDK's flows: the card picks the flow and the challenge. */
@RunWith(RobolectricTestRunner::class)
class StubThreeDSecureTest {
    private lateinit var server: HttpServer
    private lateinit var payments: MutableMap<String, JsonObject>
    private lateinit var state: StubState
    private lateinit var activity: Activity
    private var result: String? = null

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        state = StubState("http://127.0.0.1:${server.address.port}/")
        payments = state.booking.payments
        server.createContext("/") { exchange ->
            val req = StubServer.Req(exchange, exchange.requestURI.path, exchange.requestBody.readBytes().decodeToString())
            val res = try {
                synchronized(state) { StubThreeDSecure(state, payments).handle(req) }
            } catch (e: StubServer.ApiError) {
                StubServer.Res.json(e.status, e.body)
            }
            res.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
            exchange.sendResponseHeaders(res.status, if (res.bytes.isEmpty()) -1 else res.bytes.size.toLong())
            exchange.responseBody.use { it.write(res.bytes) }
        }
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun pay(cardType: String, lastDigits: String): JsonObject {
        val payment = JsonObject()
        payment.addProperty("id", "payment_${payments.size + 1}")
        payment.addProperty("card_type", cardType)
        payment.addProperty("cents", 5200)
        payment.addProperty("card_last_digits", lastDigits)
        payment.addProperty("verified", false)
        payments[payment.get("id").asString] = payment
        ThreeDSecureClient.Builder(activity).setEnvironment(Environment.STAGING).build()
            .startSession(StubThreeDSecure.sessionUrl(state, payment.get("id").asString), activity, object : AuthenticationCallback {
                override fun onSuccess() { result = "success" }
                override fun onError(error: ThreeDSecureException) { result = "error" }
                override fun onCancel() { result = "cancel" }
            })
        return payment
    }

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    private fun answerChallenge(button: Int) {
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        awaitUntil { result != null }
    }

    @Test
    fun visaRunsTheCardinalChallenge() {
        val payment = pay("visa", "3300")
        answerChallenge(AlertDialog.BUTTON_POSITIVE)

        assertEquals("success", result)
        assertTrue(payment.get("verified").asBoolean)
    }

    @Test
    fun cancelledChallengeLeavesThePaymentUnverified() {
        val payment = pay("amex", "3301")
        answerChallenge(AlertDialog.BUTTON_NEGATIVE)

        assertEquals("cancel", result)
        assertEquals(false, payment.get("verified").asBoolean)
    }

    @Test
    fun mastercardWithoutChallengeIsFrictionlessAfterFingerprint() {
        val payment = pay("master_card", "3000")
        awaitUntil { result != null }

        assertEquals("success", result)
        assertTrue(payment.get("verified").asBoolean)
    }

    @Test
    fun otherCardsOpenTheWebChallenge() {
        pay("cb", "3300")
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("V1ChallengeExecutorActivity"))
    }
}
