/*
 * Runs ThreeDSecureClient against an in-process JDK HttpServer whose answers are scripted per path
 * in routes, while every request body is kept in bodies. Each test scripts a session, calls
 * start(), and drives any dialog or activity the client opens. It then waits until one of the
 * callbacks sets result, and checks which one fired and what the client posted. The content type
 * of the /session answer picks the flow. The links in each JSON answer name the next path, and in
 * these scripts a 422 answer carries the next challenge or fingerprint step while a 200 ends the
 * chain.
 */
package com.norladex.three_d_secure

import android.app.Activity
import android.app.AlertDialog
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.v1.ui.V1ChallengeActivity
import com.norladex.three_d_secure.internal.v1.ui.V1ChallengeExecutorActivity
import android.webkit.WebView
import com.raldatra.android.TripsFixture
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
import java.util.Collections

/**
 * Sessions are routed by their content type to the Cardinal, Adyen V1/V2 and V1 web flows; each
 * flow ends in exactly one callback.
 */
@RunWith(RobolectricTestRunner::class)
class ThreeDSecureClientTest {
    private lateinit var server: HttpServer
    /**
     * Both maps are synchronized because the server handler runs on the server's threads while the
     * test thread fills routes and reads bodies. Each value is a status code with a content type
     * and body.
     */
    private val routes = Collections.synchronizedMap(mutableMapOf<String, Pair<Int, Pair<String, String>>>())
    private val bodies = Collections.synchronizedMap(mutableMapOf<String, String>())
    private lateinit var activity: Activity
    /**
     * Null until a callback runs; each callback writes a single word, which the tests compare.
     */
    private var result: String? = null

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The body is recorded even for unscripted paths, and a second request to the same
            // path replaces the first body.
            bodies[path] = exchange.requestBody.readBytes().decodeToString()
            // An unscripted path answers 404 with an empty text/plain body.
            val (code, answer) = routes[path] ?: (404 to ("text/plain" to ""))
            val bytes = answer.second.toByteArray()
            exchange.responseHeaders.add("Content-Type", answer.first)
            // For an empty body, the JDK exchange takes -1 as "no body", whereas 0 would mean
            // chunked.
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // A plain activity hosts the dialogs and activities the client starts, so they can be
        // found through its shadow.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * Uses the port the server actually bound, so it is valid only after setUp.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Builds one JSON link object whose href is url(path), in the shape the scripted answers embed
     * in their links arrays.
     */
    private fun link(rel: String, path: String) = """{"rel":"$rel","href":"${url(path)}"}"""

    private fun start() {
        // A new client in the STAGING environment is used for every session.
        ThreeDSecureClient.Builder(activity).setEnvironment(Environment.STAGING).build()
            .startSession(url("/session"), activity, object : AuthenticationCallback {
                override fun onSuccess() { result = "success" }
                override fun onError(error: ThreeDSecureException) { result = "error" }
                override fun onCancel() { result = "cancel" }
            })
    }

    /**
     * Blocks through TripsFixture.waitFor until the condition holds; the label names what was
     * awaited.
     */
    private fun awaitUntil(condition: () -> Boolean) = TripsFixture.waitFor("the 3-D Secure session") { condition() }

    private fun answerChallenge(button: Int) {
        // The dialog appears only after the client's HTTP calls, so the click waits until it is
        // showing.
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
    }

    @Test
    fun cardinalSessionRunsTheChallengeAndPostsTheJwt() {
        // Cardinal flow: session, then a 422 challenge from /frictionless, then an empty 200 from
        // /challenged. Accepting the challenge must post a referenceId and then a jwt.
        routes["/session"] = 200 to (ContentType.CARDINAL.contentType to
            """{"id":"s1","sdk":{"jwt":"a.b.c"},"links":[${link("frictionlessauthenticate", "/frictionless")}]}""")
        routes["/frictionless"] = 422 to (ContentType.CARDINAL.contentType to
            """{"challenge":{"transactionId":"t1","payload":"p1"},"links":[${link("challengedauthenticate", "/challenged")}]}""")
        routes["/challenged"] = 200 to ("application/json" to "")

        start()
        answerChallenge(AlertDialog.BUTTON_POSITIVE)
        awaitUntil { result != null }

        assertEquals("success", result)
        assertTrue(bodies["/frictionless"]!!.contains("\"referenceId\""))
        assertTrue(bodies["/challenged"]!!.contains("\"jwt\""))
    }

    @Test
    fun cancelledCardinalChallengeReportsCancel() {
        // No /challenged route is needed, because refusing the dialog has to end in onCancel
        // before anything is posted there.
        routes["/session"] = 200 to (ContentType.CARDINAL.contentType to
            """{"id":"s1","sdk":{"jwt":"a.b.c"},"links":[${link("frictionlessauthenticate", "/frictionless")}]}""")
        routes["/frictionless"] = 422 to (ContentType.CARDINAL.contentType to
            """{"challenge":{"transactionId":"t1","payload":"p1"},"links":[${link("challengedauthenticate", "/challenged")}]}""")

        start()
        answerChallenge(AlertDialog.BUTTON_NEGATIVE)
        awaitUntil { result != null }

        assertEquals("cancel", result)
    }

    @Test
    fun adyenV2SessionFingerprintsThenCompletesTheChallenge() {
        routes["/session"] = 200 to (ContentType.ADYEN_V2.contentType to
            """{"id":"s2","sdk":{},"links":[${link("frictionlessauthenticate", "/frictionless")}]}""")
        // The fingerprint answer is sent as plain application/json, and its link name leads the
        // client to /fingerprint. That step must post sdkData with an EC key, and the challenge
        // must complete with status Y.
        routes["/frictionless"] = 422 to ("application/json" to
            """{"fingerprint":{"directoryServerId":"F013371337","publicKey":"pk","directoryServerRootCertificates":"rc",
               "specificationVersion":"2.1.0"},"links":[${link("frictionlessauthenticatewithfingerprint", "/fingerprint")}]}""")
        routes["/fingerprint"] = 422 to (ContentType.ADYEN_V2.contentType to
            """{"challenge":{"specificationVersion":"2.1.0","threeDSecureServerTransactionId":"ds1","transactionId":"acs1",
               "acsReferenceNumber":"ref","acsSignedContent":"signed"},"links":[${link("challengedauthenticate", "/challenged")}]}""")
        routes["/challenged"] = 200 to ("application/json" to "")

        start()
        answerChallenge(AlertDialog.BUTTON_POSITIVE)
        awaitUntil { result != null }

        assertEquals("success", result)
        assertTrue(bodies["/fingerprint"]!!.contains("\"sdkData\""))
        assertTrue(bodies["/fingerprint"]!!.contains("\"kty\":\"EC\""))
        assertTrue(bodies["/challenged"]!!.contains("\"transactionStatus\":\"Y\""))
    }

    @Test
    fun adyenV1SessionWithDirectoryServerIsFrictionless() {
        // With a directory server in the session data, a 200 from /frictionless ends the session
        // with no UI, and the body must carry appInfo.
        routes["/session"] = 200 to (ContentType.ADYEN_V1.contentType to
            """{"id":"s3","sdk":{"directoryServerId":"F013371337","publicKey":"pk","specificationVersion":"2.1.0"},
               "links":[${link("frictionlessauthenticate", "/frictionless")}]}""")
        routes["/frictionless"] = 200 to ("application/json" to "")

        start()
        awaitUntil { result != null }

        assertEquals("success", result)
        assertTrue(bodies["/frictionless"]!!.contains("\"appInfo\""))
    }

    @Test
    fun adyenV1SessionWithoutDirectoryServerRunsTheWebChallenge() {
        routes["/session"] = 200 to (ContentType.ADYEN_V1.contentType to
            """{"id":"s4","sdk":{},"links":[${link("frictionlessauthenticate", "/frictionless")}]}""")
        // Without directory-server data, the 422 answer carries the legacy acsUrl, paReq, termUrl
        // and md fields that drive the web challenge.
        routes["/frictionless"] = 422 to (ContentType.LEGACY.contentType to
            """{"challenge":{"acsUrl":"${url("/acs")}","paReq":"pareq","termUrl":"${url("/term")}","md":"md1"},
               "links":[${link("challengedauthenticate", "/challenged")}]}""")
        routes["/challenged"] = 200 to ("application/json" to "")

        start()
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Robolectric records started activities but does not launch them, so each intent is taken
        // and built here by hand: first the executor, then the challenge it starts.
        val executorIntent = shadowOf(activity).nextStartedActivity
        assertEquals(V1ChallengeExecutorActivity::class.java.name, executorIntent.component!!.className)
        val executor = Robolectric.buildActivity(V1ChallengeExecutorActivity::class.java, executorIntent).setup().get()
        val challengeIntent = shadowOf(executor).nextStartedActivity
        val challenge = Robolectric.buildActivity(V1ChallengeActivity::class.java, challengeIntent).setup().get()

        // The web view posts PaReq, TermUrl and MD to the ACS; reaching TermUrl completes the challenge.
        val webView = challenge.findViewById<WebView>(R.id.webView)
        val form = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(form.contains("action='${url("/acs")}'") && form.contains("value='pareq'") && form.contains("value='md1'"))
        val client = shadowOf(webView).webViewClient
        // Calling the client's callbacks with the termUrl stands in for the page reaching it,
        // which must finish the challenge activity.
        client.onPageStarted(webView, url("/term"), null)
        client.onPageFinished(webView, url("/term"))
        assertTrue(challenge.isFinishing)
        // The challenge result is handed to the executor by hand, because Robolectric does not
        // deliver it by itself.
        shadowOf(executor).receiveResult(challengeIntent, shadowOf(challenge).resultCode, shadowOf(challenge).resultIntent)
        awaitUntil { result != null }

        assertEquals("success", result)
        assertTrue(bodies.containsKey("/challenged"))
    }

    @Test
    fun unknownSessionContentTypeIsAnError() {
        // A session answer with a content type that matches no flow must end in onError.
        routes["/session"] = 200 to ("application/json" to "{}")

        start()
        awaitUntil { result != null }

        assertEquals("error", result)
    }
}
