package com.aldavio.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.aldavio.info.core.SimInfoSource;

/**
 * Device/sim info provider which uses the public TelephonyManager API.
 */
public class DirectSimInfo implements SimInfoSource {

    /**
     * slotId is ignored by every getter. All slots get the answer of the context's default
     * TelephonyManager, and exceptions propagate instead of becoming null.
     */
    private Context context;
    public DirectSimInfo(Context context) {
        this.context = context;
    }

    /**
     * Always true. initialize is an empty hook that runs first.
     */
    @Override
    public boolean verify() {
        initialize();
        return true;
    }

    public void initialize() {}

    @Override
    public String getDeviceId(int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Throws SecurityException when the app lacks phone-state permission, unlike the
        // reflective sources.
        return telephonyManager.getDeviceId();
    }

    @Override
    public String getSubscriberId(int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    @Override
    public String getLine1Number(int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    @Override
    public String getSimSerialNumber(int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    @Override
    public int getSimState(int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState();
    }
}
