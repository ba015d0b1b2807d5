// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.util;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.parameters.ConfigParameters;

public final class AdyenConfigParameters implements ConfigParameters {
    private final String directoryServerId;
    private final String directoryServerPublicKey;
    /**
     * Kept but never read here, while the real SDK checks the ACS signed content against these
     * root certificates.
     */
    private final String directoryServerRootCertificates;

    private AdyenConfigParameters(String id, String publicKey, String rootCertificates) {
        directoryServerId = id;
        directoryServerPublicKey = publicKey;
        directoryServerRootCertificates = rootCertificates;
    }

    @Override
    public String getDirectoryServerId() {
        return directoryServerId;
    }

    @Override
    public String getDirectoryServerPublicKey() {
        return directoryServerPublicKey;
    }

    public static final class Builder {
        private final String directoryServerId;
        private final String directoryServerPublicKey;
        private final String directoryServerRootCertificates;

        public Builder(String directoryServerId, String directoryServerPublicKey, String directoryServerRootCertificates) {
            this.directoryServerId = directoryServerId;
            this.directoryServerPublicKey = directoryServerPublicKey;
            this.directoryServerRootCertificates = directoryServerRootCertificates;
        }

        public ConfigParameters build() {
            if (directoryServerId == null || directoryServerId.isEmpty()
                    || directoryServerPublicKey == null || directoryServerPublicKey.isEmpty()) {
                throw new InvalidInputException("Directory server id and public key are required.");
            }
            return new AdyenConfigParameters(directoryServerId, directoryServerPublicKey, directoryServerRootCertificates);
        }
    }
}
