/*
 * Holds one PowerManager and one wake lock in static fields, so every KeepMeOnService instance
 * shares them; the service creates each only when it is null and checks isHeld before acquiring or
 * releasing.
 */
package com.welvavia.keepmeon.wakelock;

import android.os.PowerManager;

public class GlobalWakeLock {

    // a power manager and wake lock handles
    private static PowerManager mPowerManager = null;
    private static PowerManager.WakeLock mWakeLock = null;

    public static void setPowerManager(PowerManager powerManager) {
        mPowerManager = powerManager;
    }

    public static void setWakeLock(PowerManager.WakeLock wakeLock) {
        mWakeLock = wakeLock;
    }

    public static PowerManager getPowerManager() {
        return mPowerManager;
    }

    public static PowerManager.WakeLock getWakeLock() {
        return mWakeLock;
    }

}
