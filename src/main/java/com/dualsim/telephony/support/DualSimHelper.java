/*
 * Picks one SimInfoSource when constructed, trying ReflectiveSimInfo, then
 * ReflectiveSimInfoFallback, then DirectSimInfo, and keeping the first whose verify() returns
 * true. The IMEI, IMSI and phone number getters pass the slot number straight to that source.
 * isDualSim does not use the source: it counts the entries that SimInfo.querySimInfos returns and
 * answers true for two or more.
 */
package com.dualsim.telephony.support;

import android.content.Context;

import com.aldavio.info.DirectSimInfo;
import com.aldavio.info.ReflectiveSimInfo;
import com.aldavio.info.ReflectiveSimInfoFallback;
import com.aldavio.info.SimInfo;
import com.aldavio.info.core.SimInfoSource;

/**
 * Per-slot SIM data from the first source that works on this device.
 */
public class DualSimHelper {

    private Context context;
    private SimInfoSource source;

    public DualSimHelper(Context context) {
        this.context = context;
        SimInfoSource[] sources = {new ReflectiveSimInfo(context), new ReflectiveSimInfoFallback(context),
                new DirectSimInfo(context)};
        for (SimInfoSource candidate : sources) {
            if (candidate.verify()) {
                source = candidate;
                break;
            }
        }
    }

    public boolean isDualSim() {
        return SimInfo.querySimInfos(context).size() > 1;
    }

    public String getImei(int slot) {
        return source.getDeviceId(slot);
    }

    public String getImsi(int slot) {
        return source.getSubscriberId(slot);
    }

    public String getPhoneNumber(int slot) {
        return source.getLine1Number(slot);
    }
}
