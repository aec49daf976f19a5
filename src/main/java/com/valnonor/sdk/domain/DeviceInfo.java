/*
 * The device identifier that ValnonorSDKManager fills from Android ID.
 */
package com.valnonor.sdk.domain;

public class DeviceInfo {
    public String deviceId;
}
