// Stand-in for the vendor's analytics SDK (not served anywhere reachable): what the app configures.
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {
    String trackingId;
    String version;
    boolean autoDeviceId;

    public Configuration setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        this.version = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        autoDeviceId = true;
        return this;
    }
}
