package com.sytetor.gdprmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import java.net.HttpURLConnection;

/**
 * Keeps GDPR consent state in static fields backed by the SharedPreferences passed to the
 * constructor. Every static accessor that checks for it throws IllegalStateException until an
 * instance has been constructed.
 */
public class GdprManager {
    /****************
     * Public Constants
     ************************/

     public static final boolean OVERRIDE_GDPR_CHECKS_FOR_DEBUGGING = false;

    /****************
     * Private Constants
     ************************/

    private static final String APPLICABLE_PERMISSIONS_KEY = "ApplicablePermissions";
    private static final String COUNTRY_CODE_WEBSERVICE_URL = "https://api.geo-lookup.example/geo/get-country-code";
    private static final String CURRENT_GDPR_VERSION_KEY = "currentGDPRVersion";
    private static final String HAS_NOT_SEEN_DIALOG_KEY = "HasNotSeenDialog";
    private static final String LAST_MODIFIED_KEY = "LastModified";
    private static final String LOG_TAG = "GdprManager";
    private static final String ILLEGAL_STATE = "GdprManager must be initialized before being used";
    private static final String UNKNOWN_COUNTRY = "Unknown";
    private static final String USER_COUNTRY_KEY = "UserCountry";
    private static final String PRIVACY_POLICY_UPDATED_KEY = "privacyPolicyUpdated";


    /****************
     * Static Variables
     ************************/

    public static Date lastModified;

    private static boolean mIsInitialized;
    private static HashMap<String, Boolean> setPermissions = new HashMap<>();
    /**
     * Holds tasks waiting for consent. It becomes null once runQueuedTasks has run, and
     * addTaskToQueue treats null as "already run".
     */
    private static Queue<GdprTask> tasks = new LinkedList<>();
    /**
     * UNKNOWN_COUNTRY is listed on purpose. A user whose country could not be found is treated as
     * covered, so they see the dialog and their consents are reset.
     */
    private static final List<String> GDPR_APPLICABLE_COUNTRIES =  Arrays.asList(
            "AT", // Austria
            "BE", // Belgium
            "BG", // Bulgaria
            "CH", // Switzerland
            "CY", // Cyprus
            "CZ", // Czech Republic
            "DE", // Germany
            "DK", // Denmark
            "EE" , // Estonia
            "ES", // Spain
            "FI", // Finland
            "FR", // France
            "GB", // United Kingdom
            "GR", // Greece
            "HR", // Croatia
            "HU", // Hungary
            "IE", // Ireland
            "IS", // Iceland
            "IT", // Italy
            "LI", // Liechtenstein
            "LT", // Lithuania
            "LU", // Luxembourg
            "LV", // Latvia
            "MT", // Malta
            "NL", // Netherlands
            "NO", // Norway
            "PL", // Poland
            "PT", // Portugal
            "RO",  // Romania
            "SE", // Sweden
            "SI", // Slovenia
            "SK", // Slovakia
            UNKNOWN_COUNTRY // "Unknown"
    );

    /****************
     * Static Methods
     ************************/

    /** Add a task to the future queue for after you get the user's consent */
    public static void addTaskToQueue(String permissionKey, Runnable r) {
        // After the queue has been drained, a new task runs at once if consent is already given.
        // Otherwise it is dropped and never queued.
        if (tasks == null) {
            // The queued tasks have already been run
            if (GdprManager.hasGivenConsentFor(permissionKey)) {
                r.run();
            }
            return;
        }
        tasks.add(new GdprTask(r, permissionKey));
    }

    /** Get the hashmap of which the user has given consent to */
    public static HashMap<String, Boolean> getSetPermissions() {
        // Returns the live map rather than a copy, so callers' changes affect what setConsentGiven
        // stores.
        return setPermissions;
    }

    /** Returns the user's country value */
    public static String getUserCountry() {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        return sSharedPreferences.getString(USER_COUNTRY_KEY, UNKNOWN_COUNTRY);
    }

    /** Check if the user has given permission for this feature */
    public static boolean hasGivenConsentFor(String key) {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        return sSharedPreferences.getBoolean(key, false);
    }

    /** Check if the user has not seen an updated privacy policy */
    public static boolean hasPrivacyPolicyUpdate() {
        return sSharedPreferences.getBoolean(PRIVACY_POLICY_UPDATED_KEY, false);
    }

    /**
     * @return Whether or not the user is covered under GDPR
     **/
    public static boolean isCoveredUnderGdpr() {
        // Stored values are trimmed again here, so a trailing newline or space does not stop a
        // code such as "DE" from matching.
        String userCountry = getUserCountry().trim();
        for (String country : GDPR_APPLICABLE_COUNTRIES) {
            if (userCountry.equals(country)) {
                return true;
            }
        }
        return false;
    }

    /** @return true if this helper class has gotten the user country successfully
     * and will not get it again when this gets instantiated */
    public static boolean isInitialized() {
        return mIsInitialized;
    }

    /** Returns whether or not one needs to see their GDPR dialog */
    public static boolean needsToSeeGdpr() {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Both conditions must hold: the dialog is still pending, and the country, including
        // "Unknown", is in the covered list.
        return sSharedPreferences.getBoolean(HAS_NOT_SEEN_DIALOG_KEY, true) && isCoveredUnderGdpr();
    }

    /** Runs the list of subscribed tasks */
    public static void runQueuedTasks() {
        if (tasks != null) {
            // Only tasks whose consent is true at this moment run. The rest are discarded for good
            // once the queue is nulled below.
            for (GdprTask task : tasks) {
                if (hasGivenConsentFor(task.permissionKey)) {
                    task.runnable.run();
                }
            }
        }
        tasks = null;
    }

    /** Set whether or not the user has given consent */
    public static void setConsentGiven(String key, boolean hasGivenConsent) {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // The in-memory map, the saved flag, the saved set of known keys and the timestamp are
        // updated together. The key set is what the constructor reloads on the next launch.
        setPermissions.put(key, hasGivenConsent);
        lastModified = Calendar.getInstance().getTime();
        sSharedPreferences.edit().putBoolean(key, hasGivenConsent).apply();
        sSharedPreferences.edit().putStringSet(APPLICABLE_PERMISSIONS_KEY, setPermissions.keySet()).apply();
        sSharedPreferences.edit().putLong(LAST_MODIFIED_KEY, lastModified.getTime()).apply();
    }

    /** Marks the updated privacy policy as viewed */
    public static void setPrivacyPolicyUpdateViewed() {
        sSharedPreferences.edit().putBoolean(PRIVACY_POLICY_UPDATED_KEY, false).apply();
    }

    /** Sets whether the user has not yet seen the consent dialog */
    public static void setHasNotSeenDialog(boolean hasNotSeen) {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // The boolean is stored under HAS_NOT_SEEN_DIALOG_KEY exactly as passed, so true means the
        // dialog must still be shown.
        sSharedPreferences.edit().putBoolean(HAS_NOT_SEEN_DIALOG_KEY, hasNotSeen).apply();
    }

    /** Sets the user's country value */
    public static void setUserCountry(String country) {
        if (sSharedPreferences == null) {
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Double quotes are stripped so a body such as "DE" in quotes (after trim) is saved as DE.
        country = country.replace("\"", "");
        sSharedPreferences.edit().putString(USER_COUNTRY_KEY, country).apply();
    }

    /****************
     * Instance Variables
     ************************/

    private static SharedPreferences sSharedPreferences;
    private GdprManagerListener mListener;

    /****************
     * Constructor
     ************************/

    public GdprManager(SharedPreferences sharedPreferences,
                       final Context context,
                       @Nullable GdprManagerListener listener,
                       String currentGDPRVersion) {
        // The preferences are static, so each new instance replaces the ones used by all static
        // methods.
        sSharedPreferences = sharedPreferences;
        mListener = listener;
        // With no saved value this is the epoch, new Date(0).
        lastModified = new Date(sSharedPreferences.getLong(LAST_MODIFIED_KEY, 0));

        mIsInitialized = false;
        Set<String> oldPermissions = sSharedPreferences.getStringSet(APPLICABLE_PERMISSIONS_KEY, new HashSet<String>());
        // If the version has just been updated, remove all consents so they must ask again
        if (!currentGDPRVersion.equals(sSharedPreferences.getString(CURRENT_GDPR_VERSION_KEY, ""))) {
            // With no stored version the saved value is "", so the first launch also counts as a
            // version change. oldPermissions is empty then, so nothing is reset.
            for (String permissionKey : oldPermissions) {
                // The user must see the GDPR dialog again
                if (isCoveredUnderGdpr()) {
                    // This runs before the country is fetched, so the stored country (or "Unknown"
                    // on first run) decides whether consents are revoked.
                    setConsentGiven(permissionKey, false);
                } else {
                    setPermissions.put(permissionKey, hasGivenConsentFor(permissionKey));
                }
            }

            // After a version change, the policy-updated flag and the dialog flag are both raised,
            // whether or not consents were reset.
            sSharedPreferences.edit().putString(CURRENT_GDPR_VERSION_KEY, currentGDPRVersion).apply();
            sSharedPreferences.edit().putBoolean(PRIVACY_POLICY_UPDATED_KEY, true).apply();
            setHasNotSeenDialog(true);

        } else {
            for (String permissionKey : oldPermissions) {
                setPermissions.put(permissionKey, hasGivenConsentFor(permissionKey));
            }
        }

        // A stored country skips detection, and the listener fires synchronously, before the
        // constructor returns. A stored "Unknown" is retried on every construction.
        if (getUserCountry().equals(UNKNOWN_COUNTRY)) {
            fetchUserCountry(context);
        } else {
            mIsInitialized = true;
            if (mListener != null) {
                mListener.onInitializationComplete();
            }
        }
    }

    /****************
     * Private Methods
     ************************/

    private void fetchUserCountry(final Context context) {
        // The SIM or network is tried first. The web service is used only when that yields
        // "Unknown".
        String userCountry = getUserCountryFromSim(context).trim();
        Log.v(LOG_TAG, "Detected country code from sim as " + userCountry);
        if (userCountry.equals(UNKNOWN_COUNTRY)) {
            getUserCountryFromWebService();
        } else {
            setUserCountry(userCountry);
            mIsInitialized = true;
            if (mListener != null) {
                mListener.onInitializationComplete();
            }
        }
    }

    private String getUserCountryFromSim(final Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Only two-letter ISO codes are accepted. Locale.US upper-casing turns "de" into "DE"
            // without locale-specific case rules.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a missing telephony service, falls back to "Unknown".
            android.util.Log.w(LOG_TAG, String.valueOf(e.getMessage()));
        }
        return UNKNOWN_COUNTRY;
    }

    private void getUserCountryFromWebService() {
        GetCountryCodeAsyncTask getCountryCodeAsyncTask = new GetCountryCodeAsyncTask(mListener);
        getCountryCodeAsyncTask.execute();
    }

    /**
     * The body is fetched off the main thread. onPostExecute then stores the result and notifies
     * the listener on the main thread.
     */
    static class GetCountryCodeAsyncTask extends AsyncTask<Void, Void, String> {

        private GdprManagerListener mListener;

        GetCountryCodeAsyncTask(GdprManagerListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays "Unknown" on any network error, so initialization still completes and the user
            // is treated as covered.
            String result = UNKNOWN_COUNTRY;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(COUNTRY_CODE_WEBSERVICE_URL);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Each timeout is 2000 ms, so a failed lookup waits about 2 s to connect plus 2 s
                // to read.
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                result = convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception e) {
                android.util.Log.w(LOG_TAG, String.valueOf(e.getMessage()));
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(LOG_TAG, "Detected country code from webservice as " + result);
            // Trimming removes the newline that convertStreamToString appends to every line.
            setUserCountry(result.trim());
            // The static flag is set even when the lookup failed and "Unknown" was stored.
            mIsInitialized = true;
            if (mListener != null) {
                mListener.onInitializationComplete();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        /**
         * Converts a {@link InputStream} into a {@link String}.
         *
         * @param inputStream the {@link InputStream} which should be converted into a {@link String}.
         * @return the content of the {@code inputStream} as a {@link String}.
         */
        private static String convertStreamToString(InputStream inputStream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets a trailing "\n".
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return UNKNOWN_COUNTRY;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    }
}
