/*
 * Builds a request carrying a device token, the previous token and a channel, nested under the
 * "device" key for Gson; setters on the Builder write into one Device object that build() passes
 * to the request.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest extends BaseRequest {

    public static class Builder {

        private final Device device;

        private Builder() {
            device = new Device();
        }

        /**
         * The same Device is shared with every request built from this Builder, so setters called
         * afterwards change those requests too.
         */
        public DeviceRequest build() {
            return new DeviceRequest(device);
        }

        public Builder setChannel(String channel) {
            device.channel = channel;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            device.deviceToken = deviceToken;
            return this;
        }

        public Builder setOldDeviceToken(String oldDeviceToken) {
            device.oldDeviceToken = oldDeviceToken;
            return this;
        }

    }

    private static class Device {

        @SerializedName("channel")
        String channel;

        @SerializedName("device_token")
        String deviceToken;

        @SerializedName("old_device_token")
        String oldDeviceToken;
    }

    @SerializedName("device")
    private final Device device;

    public static Builder builder() {
        return new Builder();
    }

    private DeviceRequest(Device device) {
        this.device = device;
    }
}
