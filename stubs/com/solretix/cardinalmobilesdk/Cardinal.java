// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.cardinalmobilesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalInitService;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;
import com.solretix.shared.userinterfaces.UiCustomization;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Configure, then init with the server's JWT (answers a consumer session id), then cca_continue for a
 * challenge: shown as a dialog that the cardholder verifies (SUCCESS with a server JWT) or cancels.
 */
public final class Cardinal {
    private static Cardinal instance;

    private CardinalConfigurationParameters parameters;
    private String consumerSessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Cardinal() {
    }

    public static synchronized Cardinal getInstance() {
        if (instance == null) {
            instance = new Cardinal();
        }
        return instance;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
        this.parameters = parameters;
    }

    public void init(String serverJwt, CardinalInitService service) {
        if (parameters == null || serverJwt == null || serverJwt.split("\\.").length < 2) {
            handler.post(() -> service.onValidated(
                    new ValidateResponse(CardinalActionCode.ERROR, "Invalid JWT or SDK not configured"), null));
            return;
        }
        // The session id is derived from the JWT alone, with no server call. The Cardinal Mobile
        // SDK's init instead sets the session up with Cardinal's service.
        consumerSessionId = "0_" + UUID.nameUUIDFromBytes(serverJwt.getBytes(StandardCharsets.UTF_8));
        final String sessionId = consumerSessionId;
        handler.post(() -> service.onSetupCompleted(sessionId));
    }

    public void cca_continue(final String transactionId, final String payload, Activity activity,
            final CardinalValidateReceiver receiver) {
        if (consumerSessionId == null || transactionId == null || payload == null || payload.isEmpty()) {
            handler.post(() -> receiver.onValidated(activity,
                    new ValidateResponse(CardinalActionCode.ERROR, "Invalid challenge"), null));
            return;
        }
        String title = "Verification";
        UiCustomization customization = parameters.getUICustomization();
        if (customization != null && customization.getToolbarCustomization() != null
                && customization.getToolbarCustomization().getHeaderText() != null) {
            title = customization.getToolbarCustomization().getHeaderText();
        }
        // The challenge here is only a dialog that ignores the payload, and Verify answers with a
        // JWT built locally. The Cardinal Mobile SDK shows the issuer's challenge screen and
        // returns a JWT from Cardinal's server.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(transactionId)
                .setCancelable(false)
                .setPositiveButton("Verify", (d, which) -> receiver.onValidated(activity,
                        new ValidateResponse(CardinalActionCode.SUCCESS, null), serverJwt(transactionId)))
                .setNegativeButton("Cancel", (d, which) -> receiver.onValidated(activity,
                        new ValidateResponse(CardinalActionCode.CANCEL, null), null))
                .show();
    }

    public void cleanup() {
        parameters = null;
        consumerSessionId = null;
    }

    private String serverJwt(String transactionId) {
        try {
            JSONObject body = new JSONObject()
                    .put("jti", UUID.randomUUID().toString())
                    .put("ConsumerSessionId", consumerSessionId)
                    .put("Payload", new JSONObject()
                            .put("ActionCode", "SUCCESS")
                            .put("TransactionId", transactionId));
            return encode("{\"alg\":\"none\"}") + "." + encode(body.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
