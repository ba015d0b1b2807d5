// Stand-in for the card issuers' 3-D Secure servers that the in-app SDK (com.norladex.three_d_secure) talks to:
// sessions, frictionless and challenged authentication, and the issuer's page of a v1 web challenge.
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norladex.three_d_secure.internal.ContentType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.raldatra.stubserver.StubServer.ApiError;
import static com.raldatra.stubserver.StubServer.Req;
import static com.raldatra.stubserver.StubServer.Res;
import static com.raldatra.stubserver.StubServer.str;

/**
 * A payment that needs 3-D Secure and carries the SDK's information gets a session URL. The flow
 * follows the card: Visa runs the Cardinal flow, Mastercard the Adyen V2 flow (fingerprint first),
 * American Express the Adyen V1 flow, other cards the v1 web challenge. The issuer reads its
 * answer from the card number: cards whose last four digits start with 3 are enrolled in
 * 3-D Secure, and of those the ones starting with 33 ask the cardholder for a challenge while the
 * others pass frictionless. The payment is verified once its authentication succeeds.
 */
final class StubThreeDSecure {

    static final String PREFIX = "3ds-sdk";

    /** Whether the issuer of a card with these last four digits asks for 3-D Secure. */
    static boolean enrolled(String lastDigits) {
        return lastDigits != null && lastDigits.startsWith("3");
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final StubState st;

    private final Map<String, JsonObject> payments;

    StubThreeDSecure(StubState st, Map<String, JsonObject> payments) {
        this.st = st;
        this.payments = payments;
    }

    /** The session URL that the payment answer carries as verification_url. */
    static String sessionUrl(StubState st, String paymentId) {
        return st.baseUrl + PREFIX + "/" + paymentId + "/session";
    }

    Res handle(Req req) {
        JsonObject payment = payments.get(req.seg(1));
        if (payment == null) {
            throw ApiError.notFound("Payment");
        }
        String step = String.valueOf(req.seg(2));
        switch (step) {
            case "session":
                return session(req, payment);
            case "frictionless":
                return frictionless(req, payment);
            case "fingerprint":
                return fingerprint(req, payment);
            case "challenged":
                return challenged(req, payment);
            case "acs":
                return acs(req, payment);
            case "term":
                return term(req, payment);
            default:
                throw ApiError.notFound("Route " + req.method + " " + req.path);
        }
    }

    private enum Flow { CARDINAL, ADYEN_V2, ADYEN_V1, WEB }

    private static Flow flow(JsonObject payment) {
        String type = String.valueOf(str(payment, "card_type"));
        switch (type) {
            case "visa":
                return Flow.CARDINAL;
            case "master_card":
                return Flow.ADYEN_V2;
            case "amex":
                return Flow.ADYEN_V1;
            default:
                return Flow.WEB;
        }
    }

    private String url(JsonObject payment, String step) {
        return st.baseUrl + PREFIX + "/" + str(payment, "id") + "/" + step;
    }

    private JsonArray links(JsonObject payment, String rel, String step) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", url(payment, step));
        JsonArray links = new JsonArray();
        links.add(link);
        return links;
    }

    private static Res answer(int status, String contentType, JsonObject body) {
        return new Res(status, contentType, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean needsChallenge(JsonObject payment) {
        return String.valueOf(str(payment, "card_last_digits")).startsWith("33");
    }

    private static Res verified(JsonObject payment) {
        payment.addProperty("verified", true);
        payment.addProperty("status", "waiting_for_confirmation");
        return answer(200, JSON, new JsonObject());
    }

    private static Res refused(JsonObject payment, String message) {
        payment.addProperty("verified", false);
        throw ApiError.code(402, "verification_failed", message);
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** GET: the session, typed by the flow's content type, which the SDK must accept. */
    private Res session(Req req, JsonObject payment) {
        Flow flow = flow(payment);
        ContentType type = flow == Flow.CARDINAL ? ContentType.CARDINAL
                : flow == Flow.ADYEN_V2 ? ContentType.ADYEN_V2 : ContentType.ADYEN_V1;
        String accept = req.header("Accept");
        if (accept == null || !accept.contains(type.getContentType())) {
            throw ApiError.code(406, "not_acceptable", "The SDK does not accept " + type.getContentType());
        }
        JsonObject sdk = new JsonObject();
        if (flow == Flow.CARDINAL) {
            JsonObject claims = new JsonObject();
            claims.addProperty("jti", str(payment, "id"));
            claims.addProperty("amount", payment.get("cents").getAsInt());
            // The JWT is built with alg "none" and an empty signature part, unlike Cardinal's
            // JWTs, which are signed with HMAC by the party that issues them.
            sdk.addProperty("jwt", base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims.toString()) + ".");
        } else if (flow == Flow.ADYEN_V1) {
            sdk.addProperty("directoryServerId", "A000000025");
            sdk.addProperty("publicKey", base64Url("directory-server-key-" + str(payment, "id")));
            sdk.addProperty("specificationVersion", "2.1.0");
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", str(payment, "id"));
        body.add("sdk", sdk);
        body.add("links", links(payment, "frictionlessauthenticate", "frictionless"));
        return answer(200, type.getContentType(), body);
    }

    /** POST: the frictionless step; each flow sends its own body. */
    private Res frictionless(Req req, JsonObject payment) {
        JsonObject in = req.json();
        switch (flow(payment)) {
            case CARDINAL:
                if (str(in, "referenceId") == null) {
                    throw ApiError.validation("referenceId", "is missing");
                }
                if (!needsChallenge(payment)) {
                    return verified(payment);
                }
                String transactionId = StubServer.newToken();
                payment.addProperty("three_ds_transaction", transactionId);
                JsonObject cardinal = new JsonObject();
                cardinal.addProperty("transactionId", transactionId);
                cardinal.addProperty("payload", base64Url("{\"acs\":\"" + str(payment, "id") + "\"}"));
                return challenge(payment, cardinal, ContentType.CARDINAL);
            case ADYEN_V2:
                if (!"app".equals(str(in, "platform"))) {
                    throw ApiError.validation("platform", "is missing");
                }
                JsonObject fingerprint = new JsonObject();
                fingerprint.addProperty("methodNotificationUrl", url(payment, "fingerprint"));
                fingerprint.addProperty("threeDSecureServerTransId", StubServer.newToken());
                // The publicKey and the root certificates are Base64 of plain text built from the
                // payment id, not the key and certificate data that a directory server sends.
                fingerprint.addProperty("publicKey", base64Url("directory-server-key-" + str(payment, "id")));
                fingerprint.addProperty("directoryServerRootCertificates", base64Url("root-" + str(payment, "id")));
                fingerprint.addProperty("directoryServerId", "A000000004");
                fingerprint.addProperty("specificationVersion", "2.1.0");
                JsonObject unprocessed = new JsonObject();
                unprocessed.add("fingerprint", fingerprint);
                unprocessed.add("links", links(payment, "frictionlessauthenticatewithfingerprint", "fingerprint"));
                return answer(422, JSON, unprocessed);
            case ADYEN_V1:
                return deviceAuthentication(payment, in.getAsJsonObject("appInfo"), ContentType.ADYEN_V1);
            default:
                if (!"app".equals(str(in, "channel"))) {
                    throw ApiError.validation("channel", "is missing");
                }
                if (!needsChallenge(payment)) {
                    return verified(payment);
                }
                // This PaReq is a random token that acs later compares as a plain string, not the
                // encoded authentication request message that a 3-D Secure v1 PaReq carries.
                String paReq = StubServer.newToken();
                payment.addProperty("three_ds_pareq", paReq);
                JsonObject web = new JsonObject();
                web.addProperty("acsUrl", url(payment, "acs"));
                web.addProperty("paReq", paReq);
                web.addProperty("termUrl", url(payment, "term"));
                web.addProperty("md", str(payment, "id"));
                return challenge(payment, web, ContentType.LEGACY);
        }
    }

    /** POST (Adyen V2): the authentication with the device's fingerprint. */
    private Res fingerprint(Req req, JsonObject payment) {
        return deviceAuthentication(payment, req.json().getAsJsonObject("sdkData"), ContentType.ADYEN_V2);
    }

    private Res deviceAuthentication(JsonObject payment, JsonObject device, ContentType type) {
        JsonObject key = device == null ? null : device.getAsJsonObject("sdkEphemeralPublicKey");
        if (device == null || str(device, "sdkTransactionId") == null || key == null || !"EC".equals(str(key, "kty"))) {
            throw ApiError.validation("sdkTransactionId", "device data is missing");
        }
        if (!needsChallenge(payment)) {
            return verified(payment);
        }
        JsonObject adyen = new JsonObject();
        adyen.addProperty("specificationVersion", "2.1.0");
        adyen.addProperty("threeDSecureServerTransactionId", StubServer.newToken());
        adyen.addProperty("transactionId", str(device, "sdkTransactionId"));
        adyen.addProperty("acsReferenceNumber", "3DS_LOA_ACS_STANDIN");
        adyen.addProperty("acsSignedContent", base64Url(str(payment, "id")));
        return challenge(payment, adyen, type);
    }

    private Res challenge(JsonObject payment, JsonObject challenge, ContentType type) {
        JsonObject body = new JsonObject();
        body.add("challenge", challenge);
        body.add("links", links(payment, "challengedauthenticate", "challenged"));
        return answer(422, type.getContentType(), body);
    }

    /** POST: the outcome of the challenge, as each flow reports it. */
    private Res challenged(Req req, JsonObject payment) {
        JsonObject in = req.json();
        switch (flow(payment)) {
            case CARDINAL:
                String[] parts = String.valueOf(str(in, "jwt")).split("\\.");
                if (parts.length < 2) {
                    return refused(payment, "Malformed JWT");
                }
                // Only the middle part of the JWT is Base64-decoded and read, and its header and
                // signature are never checked, whereas a Cardinal response JWT is verified with
                // the shared API key before its Payload is trusted.
                JsonObject claims = JsonParser.parseString(
                        new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject result = claims.getAsJsonObject("Payload");
                if (result != null && "SUCCESS".equals(str(result, "ActionCode"))
                        && String.valueOf(str(result, "TransactionId")).equals(str(payment, "three_ds_transaction"))) {
                    return verified(payment);
                }
                return refused(payment, "The cardholder was not authenticated");
            case ADYEN_V1:
            case ADYEN_V2:
                return "Y".equals(str(in, "transactionStatus")) ? verified(payment)
                        : refused(payment, "The cardholder was not authenticated");
            default:
                return Boolean.TRUE.equals(StubServer.bool(payment, "three_ds_acs_passed")) ? verified(payment)
                        : refused(payment, "The cardholder was not authenticated");
        }
    }

    /** POST (v1 web challenge): the issuer's page, reached with PaReq, TermUrl and MD. */
    private Res acs(Req req, JsonObject payment) {
        Map<String, List<String>> form = StubServer.parseQuery(req.rawBody);
        List<String> paReq = form.get("PaReq");
        List<String> termUrl = form.get("TermUrl");
        if (paReq == null || !paReq.get(0).equals(str(payment, "three_ds_pareq")) || termUrl == null) {
            throw ApiError.code(400, "bad_request", "Unknown authentication request");
        }
        int amount = payment.get("cents").getAsInt();
        // The page asks for the last two digits of the amount, where a real issuer's page
        // authenticates the cardholder by its own means. Its form posts MD and code to TermUrl,
        // not the PaRes that a 3-D Secure v1 issuer returns with MD.
        return Res.text("text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"" + termUrl.get(0) + "\">"
                + "<p>Confirm the payment of " + amount / 100 + "." + String.format("%02d", amount % 100) + " EUR:"
                + " type the last two digits of the amount.</p>"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + str(payment, "id") + "\"/>"
                + "<input type=\"text\" name=\"code\"/><button type=\"submit\">OK</button></form></body></html>");
    }

    /** POST (v1 web challenge): the return page; the SDK closes its screen when it loads. */
    private Res term(Req req, JsonObject payment) {
        List<String> codes = StubServer.parseQuery(req.rawBody).get("code");
        int amount = payment.get("cents").getAsInt();
        // The check passes only when the typed code equals the last two digits of the amount. For
        // example, 1234 cents expects "34", and 1205 cents expects "05".
        boolean passed = codes != null && codes.get(0).trim().equals(String.format("%02d", amount % 100));
        payment.addProperty("three_ds_acs_passed", passed);
        return Res.text("text/html; charset=utf-8", "<html><body>" + (passed ? "Authenticated" : "Not authenticated") + "</body></html>");
    }
}
