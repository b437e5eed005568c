/*
 * Removes a telephony callback, such as one added by TelephonyCallbackRegistrar, from the given
 * TelephonyManager so that it stops receiving events.
 */
package telephony.callbacks;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

public abstract class TelephonyCallbackUnregistrar {
    public static void unregisterCallback(TelephonyManager telephonyManager, TelephonyCallback telephonyCallback) {
        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
    }
}
