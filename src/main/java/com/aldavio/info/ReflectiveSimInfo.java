/*
 * Reads per-slot device and SIM identifiers by reflectively calling a static getDefault(int) on
 * TelephonyManager to get a manager for the given slot, then calling its public getters. verify
 * decides whether this source is usable. It looks up that getDefault(int) method and a
 * six-argument sendTextMessage overload on SmsManager, then runs the extra stage checks, and calls
 * onVerified only when all of them pass. Each getter repeats the lookup itself, so calls share no
 * state and verify need not run first. Any failure is swallowed and yields null, or -1 for the SIM
 * state.
 */
package com.aldavio.info;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.aldavio.info.core.SimInfoSource;

import java.lang.reflect.Method;

public class ReflectiveSimInfo implements SimInfoSource {

    private Context context;
    public ReflectiveSimInfo(Context context) {
        this.context = context;
    }

    @Override
    public boolean verify() {
        boolean result = false;

        // && short-circuits, so the checks run in the listed order and stop at the first false.
        // Stages 3 to 10 all return true here, so the result rests on the first two checks unless
        // a subclass overrides the stages.
        if (hasDefaultGetter() && canSendSms() && checkStage3() &&
                checkStage4() && checkStage5() && checkStage6() && checkStage7() &&
                checkStage8() && checkStage9() && checkStage10()) {
            result = true;
            // Runs only on success and before true is returned. It is empty here, so overriding it
            // is the only way to act on a passed verification.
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
     * Passes only if TelephonyManager itself declares getDefault with a single int parameter.
     * getDeclaredMethod also finds non-public declarations but not inherited ones. setAccessible
     * must also succeed, and any exception from either call gives false.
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
     * This only confirms that SmsManager declares sendTextMessage taking three Strings, two
     * PendingIntents and an int. The method is never invoked and nothing is sent.
     */
    public boolean canSendSms() {
        try {
            Class<?>[] paramTypes = {String.class, String.class, String.class,
                    PendingIntent.class, PendingIntent.class, int.class};
            // just check an overloaded method
            SmsManager.class.getDeclaredMethod("sendTextMessage", paramTypes);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // Extra checks if it's necessary
    public boolean checkStage3() {
        // checkStage3 through checkStage10 each return true unconditionally, so they pass straight
        // through the chain in verify.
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
     * Repeats the lookup from hasDefaultGetter on every call. For a static method invoke ignores
     * its first argument, so passing clazz has no effect.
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
            // slotId is boxed to Integer for invoke. If getDefault returns null, the next call
            // throws NullPointerException and the catch turns it into a null result.
            TelephonyManager defaultTm = (TelephonyManager) getDefault.invoke(clazz, slotId);
            deviceId = defaultTm.getDeviceId();
        } catch (Exception ignore) {
        }
        // null covers both a failed lookup and a null answer from the platform; callers cannot
        // tell the two apart.
        return deviceId;
    }

    @Override
    public String getSubscriberId(int slotId) {
        // Same reflective path as getDeviceId, differing only in the getter called on the slot's
        // manager.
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
        // Same reflective path as getDeviceId; a failure anywhere leaves the null initial value.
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
        // -1 marks failure of the reflection or the call. The TelephonyManager SIM_STATE_*
        // constants are non-negative, so -1 cannot collide with a real state.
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
