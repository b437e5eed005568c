/*
 * Reads the override network type from a TelephonyDisplayInfo and returns the raw int the platform
 * reports.
 */
package telephony.callbacks;

import android.telephony.TelephonyDisplayInfo;

public abstract class TelephonyOverrideNetworkTypes {
    public static int getOverrideNetworkType(TelephonyDisplayInfo telephonyDisplayInfo) {
        return telephonyDisplayInfo.getOverrideNetworkType();
    }
}
