/*
 * Registers a telephony callback with a TelephonyManager so that its events are delivered on the
 * supplied executor. TelephonyCallbackUnregistrar performs the matching removal.
 */
package telephony.callbacks;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

public abstract class TelephonyCallbackRegistrar {
    public static void registerCallback(TelephonyManager telephonyManager, Executor executor, TelephonyCallback telephonyCallback) {
        telephonyManager.registerTelephonyCallback(executor, telephonyCallback);
    }
}
