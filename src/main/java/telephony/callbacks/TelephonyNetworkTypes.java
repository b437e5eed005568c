/*
 * Reads the network type reported in a TelephonyDisplayInfo and returns it unchanged as an int.
 */
package telephony.callbacks;

import android.telephony.TelephonyDisplayInfo;

public abstract class TelephonyNetworkTypes {
    public static int getNetworkType(TelephonyDisplayInfo telephonyDisplayInfo) {
        return telephonyDisplayInfo.getNetworkType();
    }
}
