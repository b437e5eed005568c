/*
 * Looks up a package by name in the PackageManager. One method returns the package's version name,
 * or "0.0.0" when the package is not found. The other reports whether application info can be
 * fetched, and answers false on NameNotFoundException.
 */
package app.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageInfos {

    public static String getVersionName(Context context, String packageName)
    {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get a fixed string here instead of an exception, so a missing package cannot
            // be told apart from one whose version really is "0.0.0".
            return "0.0.0";
        }
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        PackageManager packageManager = c.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) return true;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return false;
    }

}
