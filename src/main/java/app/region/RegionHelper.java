package app.region;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Tells the North American region (US, Canada) from the rest of the world, by SIM country, else
 * by the default locale.
 */
public abstract class RegionHelper {

    public static boolean isInternational(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (country == null || country.length() != 2) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.US);
        return !country.equals("US") && !country.equals("CA");
    }
}
