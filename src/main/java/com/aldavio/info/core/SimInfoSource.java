package com.aldavio.info.core;

/**
 * A way of reading per-slot SIM and device data. verify() tells whether it works on this device.
 */
public interface SimInfoSource {

    boolean verify();

    String getDeviceId(int slotId);

    String getSubscriberId(int slotId);

    String getLine1Number(int slotId);

    String getSimSerialNumber(int slotId);

    int getSimState(int slotId);
}
