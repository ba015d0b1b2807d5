// Stand-in for the proximity SDK's own BeaconIdentity (missing from the tree): what a BLE advertisement says
// (iBeacon uuid/major/minor/measured power, or an Eddystone UID frame).
package com.rennetec.library;

public class BeaconIdentity {
    public String uuid;
    public int major;
    public int minor;
    public int measuredPower;
    private byte[] namespace;
    private byte[] instance;

    public BeaconIdentity(String uuid, int major, int minor, int measuredPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
    }

    public void setTxPower(int txPower) {
        measuredPower = txPower;
    }

    /** An Eddystone namespace stands where an iBeacon uuid does. */
    public void setNamespace(byte[] namespace) {
        this.namespace = namespace;
        StringBuilder hex = new StringBuilder();
        for (byte b : namespace) {
            hex.append(String.format("%02x", b & 0xff));
        }
        uuid = hex.toString();
    }

    /** The six instance bytes: the upper two as major, the lower four folded into minor. */
    public void setInstance(byte[] instance) {
        this.instance = instance;
        major = ((instance[0] & 0xff) << 8) | (instance[1] & 0xff);
        minor = ((instance[4] & 0xff) << 8) | (instance[5] & 0xff);
    }
}
