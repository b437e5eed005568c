package app.log;

import android.os.Environment;
import android.util.Log;

/**
 * Convenience wrapper for Android log. Used for debug logging.
 * @see {@link android.util.Log}
 */
public abstract class DebugLog
{
    /** Turn on logging. */
    private static boolean enabled = false;

    /** The folder used to store data from the app. */
    public static final String appDir = Environment.getExternalStorageDirectory() + "/WordSolver";

    /** The solve folder inside the app folder. */
    public static final String solveDir = appDir + "/Solve";

    /** The training folder inside the app folder. */
    public static final String trainingDir = appDir + "/Training";

    /** The debug folder inside the app folder. */
    public static final String debugDir = appDir + "/Debug";

    /** Posts a message to the Android log file if enabled. */
    public static final void log(String s)
    {
        // Logging is off by default, and messages go out at error level under a fixed tag.
        if (enabled)
            Log.e("Word Breaker", s);
    }
}
