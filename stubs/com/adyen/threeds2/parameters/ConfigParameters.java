// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.parameters;

/** Directory-server configuration the service is initialised with. */
public interface ConfigParameters {
    String getDirectoryServerId();

    String getDirectoryServerPublicKey();
}
