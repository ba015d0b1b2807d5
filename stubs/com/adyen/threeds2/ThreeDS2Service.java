// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.exception.SDKAlreadyInitializedException;
import com.adyen.threeds2.exception.SDKNotInitializedException;
import com.adyen.threeds2.exception.SDKRuntimeException;
import com.adyen.threeds2.parameters.ConfigParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.UUID;

/**
 * The process-wide 3DS2 service: initialise once with the directory server's configuration, open a
 * transaction per payment (device data and an ephemeral P-256 key), clean up before initialising again.
 */
public final class ThreeDS2Service {
    public static final ThreeDS2Service INSTANCE = new ThreeDS2Service();

    private static final String SDK_REFERENCE_NUMBER = "3DS_LOA_SDK_ADBV_020200_00001";

    private Context context;
    private ConfigParameters configParameters;
    private UiCustomization uiCustomization;

    private ThreeDS2Service() {
    }

    public synchronized void initialize(Context context, ConfigParameters configParameters, String locale,
            UiCustomization uiCustomization) {
        if (context == null || configParameters == null) {
            throw new InvalidInputException("Context and config parameters are required.");
        }
        if (this.configParameters != null) {
            throw new SDKAlreadyInitializedException("The 3DS2 service is already initialised.");
        }
        this.context = context.getApplicationContext();
        this.configParameters = configParameters;
        this.uiCustomization = uiCustomization;
    }

    public synchronized Transaction createTransaction(String directoryServerID, String messageVersion) {
        if (configParameters == null) {
            throw new SDKNotInitializedException("The 3DS2 service is not initialised.");
        }
        if (!"2.1.0".equals(messageVersion) && !"2.2.0".equals(messageVersion)) {
            throw new InvalidInputException("Unsupported message version: " + messageVersion);
        }
        String transactionId = UUID.randomUUID().toString();
        AuthenticationRequestParameters parameters = new AuthenticationRequestParameters(transactionId,
                deviceData(), ephemeralPublicKey(), sdkAppId(), SDK_REFERENCE_NUMBER, messageVersion);
        return new Transaction(parameters, uiCustomization);
    }

    public synchronized void cleanup(Context context) {
        if (configParameters == null) {
            throw new SDKNotInitializedException("The 3DS2 service is not initialised.");
        }
        configParameters = null;
        uiCustomization = null;
        this.context = null;
    }

    private String sdkAppId() {
        SharedPreferences preferences = context.getSharedPreferences("com.adyen.threeds2", Context.MODE_PRIVATE);
        String appId = preferences.getString("sdkAppID", null);
        if (appId == null) {
            appId = UUID.randomUUID().toString();
            preferences.edit().putString("sdkAppID", appId).apply();
        }
        return appId;
    }

    private String deviceData() {
        try {
            JSONObject device = new JSONObject()
                    .put("DV", "1.1")
                    .put("DS", configParameters.getDirectoryServerId())
                    .put("DD", new JSONObject()
                            .put("C001", "Android")
                            .put("C002", Build.MODEL)
                            .put("C003", Build.VERSION.RELEASE)
                            .put("C004", Build.VERSION.SDK_INT));
            // The real SDK encrypts device data as a JWE with the directory server's public key.
            // Here the JSON is only base64url-encoded, and getDirectoryServerPublicKey is never
            // read.
            return Base64.encodeToString(device.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new SDKRuntimeException(e.getMessage());
        }
    }

    private static String ephemeralPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            // The private key is dropped here, while the real SDK keeps it to agree session keys
            // with the ACS during the challenge.
            KeyPair keyPair = generator.generateKeyPair();
            ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
            return new JSONObject()
                    .put("kty", "EC")
                    .put("crv", "P-256")
                    .put("x", coordinate(publicKey.getW().getAffineX()))
                    .put("y", coordinate(publicKey.getW().getAffineY()))
                    .toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new SDKRuntimeException(e.getMessage());
        }
    }

    private static String coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, fixed, 32 - length, length);
        return Base64.encodeToString(fixed, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
