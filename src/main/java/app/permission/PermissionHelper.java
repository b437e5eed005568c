/*
 * Runs the storage and notification permission flow for a context that must be an Activity. Checks
 * and requests cast it, and where a ClassCastException is caught they report false or do nothing.
 * Storage calls use READ_MEDIA_IMAGES from API 33 on and WRITE_EXTERNAL_STORAGE below it. When the
 * platform says a rationale is due, they show a dialog that opens the app's system settings
 * instead of the prompt. The requestPending and awaitingSettings flags live here and are read and
 * reset through getters and setters. Notification handling records in AppPrefs that the user was
 * asked, and that flag also gates imports.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AnalyticsLogger;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.NoOpUtil;
import com.sytetor.zenrador.NotificationChannelLightsSetter;
import com.sytetor.zenrador.NotificationChannelSoundSetter;
import com.sytetor.zenrador.NotificationChannelVibrationSetter;
import com.sytetor.zenrador.ui.MessageDialog;

public class PermissionHelper {

    /**
     * Must be an Activity for the permission checks and requests to take effect.
     */
    private Context context;

    /**
     * Set when a first storage request starts; cleared when the settings dialog is dismissed or
     * through setRequestPending.
     */
    private boolean requestPending = false;
    private boolean awaitingSettings = false;
    private boolean permissionDenied = false;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Reached when a rationale is due. It logs the denial, then offers to open this app's details
     * page in system settings.
     */
    public void showSettingsDialog() {
        permissionDenied = true;
        AnalyticsLogger.logAnalyticsEvent(context,
                "app_flow", "word_breaker_activity", "import_permission_denied");
        new MessageDialog.Builder(context)
                .setMessageRes(R.string.permission_request_message)
                .setHeaderRes(R.string.dialog_header_permission)
                .setPositiveButton(context.getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new
                                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(),
                                                null));
                                // NEW_TASK is needed when the context is not an Activity, since
                                // starting an activity from another kind of context requires it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(context.getString(android.R.string.no), null)
                .setIconResource(GameHelper.resolveThemeAttribute(context, R.attr.errorDrawable))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any dismissal, not only the positive button, ends the pending request.
                        requestPending = false;
                    }
                }).show();
    }

    /**
     * Returns true while the storage permission for this API level is missing. On API 30 with
     * WRITE granted, the outer test passes and the sdk < 33 branch returns false. On API 34
     * without READ_MEDIA_IMAGES, control falls through to result = true. A non-Activity context
     * gives false.
     */
    public boolean needsStoragePermission() {
        boolean result = false;
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 33 ||
                ContextCompat.checkSelfPermission((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                if (sdk < 33) {
                    return result;
                }
                // from 33 on, reading images needs its own permission
                if (ContextCompat.checkSelfPermission((Activity)context, Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED) {
                    return result;
                }
            }
            result = true;
        } catch (ClassCastException ignore) {}
        return result;
    }

    /**
     * Below API 33 notifications need no runtime permission, so this records the user as already
     * asked and returns false. From 33 on it is true while POST_NOTIFICATIONS is not granted; a
     * non-Activity context gives false.
     */
    public boolean needsNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT < 33) {
                AppPrefs.setAskedForNotifications(context, true);
                return false;
            }
            return ContextCompat.checkSelfPermission((Activity) context,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED;
        } catch (ClassCastException ignore) {
            return false;
        }
    }

    /**
     * Import is allowed once the notification question is recorded, either by
     * showNotificationDialog or by needsNotificationPermission on an API below 33.
     */
    public boolean isImportAllowed() {
        return AppPrefs.isAskedForNotifications(context);
    }

    public boolean isAwaitingSettings() {
        return awaitingSettings;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    /**
     * First storage request, sent with request code 102. requestPending is set before the cast, so
     * it stays true even if the cast then fails.
     */
    public void requestStoragePermission() {
        try {
            requestPending = true;
            if (Build.VERSION.SDK_INT >= 33) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        ((Activity) context, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                    showSettingsDialog();
                } else {
                    // The activity gets this code back in its permission-result callback, so 102
                    // here and 103 in requestStoragePermissionAgain tell the two calls apart.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            102);
                }

            }else {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        ((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            102);
                }
            }
        } catch (ClassCastException ignore) {}
    }

    /**
     * Same branching as requestStoragePermission but with request code 103, and requestPending is
     * left unchanged.
     */
    public void requestStoragePermissionAgain() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                    showSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 103);
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                }
            }
        } catch (ClassCastException ignore){}
    }

    /**
     * Asks for POST_NOTIFICATIONS with code 104. Then, on API 26 and later, it creates a
     * high-importance channel whose id, name and description are all the app name, with sound,
     * lights and vibration off.
     */
    public void createNotificationChannel() {
        try {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String app = context.getString(R.string.app_name);

            // This cast comes before the channel step, so a non-Activity context throws here and
            // no channel is created.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    104);
            // The existing-channel check makes repeat calls skip creation, so the silent settings
            // are applied only the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(app) == null) {
                NoOpUtil.noOp();
                NotificationChannel channel = new NotificationChannel(app, app, NotificationManager.IMPORTANCE_HIGH);

                NotificationChannelHelper.applyDescription(channel, app);
                NotificationChannelSoundSetter.setSound(channel, null, null);
                NotificationChannelLightsSetter.setLightsEnabled(channel, false);
                NotificationChannelVibrationSetter.setVibrationEnabled(channel, false);
                manager.createNotificationChannel(channel);
            }
        } catch (ClassCastException ignore) {}
    }

    public void setAwaitingSettings(boolean value) {
        awaitingSettings = value;
    }

    public void setRequestPending(boolean value) {
        requestPending = value;
    }

    /**
     * message only picks what the button does, not the text shown: "storage_permissions_dialog"
     * leads to the first request and anything else to the repeat one. It must be non-null, since
     * equals is called on it.
     */
    public void showRationale(final String message) {
        new MessageDialog.Builder
                (context).setMessageRes(R.string.permission_request_message).setIconDrawableRes(R.drawable.ic_baseline_warning_24)
                .setMessageRes(R.string.permission_request_message).setIconResource(R.drawable.ic_warning)
                .setHeaderRes(R.string.dialog_header_permission).setCancelable(false)
                .setPositiveButton(context.getString(R.string.action_no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (message.equals("storage_permissions_dialog")) {
                                    requestStoragePermission();
                                } else {
                                    requestStoragePermissionAgain();
                                }
                            }
                        }).show();
    }

    /**
     * Records the user as asked and sets awaitingSettings before the dialog appears, so
     * isImportAllowed turns true at once. The Activity cast here is outside any try, so a
     * non-Activity context throws to the caller.
     */
    public void showNotificationDialog() {
        AppPrefs.setAskedForNotifications(context, true);
        awaitingSettings = true;
        MessageDialog.Builder builder = new MessageDialog.
                Builder((Activity) context);
        builder.setMessageRes(R.string.notifications_help);
        builder.setIconResource(R.drawable.ic_warning);
        builder.setHeaderRes(R.string.dialog_header_notification);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.action_no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        createNotificationChannel();
                    }
                });
        builder.show();
    }
}
