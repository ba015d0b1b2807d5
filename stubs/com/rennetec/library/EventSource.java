// Stand-in for the proximity SDK's own EventSource (missing from the tree): what produced a tracking event.
package com.rennetec.library;

public enum EventSource {
    swBleEnter, swBleExit, swBleDwell, swBleHover,
    swWifiEnter, swWifiExit, swWifiDwell, swWifiConnect, swWifiDisconnect,
    swGeoEnter, swGeoExit, swGeoDwell
}
