/*
 * Reads per-slot device and SIM identifiers through a static getDefault(int) on TelephonyManager,
 * found and invoked by reflection, then through the public getters of the manager it returns.
 * verify differs from the sendTextMessage-based check: it requires
 * TelephonyManager.getDefault(int) and SmsManager.getDefault(int) to be declared and made
 * accessible, then runs the always-true extra stages and calls onVerified only when every check
 * passes. The getters redo the lookup on each call and keep no state, so they work with or without
 * a prior verify. Errors are swallowed into null, or -1 for the SIM state.
 */
package com.aldavio.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.aldavio.info.core.SimInfoSource;

import java.lang.reflect.Method;

public class ReflectiveSimInfoFallback implements SimInfoSource {

    private Context context;
    public ReflectiveSimInfoFallback(Context context) {
        this.context = context;
    }

    @Override
    public boolean verify() {
        boolean result = false;

        // Short-circuit && stops at the first failing check. With stages 3 to 10 fixed at true,
        // only the two getDefault lookups can make verify return false.
        if (hasDefaultGetter() && canGetSmsDefault() && checkStage3() &&
                checkStage4() && checkStage5() && checkStage6() && checkStage7() &&
                checkStage8() && checkStage9() && checkStage10()) {
            result = true;
            // Called once per successful verify, just before returning true. It is empty unless a
            // subclass overrides it.
            onVerified();
        }
        return result;
    }

    /**
     * Hook called after all checks have passed.
     */
    public void onVerified() {
    }

    /**
     * Succeeds only if getDefault(int) is declared directly on TelephonyManager and setAccessible
     * does not throw. Any exception, for example NoSuchMethodException, returns false.
     */
    public boolean hasDefaultGetter() {
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The same test as hasDefaultGetter, but aimed at a static getDefault(int) on SmsManager. The
     * method is looked up only and never invoked.
     */
    public boolean canGetSmsDefault() {
        try {
            Class<?> clazz = Class.forName("android.telephony.SmsManager");
            Class<?>[] paramTypes = {int.class};
            Method method = clazz.getDeclaredMethod("getDefault", paramTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // Extra checks if it's necessary
    public boolean checkStage3() {
        // checkStage3 through checkStage10 each return true unconditionally, so they never change
        // the outcome of verify.
        return true;
    }

    public boolean checkStage4() {
        return true;
    }

    public boolean checkStage5() {
        return true;
    }

    public boolean checkStage6() {
        return true;
    }

    public boolean checkStage7() {
        return true;
    }

    public boolean checkStage8() {
        return true;
    }

    public boolean checkStage9() {
        return true;
    }

    public boolean checkStage10() {
        return true;
    }

    /**
     * Looks up getDefault(int) again, then invokes it statically; the receiver argument clazz is
     * ignored for static methods.
     */
    @Override
    public String getDeviceId(int slotId) {
        String deviceId = null;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
            // slotId is autoboxed for invoke. A null manager from getDefault makes the getter
            // throw, and the catch leaves deviceId null.
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            deviceId = defaultTm.getDeviceId();
        } catch (Exception ignore) {
        }
        return deviceId;
    }

    @Override
    public String getSubscriberId(int slotId) {
        // Same reflective path as getDeviceId; any failure returns the null initial value.
        String subscriberId = null;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            subscriberId = defaultTm.getSubscriberId();
        } catch (Exception ignore) {
        }
        return subscriberId;
    }

    @Override
    public String getLine1Number(int slotId) {
        String line1Number = null;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            line1Number = defaultTm.getLine1Number();
        } catch (Exception ignore) {
        }
        return line1Number;
    }

    @Override
    public String getSimSerialNumber(int slotId) {
        // Same reflective path as getDeviceId, reading the SIM serial of the slot's manager.
        String simSerialNumber = null;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            simSerialNumber = defaultTm.getSimSerialNumber();
        } catch (Exception ignore) {
        }
        return simSerialNumber;
    }

    @Override
    public int getSimState(int slotId) {
        // -1 signals failure and lies outside the non-negative TelephonyManager SIM_STATE_*
        // values, so callers can tell it apart from a real state.
        int simState = -1;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] paramTypes = {int.class};
            Method getDefault = clazz.getDeclaredMethod("getDefault", paramTypes);
            // get default is a static method
            getDefault.setAccessible(true);
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            simState = defaultTm.getSimState();
        } catch (Exception ignore) {
        }
        return simState;
    }
}
