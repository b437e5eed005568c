/*
 * Runs the app's main screen. It hosts one of two solver fragments, a word solver in classic mode
 * and a board solver otherwise, alongside a row of image buttons and a popup menu, and connects
 * them to ads, billing, consent, analytics and dictionary updates. Startup goes through onCreate,
 * which wires the buttons, queues consent tasks and connects billing. Then onResume and
 * onResumeFragments read the mode from preferences, set the orientation and swap in the matching
 * fragment. Work that may start off the UI thread, such as progress dialogs, errors and
 * definitions, is posted as messages to a pausable handler that onResume attaches to this activity
 * and onPause pauses. Leaving the screen posts a status notification, unless one of the activity's
 * own navigations cleared a flag first.
 */
package com.sytetor.zenrador;

import app.board2.BoardStore;
import app.board2.SavedBoard;
import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.core.ThemeMode;
import app.core.WindowInsetsHelper;
import app.log.DebugLog;
import app.permission.GameHelper;
import app.permission.PermissionHelper;
import app.platform.MediaUriDeleter;
import app.scoring.GameType;
import dictionary.WordDictionary;
import dictionary.DictionaryDownloader;
import dictionary.SearchListener;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.ads.MaxAdView;
import com.facebook.FacebookSdk;
import com.sytetor.galleryui.R;
import com.sytetor.gdprmanager.GdprDialog;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.gdprmanager.GdprManagerListener;
import com.sytetor.zenrador.advertising.AdManager;
import com.sytetor.zenrador.advertising.AdRequestListener;
import com.sytetor.zenrador.billing.BillingActivity;
import com.sytetor.zenrador.billing.BillingInterface;
import com.sytetor.zenrador.billing.BillingProvider;
import com.sytetor.zenrador.billing.InitializationListener;
import com.sytetor.zenrador.billing.Product;
import com.sytetor.zenrador.billing.PurchaseStore;
import com.sytetor.zenrador.definition.DefinitionDialogFragment;
import com.sytetor.zenrador.definition.DefinitionDialogListener;
import com.sytetor.zenrador.screenshot.ScreenParserActivity;
import com.sytetor.zenrador.ui.AboutDialog;
import com.sytetor.zenrador.ui.BoardSolver;
import com.sytetor.zenrador.ui.MessageDialog;
import com.sytetor.zenrador.ui.GenericFragmentDialog;
import com.sytetor.zenrador.ui.PausableHandler;
import com.sytetor.zenrador.ui.WordSolver;
import com.sytetor.zenrador.welcome.WelcomeActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenraDor extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, GenericFragmentDialog.ButtonPressListener, AdRequestListener, DefinitionDialogListener, GdprManagerListener
{
    public static final String PRIVACY_POLICY_URL = "https://www.appmaker.example/privacy/apps";
    /**
     * Fragment tag for the definition dialog. onDefinitionRequest shows it, and mShowingDefinition
     * keeps a second one from opening until onDialogClosed runs.
     */
    private static final String DEFINITION_KEY = "definition_key";
    /**
     * Passed to the GdprManager constructor in onCreate together with the default preferences.
     */
    private static final String CURRENT_GDPR_VERSION = "dec_2019";
    /**
     * Bundle key that onSaveInstanceState writes mInvisible under; onCreate reads it back only
     * when the activity is recreated and the app was not reset.
     */
    private static final String BUNDLE_IS_INVISIBLE = "is_invisible";
    /**
     * Tags used to look up the current solver. setGameMode replaces the solverFragment container
     * with a fragment under one of these tags, and every other method finds the solver through
     * them.
     */
    private static final String WORD_SOLVER_FRAGMENT_ID = "word_solver_fragment_id";
    private static final String BOARD_SOLVER_FRAGMENT_ID = "board_solver_fragment_id";
    /**
     * Shared by onStartProgressPrivate, onEndProgressPrivate and onProgressErrorPrivate, so each
     * can find and dismiss the single progress dialog.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";
    private static final String PROGRESS_MESSAGE_KEY = "progress_message_key";
    private static final String FEEDBACK_DIALOG_KEY = "feedback_dialog";
    /**
     * Preference key that holds the wall-clock time in milliseconds after which
     * dictionaryUpgradeCheck may offer an update again.
     */
    private static final String DICTIONARY_UPDATE_KEY = "dictionary_update_key";
    private static final String ONLY_SUPPORT_CLASSIC_TILES_KEY = "only_support_classic_tiles_key";
    /**
     * Tag of the "update available" dialog; onButtonPress matches on it to know which dialog's
     * button was pressed.
     */
    private static final String DICTIONARY_UPDATE_REQUIRED_TAG = "dictionary_update_required_tag";
    /**
     * Tag of the download progress dialog shown once an update is accepted.
     */
    private static final String DICTIONARY_UPDATE_TAG = "dictionary_update_tag";
    //progress messages
    private static final int START_PROGRESS_ID = 13;
    /**
     * Message codes for mAsyncHandler. MessageHandler.processMessage switches on them, so each
     * must stay distinct.
     */
    private static final int STOP_PROGRESS_ID = 14;
    private static final int PROGRESS_ERROR_ID = 15;
    private static final int DEFINITION_ID = 17;

    private static final int LICENSE_ID = 12;
    private static final String WORD_KEY = "word_key";
    //app-wide preferences
    private SharedPreferences mPreferences;
    //result codes
    private static final int IMPORT_SCREENSHOT_ACTIVITY_ID = 101;
    /**
     * Request codes for startActivityForResult and startIntentSenderForResult, checked in
     * onActivityResult. The permission codes 102 to 104 in onRequestPermissionsResult arrive
     * through a different callback, so the shared value 103 does not clash.
     */
    private static final int WELCOME_ACTIVITY_ID = 100;
    private static final int DELETE_SCREENSHOT_PERMISSION_INTENT = 103;
    private ConstraintLayout mTopLevelLayout;
    /**
     * Current solver mode. CLASSIC shows the word solver, and every other value is treated as
     * board mode. It is stored in preferences as the string of its ordinal under "mode_select".
     */
    private BoardStyle mCheatMode;
    /**
     * Screen size bucket taken from the configuration in onCreate. setOrientation allows rotation
     * in board mode only on XLARGE screens.
     */
    private int mSizeBucket = Configuration.SCREENLAYOUT_SIZE_NORMAL;
    /**
     * Whether the semi-transparent overlay look is on. onInvisibleButtonPressed toggles it,
     * onInvisible applies it, and it survives recreation through the saved bundle.
     */
    private boolean mInvisible = false;
    /**
     * When false, the next onPause skips the status notification. Each in-app navigation clears it
     * first, and onResume sets it back to true.
     */
    private boolean mShowNotification = true;
    /**
     * True between onResumeFragments and onPause. onModeChange only swaps fragments while it is
     * set.
     */
    private boolean mActivityVisible = false;
    private ImageView mQuickLaunchButton;
    private ImageView mInvisibleButton;
    private ImageView mHelpButton;
    private ImageView mMenuButton;
    private ImageView mExitButton;
    private ImageView mXCloseButton;
    /**
     * Set on a fresh start or after a reset. onResumeFragments then opens the welcome activity;
     * mFirstLoad is also refreshed from the reset flag in every onResume.
     */
    private boolean mFirstLoad = false;
    private boolean mColdBoot = false;
    /**
     * Set when an image was shared into the app. onResumeFragments then forces board mode until
     * storage permission is no longer needed.
     */
    private boolean mImportImmediately = false;
    /**
     * Shared image URI that has to wait for storage permission. The grant for request 102 consumes
     * it and clears it.
     */
    private Uri mImmediateScreenshotUri;
    /**
     * Media URI to remove after import. It is kept so the retry after the user approves the
     * deletion can reuse it.
     */
    private Uri mScreenshotToDeleteUri;
    /**
     * Background colour resolved from the theme in onCreate. It stays 0 when the lookup fails, and
     * onInvisible then falls back to a drawable.
     */
    private int mBackground;
    private boolean mShowingDefinition = false;
    /**
     * Set by runGdprCompliancy when GdprManager is not yet initialized.
     */
    private boolean mStartGdprWhenInitialized = false;
    private BoardStore mBoardManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private PermissionHelper mPermissionManager;
    private BillingInterface mBillingInterface;
    /**
     * Billing connection state. The initializing flag stops onStart, onResume and onCreate from
     * calling connect again while a connection is already under way.
     */
    private boolean mBillingIsInitialized = false;
    private boolean mBillingIsInitializing = false;
    /**
     * True from onSaveInstanceState until the next onResume; exposed so callers can avoid fragment
     * transactions after state is saved.
     */
    private boolean mIsSaveInstanceStateCalled = false;
    /**
     * Makes setAdState request the banner at most once per activity instance.
     */
    private boolean mAdsLoaded = false;
    /**
     * True while the consent information request started in onInitializationComplete is running.
     * onResume skips attaching the banner meanwhile, and onCMPFinished clears it.
     */
    private boolean isCurrentlyAskingCMP = false;
    // our handler to do things which need to be run using the UI thread
    private MessageHandler mAsyncHandler = new MessageHandler();
    /**
     * Download progress dialog created in onButtonPress. The listener below updates it and
     * dismisses it when the download ends.
     */
    private GenericFragmentDialog mDictionaryInstallProgressDialog;
    ///////////////////////////////////////////////////////////////////////////
    // Popup menu stuff
    ///////////////////////////////////////////////////////////////////////////
    private PopupWindow mPw;
    private View mPopupView;
    /**
     * Drawable ids resolved from theme attributes in onCreate. The menu button shows the open icon
     * while the popup is closed and the close icon while it is shown.
     */
    private int mOpenMenuDrawableId;
    private int mCloseMenuDrawableId;
    /**
     * Theme at the time the activity was created. onResume compares it with the stored preference
     * and recreates the activity when they differ.
     */
    public ThemeMode mCurrentTheme;
    /**
     * Receives callbacks from DictionaryDownloader for the download started in onButtonPress. Each
     * callback checks for a null dialog because the progress dialog may not exist.
     */
    private SearchListener mDictionaryInstallListener = new SearchListener()
    {
        @Override
        public void onProgress(int progress)
        {
            // The percentage drives both the bar and the header text; for example, 40 sets the bar
            // to 40 and formats 40 into the downloading_progress string.
            if (mDictionaryInstallProgressDialog != null)
            {
                ((MessageDialog) mDictionaryInstallProgressDialog.getDialog()).setProgress(progress);
                ((MessageDialog) mDictionaryInstallProgressDialog.getDialog()).setHeaderText(String.format(getString(R.string.downloading_progress), progress));
            }
        }

        @Override
        public void onCancelled()
        {
            AnalyticsLogger.logAnalyticsEvent(ZenraDor.this, "app_flow", "word_breaker_activity", "download_cancelled");
            if (mDictionaryInstallProgressDialog != null)
            {
                mDictionaryInstallProgressDialog.dismiss();
            }
        }

        @Override
        public void onFailed()
        {
            AnalyticsLogger.logAnalyticsEvent(ZenraDor.this, "app_flow", "word_breaker_activity", "download_error");
            if (mDictionaryInstallProgressDialog != null)
            {
                mDictionaryInstallProgressDialog.dismiss();
            }

            // The progress dialog is dismissed before the error dialog is shown, so the two never
            // stack.
            String errorMessage = getResources().getString(R.string.error_message);
            DialogFragment errorDialog = GenericFragmentDialog.showErrorDialog(ZenraDor.this, errorMessage);
            errorDialog.show(getSupportFragmentManager(), "error_dialog");
        }

        @Override
        public void onComplete()
        {
            AnalyticsLogger.logAnalyticsEvent(ZenraDor.this, "app_flow", "word_breaker_activity", "download_complete");
            if (mDictionaryInstallProgressDialog != null)
            {
                mDictionaryInstallProgressDialog.dismiss();
            }

            // The download icon comes from the current theme attribute, so the completion dialog
            // matches the active theme.
            int drawableId = GameHelper.resolveThemeAttribute(ZenraDor.this, R.attr.downloadDrawable);

            // progress complete
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(ZenraDor.this);
            builder.setTitle(getString(R.string.update_complete));
            builder.setTitleImage(drawableId);
            builder.setMessage(getString(R.string.update_complete_message));
            builder.setDismissButton(getString(R.string.dismiss));
            GenericFragmentDialog progressCompleteDialog = builder.build();
            progressCompleteDialog.show(getSupportFragmentManager(), "download_complete_dialog");
            ((ZenraDorFreeApplication) getApplicationContext()).getDictionary().reload();
        }
    };

    /**
     * The banner view belongs to the AdManager and is shared across activities. It must have no
     * parent before addView, which is why setupBannerAd always detaches it first.
     */
    private void addBannerAdToLayout()
    {
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();
        if (adManager != null)
        {
            MaxAdView adView = adManager.getBannerAd();
            FrameLayout adLayout = findViewById(R.id.adLayout);
            if ((adView != null) && (adLayout != null))
            {
                adLayout.addView(adView);
            }
        }
    }

    private void initializePersonalizedAds()
    {
        // Queued in onCreate under the personalized advertising permission and run by GdprManager
        // once consent is settled.
        PrivacyCenterActivity.setAdConsent(true, this);
    }

    /**
     * Resets the menu icon even when the popup was not showing, so the button never keeps the
     * close icon.
     */
    private void closeMenu()
    {
        if ((mPw != null) && mPw.isShowing())
        {
            mPw.dismiss();
        }
        mMenuButton.setImageResource(mOpenMenuDrawableId);
    }

    /**
     * Posts the "tap to return" notification when the screen is left.
     */
    private void createStatusNotification()
    {
        Intent intent;
        intent = new Intent(this, ZenraDor.class);
        // SINGLE_TOP with CLEAR_TOP brings the existing instance forward, so a tap reaches
        // onNewIntent instead of creating a second screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent notificationIntent;
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; the intent
        // carries no extras that need changing.
        notificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        try
        {
            NotificationManager notificationManager;
            // obtain notification manager
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = getString(R.string.app_name);
            // create a new notification channel (if necessary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel channel;
                channel = new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT);
                // No sound, lights or vibration, so the notification posts silently every time the
                // app is left.
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }

            // default notification builder
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(getApplicationContext(), appName)
                .setContentTitle(this.getResources().getString(R.string.click_here_to_return))
                .setContentText(this.getResources().getString(R.string.press_button_to_view))
                .setSmallIcon(R.drawable.status_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_artwork))
                .setContentIntent(notificationIntent)
                .setWhen(System.currentTimeMillis());

            if (notificationManager != null)
            {
                // The fixed id 1 means repeated calls replace a single notification, and onResume
                // removes it with cancelAll.
                notificationManager.notify(1, builder.build());
            }
        }
        catch (SecurityException e)
        {
            // posting the notification may be refused; the notification is simply skipped
        }
    }

    /**
     * Returns true when the stored next-check time has passed. With no stored value the default 0
     * makes the check due at once.
     */
    private boolean isPastNextDictionaryUpdateCheck()
    {
        long nextCheckTime = mPreferences.getLong(DICTIONARY_UPDATE_KEY, 0);

        long currentTime = System.currentTimeMillis();

        return currentTime >= nextCheckTime;
    }

    private void onAbout()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "about_button_tapped");

        closeMenu();

        AboutDialog dialog = AboutDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void onBag()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "on_bag_button_tapped");

        closeMenu();

        // The board solver fragment exists only in board mode, so in classic mode this tap does
        // nothing after closing the menu.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
        if (fragment != null)
        {
            BoardSolver zenraDorFragment = (BoardSolver) fragment;
            zenraDorFragment.showBagDialog();
        }
    }

    private void onDefinitionRequest(String word)
    {
        // Only one definition dialog at a time; the flag is cleared in onDialogClosed.
        if (!mShowingDefinition)
        {
            mShowingDefinition = true;

            DefinitionDialogFragment definitionFragment = DefinitionDialogFragment.newInstance(word);
            definitionFragment.show(getSupportFragmentManager(), DEFINITION_KEY);
        }
    }

    private void onExit()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "exit_button_tapped");

        // Cleared so the onPause that follows finish() posts no notification.
        mShowNotification = false;
        finish();
    }

    /**
     * Applies the current mInvisible value to the views rather than toggling it. onResume calls it
     * to reapply the state after any recreation.
     */
    private void onInvisible()
    {
        ConstraintLayout buttonBar = (ConstraintLayout) findViewById(R.id.ButtonBar);

        if (!mInvisible)
        {
            //normal button colors
            if (mQuickLaunchButton.getBackground() != null)
            {
                // 255 is fully opaque in the 0 to 255 drawable alpha range.
                mQuickLaunchButton.getBackground().setAlpha(255);
            }
            // A 0 colour means the theme lookup in onCreate failed, so the drawable background is
            // used instead.
            if (mBackground == 0)
            {
                mTopLevelLayout.setBackgroundResource(R.drawable.custom_background);
            }
            else
            {
                mTopLevelLayout.setBackgroundColor(mBackground);
            }

            mQuickLaunchButton.setAlpha(1.0f);
            if (buttonBar != null)
            {
                buttonBar.setAlpha(1.0f);
            }

            mInvisibleButton.setAlpha(1.0f);
            mHelpButton.setAlpha(1.0f);
            mMenuButton.setAlpha(1.0f);
            mExitButton.setAlpha(1.0f);
            // Only the fragment of the current mode is told, so a fragment swapped in later gets
            // the flag through newInstance(mInvisible) instead.
            if (mCheatMode == BoardStyle.CLASSIC)
            {
                WordSolver zenraDorFragment = (WordSolver) getSupportFragmentManager().findFragmentByTag(WORD_SOLVER_FRAGMENT_ID);
                if (zenraDorFragment != null)
                {
                    zenraDorFragment.setInvisible(false);
                }
            }
            else
            {
                BoardSolver zenraDorFragment = (BoardSolver) getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
                if (zenraDorFragment != null)
                {
                    zenraDorFragment.setInvisible(false);
                }
            }
        }
        else
        {
            //invisible mode
            if (mQuickLaunchButton.getBackground() != null)
            {
                // 160 of 255, roughly 63% opacity, for the button background, in addition to the
                // 0.5 view alpha set below.
                mQuickLaunchButton.getBackground().setAlpha(160);
            }
            // A transparent top-level background lets whatever is behind the window show through.
            mTopLevelLayout.setBackgroundColor(Color.TRANSPARENT);

            if (buttonBar != null)
            {
                buttonBar.setAlpha(0.3f);
            }

            mQuickLaunchButton.setAlpha(0.5f);
            mInvisibleButton.setAlpha(0.5f);
            mHelpButton.setAlpha(0.5f);
            mMenuButton.setAlpha(0.5f);
            mExitButton.setAlpha(0.5f);

            if (mCheatMode == BoardStyle.CLASSIC)
            {
                WordSolver zenraDorFragment = (WordSolver) getSupportFragmentManager().findFragmentByTag(WORD_SOLVER_FRAGMENT_ID);
                if (zenraDorFragment != null)
                {
                    zenraDorFragment.setInvisible(true);
                }
            }
            else
            {
                BoardSolver zenraDorFragment = (BoardSolver) getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
                if (zenraDorFragment != null)
                {
                    zenraDorFragment.setInvisible(true);
                }
            }
        }
    }

    private void onInvisibleButtonPressed()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "invisible_button_tapped");

        // Toggle first, then apply, because onInvisible reads the field.
        mInvisible = !mInvisible;
        onInvisible();
    }

    /**
     * Toggles the popup menu. A second tap while it is showing closes it, and otherwise a new
     * window is built around the reused mPopupView.
     */
    private void onMenu()
    {
        if ((mPw != null) && mPw.isShowing())
        {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "close_menu_button_tapped");
            closeMenu();
            return;
        }

        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "open_menu_button_tapped");
        // create a new popup window
        mPw = new PopupWindow(getApplicationContext());
        mPw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPw.setTouchable(true);
        mPw.setFocusable(true);
        mPw.setOutsideTouchable(true);

        // process touches outside of the dialog
        mPw.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_OUTSIDE is only delivered to a window that asked for outside touches;
                // consuming it dismisses the menu.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    mPw.dismiss();
                    return true;
                }
                return false;
            }
        });

        // set the mode switcher button text and handler
        Button modeButton = (Button) mPopupView.findViewById(R.id.modeButton);
        // Listeners are set again on every opening. That is harmless because the reused buttons
        // keep only the latest listener.
        modeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onModeChange();
            }
        });

        // import screenshot button
        Button importScreenshotButton = (Button) mPopupView.findViewById(R.id.importScreenshotButton);
        importScreenshotButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Importing a screenshot is only possible in board mode, where the board solver
                // fragment exists.
                closeMenu();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
                if (fragment != null)
                {
                    BoardSolver zenraDorFragment = (BoardSolver) fragment;
                    zenraDorFragment.onImportScreenshot();
                }
            }
        });

        Button bagButton = (Button) mPopupView.findViewById(R.id.bagButton);
        bagButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBag();
            }
        });

        final Button settingsButton = (Button) mPopupView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onSettings();
            }
        });

        final Button aboutButton = (Button) mPopupView.findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onAbout();
            }
        });

        final Button getFullVersionButton = (Button) mPopupView.findViewById(R.id.getFullVersionButton);
        getFullVersionButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onRemoveAds();
            }
        });

        // button sizes (6 items as a max)
        Button view = (Button) mPopupView.findViewById(R.id.getFullVersionButton);
        // Six rows in board mode. Classic mode hides the import and bag buttons, which leaves
        // four.
        int rows = 6;
        if (mCheatMode == BoardStyle.CLASSIC)
        {
            modeButton.setText(getString(R.string.switch_to_board));
            importScreenshotButton.setVisibility(View.GONE);
            bagButton.setVisibility(View.GONE);
            rows = 4;
        }
        else
        {
            modeButton.setText(getString(R.string.switch_to_classic));
            importScreenshotButton.setVisibility(View.VISIBLE);
            bagButton.setVisibility(View.VISIBLE);
        }

        // The popup size is computed from the button dimensions rather than measured from the
        // layout.
        float buttonHeight = getResources().getDimension(R.dimen.button_height);
        float topOfMargin = getResources().getDimension(R.dimen.touch_of_margin);
        // The full-version button is disabled rather than hidden once the purchase is owned.
        if (PurchaseStore.isFullVersion(this))
        {
            view.setEnabled(false);
        }
        // set the width and height of our menu
        mPw.setWidth((int) (5 * buttonHeight));
        // Height is rows times the button height plus (2·rows+1) margins. For example, with 4 rows
        // it is 4 button heights plus 9 margins, and with 6 rows it is 6 button heights plus 13
        // margins.
        mPw.setHeight((int) ((buttonHeight * rows) + (topOfMargin * (rows * 2 + 1))));
        mPw.setOutsideTouchable(false);
        mPw.setContentView(mPopupView);
        // Anchored below the menu button, with no offset.
        mPw.showAsDropDown(mMenuButton, 0, 0);
        // Restores the open icon however the popup closes: outside touch, closeMenu, or one of the
        // action buttons.
        mPw.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mMenuButton.setImageResource(mOpenMenuDrawableId);
            }
        });

        mMenuButton.setImageResource(mCloseMenuDrawableId);
    }

    /**
     * Switches between classic and board mode, persists the choice under "mode_select", swaps the
     * fragment when visible and reapplies the orientation rules.
     */
    private void onModeChange()
    {
        closeMenu();
        // Defaults to CLASSIC, so from any non-classic mode the switch goes to classic; only from
        // CLASSIC does it go to BOARD.
        int newModeValue = BoardStyle.CLASSIC.ordinal();
        if (mCheatMode == BoardStyle.CLASSIC)
        {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "board_mode_button_tapped");
            newModeValue = BoardStyle.BOARD.ordinal();
        }
        else
        {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "classic_mode_button_tapped");
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        // Stored as a string because the options screen reads the same key as a list preference
        // value.
        editor.putString("mode_select", String.valueOf(newModeValue));
        editor.apply();

        // The ordinal round-trips through BoardStyle.values(), so the enum order must match the
        // stored values.
        mCheatMode = BoardStyle.values()[newModeValue];

        // only swap the solver fragment while the activity is visible
        if (mActivityVisible)
        {
            // When the activity is not visible, onResumeFragments later reads the same preference
            // and calls setGameMode itself.
            setGameMode(mCheatMode);
        }

        // Orientation depends on the mode, since board mode is locked to portrait except on XLARGE
        // screens.
        setOrientation();
    }

    /**
     * When notification permission is needed, it either shows the rationale dialog or creates the
     * channel. Otherwise it opens the game app directly.
     */
    private void onQuickSwitch()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "quick_switch_button_tapped");

        if (mPermissionManager.needsNotificationPermission())
        {
            if (!mPermissionManager.isImportAllowed())
            {
                mPermissionManager.showNotificationDialog();
            }
            else
            {
                mPermissionManager.createNotificationChannel();
            }
        }
        else
        {
            GameHelper.openGameApp(this);
        }
    }

    /**
     * Opens the options screen, whose changes reach onSharedPreferenceChanged through the
     * registered listener.
     */
    private void onSettings()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "settings_button_tapped");

        closeMenu();
        // Cleared so that leaving for the settings screen posts no status notification.
        mShowNotification = false;
        Intent intent = new Intent(this, OptionsActivity.class);

        startActivity(intent);
    }

    /**
     * Runs on the UI thread through MessageHandler.
     */
    private void onStartProgressPrivate(String progressMessage)
    {
        // Any earlier progress dialog is dismissed first, so only one exists under
        // PROGRESS_DIALOG_TAG.
        onEndProgressPrivate();

        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this);
        builder.setMessage(progressMessage);
        builder.setCancelable(true);
        // A cancelable, indeterminate dialog.
        builder.setProgressBar(true, true);
        GenericFragmentDialog progressDialog = builder.build();
        // start the progress dialog
        progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
    }

    /**
     * Copies the billing library's ownership of the current product into PurchaseStore, which
     * setAdState and the menu then read through isFullVersion.
     */
    private void queryPurchases()
    {
        boolean isOwned = mBillingInterface.isPurchased(Product.currentProduct(this));
        PurchaseStore.setOwned(Product.currentProduct(this), isOwned);
    }

    /**
     * Detaches the shared banner from whichever parent holds it. onPause calls this so the view
     * can move to another screen.
     */
    private void removeBannerAdFromLayout()
    {
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();
        if (adManager != null)
        {
            View adView = adManager.getBannerAd();
            if ((adView != null) && (adView.getParent() != null))
            {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

    /**
     * When GdprManager is ready, grants default consent outside the GDPR region if nothing is
     * stored yet. It then shows the GDPR dialog when required, or runs the queued consent tasks.
     */
    private void runGdprCompliancy()
    {
        // if GdprManager is not initialized, set up a flag to ask Gdpr when it is initialized
        if (!GdprManager.isInitialized())
        {
            mStartGdprWhenInitialized = true;
        }
        else
        {
            // Outside the GDPR region, and only when nothing is stored yet, both permissions
            // default to granted. Stored choices are never overwritten here.
            if (!GdprManager.isCoveredUnderGdpr() && GdprManager.getSetPermissions().isEmpty())
            {
                GdprManager.setConsentGiven(getString(R.string.permission_app_analytics), true);
                GdprManager.setConsentGiven(getString(R.string.permission_personalized_advertising), true);
            }

            // if the user needs to see the GDPR dialog, run it
            if (GdprManager.needsToSeeGdpr())
            {
                // The tag check stops a second dialog from appearing when this runs again while
                // the first is still open.
                if (getFragmentManager().findFragmentByTag("gdprDialog") == null)
                {
                    GdprDialog dialog = new GdprDialog();
                    dialog.setPrivacyPolicyUrl(PRIVACY_POLICY_URL);
                    dialog.addCard(getResources().getStringArray(R.array.personalized_advertising));
                    dialog.addCard(getResources().getStringArray(R.array.app_analytics));
                    dialog.show(getFragmentManager(), "gdprDialog");
                }
            }
            // otherwise, run the tasks from the queue
            else
            {
                // Runs the Runnables queued in onCreate, so analytics and ads are configured from
                // the current consent.
                GdprManager.runQueuedTasks();
            }
        }
    }

    /**
     * Pushes the next update offer three days into the future.
     */
    private void scheduleNextDictionaryUpdateCheck()
    {
        long currentTime = System.currentTimeMillis();

        // 3 days (milliseconds * seconds * minutes * hours)
        long milliseconds = 1000L * 60 * 60 * 72;

        SharedPreferences.Editor editor = mPreferences.edit();
        // 1000·60·60·72 = 259,200,000 ms, so a check at time T sets the key to T + 259,200,000.
        editor.putLong(DICTIONARY_UPDATE_KEY, (currentTime + milliseconds));
        editor.apply();
    }

    /**
     * Shows the solver for newMode. It does nothing when that mode's fragment is already attached,
     * which keeps its state across repeated onResumeFragments calls.
     */
    private void setGameMode(final BoardStyle newMode)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment wordSolverFragment = getSupportFragmentManager().findFragmentByTag(WORD_SOLVER_FRAGMENT_ID);
        Fragment boardSolverFragment = getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);

        Fragment newFragment;
        String tag;

        if (newMode == BoardStyle.CLASSIC)
        {
            if (wordSolverFragment != null)
            {
                return;
            }
            // The current invisible flag is passed in, so a newly created solver starts in the
            // right look.
            newFragment = WordSolver.newInstance(mInvisible);
            tag = WORD_SOLVER_FRAGMENT_ID;
        }
        else
        {
            if (boardSolverFragment != null)
            {
                return;
            }
            newFragment = BoardSolver.newInstance(mInvisible);
            tag = BOARD_SOLVER_FRAGMENT_ID;
        }

        // replace removes whichever solver is in the container.
        ft.replace(R.id.solverFragment, newFragment, tag);
        // commitNow runs the transaction at once, so the findFragmentByTag calls that follow see
        // the new fragment.
        ft.commitNow();
    }

    /**
     * Picks the requested orientation from the system auto-rotate setting, the mode and the screen
     * size.
     */
    private void setOrientation()
    {
        boolean allowAutoRotation;
        try
        {
            // A value of 0 means the user turned auto-rotate off. A missing setting is treated as
            // rotation allowed.
            int rotationMode = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            allowAutoRotation = rotationMode != 0;
        }
        catch (Settings.SettingNotFoundException e)
        {
            allowAutoRotation = true;
        }

        // On API 26 exactly, the user orientation is always requested, whatever the mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else
        {
            // For example, with auto-rotate on, board mode on a NORMAL screen gets PORTRAIT, while
            // board mode on XLARGE or any classic mode gets USER. With auto-rotate off, every case
            // gets PORTRAIT.
            if (allowAutoRotation && ((mCheatMode != BoardStyle.BOARD) || (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE)))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Detach, then attach, so the shared banner moves into this layout without an "already has a
     * parent" error.
     */
    private void setupBannerAd()
    {
        removeBannerAdFromLayout();
        addBannerAdToLayout();
    }

    /**
     * Queued in onCreate for the analytics permission. It switches Crashlytics and Firebase
     * Analytics collection according to the stored preference, and sets Facebook auto-logging only
     * in the enabled branch.
     */
    private void startAnalytics()
    {
        if (AppPrefs.isAnalyticsEnabled(this))
        {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        else
        {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Sets up Firebase Remote Config with in-app defaults and fetches remote values at most once
     * per hour.
     */
    private void startFirebaseRemoteConfig()
    {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // set the minimum fetch interval
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build();
        // 3600 seconds, so repeated starts within an hour are served from the cache.
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // cache expiration in seconds
        long cacheExpiration = 3600;
        // The listener is bound to this activity, so it is dropped when the activity is destroyed.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                // Only a successful fetch is activated; on failure the defaults or the last
                // activated values stay in effect.
                if (task.isSuccessful())
                {
                    // fetched values must be activated before they are returned
                    remoteConfig.activate();
                }
            }
        });
    }

    /**
     * Deletes mScreenshotToDeleteUri. On API 29 and later a RecoverableSecurityException can be
     * turned into a system approval prompt, but only when showPermissionPopup is true.
     */
    public void deleteScreenshot(boolean showPermissionPopup)
    {
        if (mScreenshotToDeleteUri != null)
        {
            boolean deleteSucceeded = false;
            try
            {
                // Returns whether the media entry was removed. Any thrown exception is handled
                // below.
                deleteSucceeded = MediaUriDeleter.deleteUri(this, mScreenshotToDeleteUri);
            }
            catch (Exception e)
            {
                // From Android 10 on the user has to approve the deletion; the result comes back
                // to onActivityResult with DELETE_SCREENSHOT_PERMISSION_INTENT.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (e instanceof RecoverableSecurityException) && showPermissionPopup)
                {
                    // The exception carries the system action that asks the user to approve the
                    // deletion. Its PendingIntent is started for a result.
                    RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                    RemoteAction remoteAction = recoverableSecurityException.getUserAction();
                    PendingIntent pendingIntent = remoteAction.getActionIntent();
                    IntentSender intentSender = pendingIntent.getIntentSender();
                    try
                    {
                        // The answer arrives in onActivityResult under
                        // DELETE_SCREENSHOT_PERMISSION_INTENT, which retries the deletion with the
                        // popup disabled so it cannot loop.
                        startIntentSenderForResult(intentSender, DELETE_SCREENSHOT_PERMISSION_INTENT, null, 0, 0, 0, null);
                    }
                    catch (IntentSender.SendIntentException sendIntentException)
                    {
                        sendIntentException.printStackTrace();
                    }
                    // Marked as handled so no failure event is logged while the user's approval is
                    // pending.
                    deleteSucceeded = true;
                }
            }

            // log failed deletions
            if (!deleteSucceeded)
            {
                // Failures are only logged; the screenshot stays in place and no message is shown.
                AnalyticsLogger.logAnalyticsEvent(this, "user_action", "import_screenshot", "delete_screenshot_failed");
            }
        }
    }

    public PermissionHelper getPermissionManager()
    {
        return mPermissionManager;
    }

    /**
     * Overrides the theme each time it is requested by applying the style that matches the stored
     * theme preference on top of the base theme.
     */
    @Override
    public Resources.Theme getTheme()
    {
        Resources.Theme theme = super.getTheme();

        // Read from preferences on every call. That is why onResume compares it with mCurrentTheme
        // to spot a change.
        ThemeMode themeMode = AppPreferences.getTheme(getApplicationContext());
        switch (themeMode)
        {
            case CLASSIC:
                theme.applyStyle(R.style.AppTheme_BoardTheme, true);
                break;

            case DARK:
                theme.applyStyle(R.style.AppTheme_DarkTheme, true);
                break;

            case LIGHT:
                theme.applyStyle(R.style.AppTheme_LetterPressTheme, true);
                break;

            // Any other theme value leaves the base theme unchanged.
            default:
                break;
        }
        return theme;
    }

    public boolean isSaveInstanceStateCalled()
    {
        return mIsSaveInstanceStateCalled;
    }

    /**
     * Handles results from the welcome screen, the screenshot parser and the delete-approval
     * prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == WELCOME_ACTIVITY_ID)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "welcome_activity_completed");

                // After the welcome flow the same migration runs that a cold boot runs in
                // onResumeFragments.
                GameHelper.migrateWwfVersion(this);

                // onCreate skips Remote Config while the app is in its reset state, so it is
                // started here once the welcome screen completes.
                startFirebaseRemoteConfig();
            }
        }
        else if (requestCode == IMPORT_SCREENSHOT_ACTIVITY_ID)
        {
            // without returned data there is no board
            if (intent != null)
            {
                // Stays null unless the result is OK and a valid board JSON string is returned,
                // and in that case no board is reopened.
                SavedBoard board = null;

                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle extras = intent.getExtras();
                    if (extras != null)
                    {
                        String boardBundle;
                        boardBundle = extras.getString("BoardBundleString");
                        if (boardBundle != null)
                        {
                            try
                            {
                                // A malformed JSON string is only logged, and the import is then
                                // silently dropped.
                                board = SavedBoard.fromJson(new JSONObject(boardBundle));
                            }
                            catch (JSONException e)
                            {
                                DebugLog.log("JSONException");
                            }
                        }

                        // delete the screenshot after import if requested
                        boolean deleteScreenshot = extras.getBoolean("should_delete_screenshot");
                        // The parser asks for deletion through this flag and passes the URI as a
                        // string, which is kept in the field for a possible retry.
                        if (deleteScreenshot)
                        {
                            String screenshotUri = extras.getString("screenshot_to_delete_uri");
                            mScreenshotToDeleteUri = Uri.parse(screenshotUri);
                            deleteScreenshot(true);
                        }
                    }
                }
                // Reopening through the shared board store hands the imported board to the rest of
                // the app.
                if (board != null)
                {
                    mBoardManager.reopenBoard(board);
                }
            }
        }
        else if (requestCode == DELETE_SCREENSHOT_PERMISSION_INTENT)
        {
            // The retry after user approval must not show the prompt again.
            boolean showPermissionPopup = false;
            deleteScreenshot(showPermissionPopup);
        }
    }

    /**
     * Central handler for GenericFragmentDialog buttons, matched on the dialog's tag or key.
     */
    @Override
    public void onButtonPress(String dialogKey, GenericFragmentDialog.ButtonType type)
    {
        if (dialogKey.equals(DICTIONARY_UPDATE_REQUIRED_TAG))
        {
            // Looked up before any new dialog is shown, so the update prompt itself is dismissed
            // afterwards.
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogKey);
            // log whether the update was accepted or declined
            if (type == GenericFragmentDialog.ButtonType.POSITIVE_BUTTON)
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "dictionary_update_accepted");
                // start dictionary download process
                WordDictionary dictionary = ((ZenraDorFreeApplication) getApplicationContext()).getDictionary();
                int drawableId = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);

                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this);
                builder.setTitle(getString(R.string.downloading_dictionary));
                builder.setTitleImage(drawableId);
                builder.setMessage(String.format(getString(R.string.downloading_progress), 0));
                builder.setProgressBar(true, false);
                builder.setCancelable(true);
                // setRetainInstance keeps the same dialog object across configuration changes, so
                // the download listener's reference stays valid.
                mDictionaryInstallProgressDialog = builder.build();
                mDictionaryInstallProgressDialog.setRetainInstance(true);
                mDictionaryInstallProgressDialog.show(getSupportFragmentManager(), DICTIONARY_UPDATE_TAG);
                // The listener updates and dismisses mDictionaryInstallProgressDialog as the
                // download progresses.
                DictionaryDownloader.getInstance().download(this, dictionary.getDictionaryType(), mDictionaryInstallListener);
            }
            else
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "dictionary_update_declined");
            }

            // Dismissed whichever button was pressed.
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
        else if (dialogKey.equals("storage_permissions_dialog"))
        {
            // These keys come from rationale dialogs shown by PermissionHelper; each positive
            // press goes on to the matching system request.
            mPermissionManager.requestStoragePermission();
        }
        else if (dialogKey.equals("storage_permissions_gallery_dialog"))
        {
            mPermissionManager.requestStoragePermissionAgain();
        }
        else if (dialogKey.equals("notification_permissions_dialog"))
        {
            mPermissionManager.createNotificationChannel();
        }
    }

    /**
     * Called when consent gathering finishes. It reattaches the banner and loads it unless the
     * full version is owned, then clears the consent-in-progress flag.
     */
    public void onCMPFinished()
    {
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();
        if (adManager != null)
        {
            setupBannerAd();
            // do not load the ad if the full version is purchased, we won't be showing it anyway
            if (!PurchaseStore.isFullVersion(this))
            {
                adManager.loadBannerAd();
            }
        }
        // Cleared last, so onResume only resumes attaching the banner after the work above is
        // done.
        isCurrentlyAskingCMP = false;
    }

    /**
     * Sets up the screen and its dependencies in order: the layout, the ad manager's activity,
     * consent tasks, buttons, theme values, the saved state, the game selection, any shared image,
     * then billing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Pressing outside of a dialog won't dismiss it
        setFinishOnTouchOutside(false);

        // Lays the content out edge to edge. onResume then adds the cutout and inset padding
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        // Permission manager - we use this for getting (and requesting) permissions.
        mPermissionManager = new PermissionHelper(this);

        //just remember what our device type is, because we behave differently on phones and tablets
        mSizeBucket = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        // Recorded before the layout is inflated, so onResume can detect a later theme change.
        mCurrentTheme = AppPreferences.getTheme(this);
        setContentView(R.layout.custom_home_activity);

        // update the activity reference in the ad manager
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();
        if (adManager != null)
        {
            // The ad manager keeps an activity reference, which is refreshed on every creation.
            adManager.updateActivity(this);
        }

        // Ad consent starts as not given. It is only set to true when the personalized advertising
        // task queued below runs.
        PrivacyCenterActivity.setAdConsent(false, this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Start Firebase Remote Config unless the app was reset
        if (!AppPreferences.isReset(this))
        {
            startFirebaseRemoteConfig();
        }

        // remember our preferences object, which is used a lot during the startup routine
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is registered here and removed in onDestroy.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        // Instantiate the GdprManager
        new GdprManager(mPreferences, this, this, CURRENT_GDPR_VERSION);
        // mark the privacy policy update as viewed
        if (AppPrefs.isShowEula(this))
        {
            // The policy update counts as seen, and the EULA flag is cleared, so this happens
            // once.
            GdprManager.setPrivacyPolicyUpdateViewed();
            AppPrefs.setShowEula(this, false);
        }
        // This Runnable shall be called upon consent change for app analytics
        GdprManager.addTaskToQueue(getString(R.string.permission_app_analytics), new Runnable()
        {
            // GdprManager keeps these Runnables under their permission names and runs them on
            // runQueuedTasks, for example from applyConsentFormResult.
            @Override
            public void run()
            {
                startAnalytics();
            }
        });
        // this Runnable shall be called upon consent change for personalized advertising
        GdprManager.addTaskToQueue(getString(R.string.permission_personalized_advertising), new Runnable()
        {
            @Override
            public void run()
            {
                initializePersonalizedAds();
            }
        });

        // The shared board store lives in the application. It is released in onDestroy.
        mBoardManager = ((ZenraDorFreeApplication) getApplicationContext()).getBoardManager();

        // get a pointer to the top level layout
        mTopLevelLayout = (ConstraintLayout) findViewById(R.id.topLevelLayout);

        // custom popup menu
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent and then reused by every PopupWindow that onMenu creates.
        mPopupView = layoutInflater.inflate(R.layout.options_dialog, null, false);

        // set up our buttons
        mQuickLaunchButton = (ImageView) findViewById(R.id.quickLaunchButton);
        mQuickLaunchButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onQuickSwitch();
            }
        });

        mInvisibleButton = (ImageView) findViewById(R.id.invisibleButton);
        mInvisibleButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onInvisibleButtonPressed();
            }
        });

        mHelpButton = (ImageView) findViewById(R.id.helpButton);
        mHelpButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onHelp();
            }
        });

        mMenuButton = (ImageView) findViewById(R.id.menuButton);
        mMenuButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onMenu();
            }
        });

        mExitButton = (ImageView) findViewById(R.id.exitButton);
        mExitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onExit();
            }
        });

        // The close button is optional in some layouts, and it is hidden in landscape.
        mXCloseButton = findViewById(R.id.x_button);
        if (mXCloseButton != null)
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mXCloseButton.setVisibility(View.GONE);
            }
            mXCloseButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onRemoveAds();
                }
            });
        }

        // retrieve the actual color associated from our theme attribute for our default classic background
        TypedValue typedValue = new TypedValue();
        // getTheme() here goes through the override above, so the attribute resolves against the
        // user's chosen theme.
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.classicBackground, typedValue, true);

        try
        {
            // Looks up the colour by the resolved resource id; on failure mBackground stays 0.
            mBackground = getResources().getColor(typedValue.resourceId);
        }
        catch (Resources.NotFoundException ignored)
        {
        }

        // Resolved once here; onMenu and closeMenu switch between them.
        mOpenMenuDrawableId = GameHelper.resolveThemeAttribute(this, R.attr.openMenuDrawable);
        mCloseMenuDrawableId = GameHelper.resolveThemeAttribute(this, R.attr.closeMenuDrawable);

        // run initial configuration
        onSharedPreferenceChanged(mPreferences, "");

        // A fresh start, or any start in the reset state, is a cold boot and a first load, so
        // onResumeFragments shows the welcome screen.
        if ((savedInstanceState == null) || AppPreferences.isReset(this))
        {
            mColdBoot = true;
            mFirstLoad = true;
        }
        else
        {
            // Only a recreation restores the invisible flag; a fresh start keeps the default
            // false.
            mInvisible = savedInstanceState.getBoolean(BUNDLE_IS_INVISIBLE);
        }

        // GAMESELECT
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored game is a string ordinal of GameType; parseInt and values()[n] need it to be
        // a valid index.
        String strValue = prefs.getString("game_select", "0");

        int intValue = Integer.parseInt(strValue);
        GameType currentGame = GameType.values()[intValue];

        // A stored choice of either of these two values is rewritten to SCRABBLEGO's ordinal for
        // later reads.
        if ((currentGame == GameType.SCRABBLEFREE) || (currentGame == GameType.SCRABBLEPAID))
        {
            prefs.edit().putString("game_select", String.valueOf(GameType.SCRABBLEGO.ordinal())).apply();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A shared image from another app starts an immediate import.
        if (Intent.ACTION_SEND.equals(action) && (type != null))
        {
            if (type.startsWith("image/"))
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_immediately_on_create");
                mImportImmediately = true;
                // With storage access already granted, the parser starts at once; otherwise the
                // URI waits for the permission result.
                Uri screenshotUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                boolean needsStoragePermission = mPermissionManager.needsStoragePermission();
                if (!needsStoragePermission)
                {
                    Intent intent2Activity = new Intent(getApplicationContext(), ScreenParserActivity.class);
                    intent2Activity.putExtra("parse_immediately_key", screenshotUri);
                    startActivityForResult(intent2Activity, IMPORT_SCREENSHOT_ACTIVITY_ID);
                }
                else
                {
                    mImmediateScreenshotUri = screenshotUri;
                }
                // The intent is replaced, so a later reread of the activity's intent does not
                // trigger the import again.
                setIntent(new Intent());
            }
        }

        // Connection is asynchronous, and the listener below runs when setup finishes.
        mBillingInterface = BillingProvider.create(this);
        InitializationListener initializationListener = new InitializationListener()
        {
            @Override
            public void onSetupFinished(boolean success)
            {
                // Purchases are queried only after a successful setup, but setAdState runs either
                // way, so ads still load when billing fails.
                mBillingIsInitialized = success;
                if (mBillingIsInitialized)
                {
                    queryPurchases();
                }
                // call setAdState in either case
                setAdState();
                // Cleared last, so onStart and onResume can start a new connection when this one
                // failed.
                mBillingIsInitializing = false;
            }
        };

        mBillingInterface.setInitializationListener(initializationListener);
        mBillingIsInitializing = true;
        // The flag is set before connect, so an onStart that follows does not connect a second
        // time.
        mBillingInterface.connect(this);

        WindowInsetsHelper.applyStatusBarAppearance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.word_breaker, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // The handler's owner is cleared so that nothing it still holds points at a destroyed
        // activity.
        super.onDestroy();
        mAsyncHandler.setOwner(null);

        if (mPreferences != null)
        {
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (mBillingInterface != null)
        {
            mBillingInterface.onDestroy();
        }

        // Releases the reference to the shared board store.
        mBoardManager = null;
    }

    @Override
    public void onDialogClosed()
    {
        // Called when the definition dialog closes, which allows the next definition request.
        mShowingDefinition = false;
    }

    /**
     * This makes the progress dialog box disappear. The dismissal is posted to the UI thread.
     */
    public void onEndProgress()
    {
        // send the STOP_PROGRESS_ID message to ourselves, as the caller may run in a different thread
        mAsyncHandler.sendEmptyMessage(STOP_PROGRESS_ID);
    }

    /**
     * Runs on the UI thread through MessageHandler; with no progress dialog present it does
     * nothing.
     */
    public void onEndProgressPrivate()
    {
        DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    public void onHelp()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "on_help_button_tapped");

        Uri uri = Uri.parse("http://www.appmaker.example/index.php?page=support/wb_how_to_use");
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onInitializationComplete()
    {
        // Called once GdprManager has initialized. It starts the consent information request, and
        // the success and failure listeners finish the flow through applyGdprConsent and
        // applyConsentFormResult.
        final ZenraDorFreeApplication application = (ZenraDorFreeApplication) getApplicationContext();
        ConsentInformation adConsentInformation = application.getConsentInformation();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // Set before the request, so an onResume that runs meanwhile does not attach the banner
        // early.
        this.isCurrentlyAskingCMP = true;
        adConsentInformation.requestConsentInfoUpdate(this, params, new ConsentInfoSuccessListener(this, application), new ConsentInfoFailureListener(this, application));
    }

    /**
     * Inside the GDPR region it hands consent to the application's startup form. Otherwise it
     * initializes the ad manager and applies defaults directly.
     */
    static void applyGdprConsent(ZenraDor activity, ZenraDorFreeApplication application)
    {
        if (GdprManager.isCoveredUnderGdpr())
        {
            application.showConsentOnStartup(activity);
            return;
        }
        application.initializeAdManager(activity);
        applyConsentFormResult(activity, application, null);
    }

    /**
     * Copies the consent outcome into GdprManager, runs the queued analytics and ad tasks, and
     * then finishes in onCMPFinished. The formError argument is not read here.
     */
    static void applyConsentFormResult(ZenraDor activity, ZenraDorFreeApplication application, FormError formError)
    {
        // without stored permissions and outside the GDPR region, consent is granted by default
        if (GdprManager.getSetPermissions().isEmpty())
        {
            if (!GdprManager.isCoveredUnderGdpr())
            {
                GdprManager.setConsentGiven(activity.getString(R.string.permission_app_analytics), true);
                GdprManager.setConsentGiven(activity.getString(R.string.permission_personalized_advertising), true);
            }
        }
        else
        {
            // With permissions already stored, they are replaced by what the application reports
            // from the consent form.
            GdprManager.setConsentGiven(activity.getString(R.string.permission_app_analytics), application.hasAnalyticConsent());
            GdprManager.setConsentGiven(activity.getString(R.string.permission_personalized_advertising), application.hasPersonalAdConsent());
        }
        // Runs the queued tasks after the permissions are written, so startAnalytics and
        // initializePersonalizedAds see the new values.
        GdprManager.runQueuedTasks();
        activity.onCMPFinished();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back keeps the app alive behind the status notification when "enable_status" is on (the
        // default). Otherwise it exits.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // keep running in the background while the status notification is enabled
            if (mPreferences.getBoolean("enable_status", true))
            {
                moveTaskToBack(true);
            }
            else
            {
                onExit();
            }
            return true;
        }

        // Every other key returns false without calling super, so keys other than Back are not
        // handled by the base activity here.
        return false;
    }

    /**
     * Opens the more-apps screen with the notification suppressed, closing the popup first if it
     * is open.
     */
    public void onMoreApps()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "more_apps_button_tapped");

        if ((mPw != null) && mPw.isShowing())
        {
            mPw.dismiss();
        }

        mShowNotification = false;
        Intent intent = new Intent(this, MoreAppsActivity.class);

        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A tap on the status notification or a share while the activity is running lands here
        // because of SINGLE_TOP. Shared images follow the same path as in onCreate.
        super.onNewIntent(intent);

        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && (type != null))
        {
            if (type.startsWith("image/"))
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_immediately_on_new_intent");
                mImportImmediately = true;
                Uri screenshotUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                boolean needsStoragePermission = mPermissionManager.needsStoragePermission();
                if (!needsStoragePermission)
                {
                    Intent intent2Activity = new Intent(getApplicationContext(), ScreenParserActivity.class);
                    intent2Activity.putExtra("parse_immediately_key", screenshotUri);
                    startActivityForResult(intent2Activity, IMPORT_SCREENSHOT_ACTIVITY_ID);
                }
                else
                {
                    mImmediateScreenshotUri = screenshotUri;
                }
                // The replacement intent keeps getIntent() from reporting the share again.
                setIntent(new Intent());
            }
        }
    }

    /**
     * Handles the options menu inflated in onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menuSettings:
                onSettings();
                return (true);

            case R.id.menuAbout:
                onAbout();
                return (true);

            case R.id.menuExit:
                onExit();
                return (true);

            default:
                return (super.onOptionsItemSelected(item));
        }
    }

    @Override
    public void onPause()
    {
        // Pauses the handler, hands the banner back, posts the status notification when allowed
        // and passes the pause on to billing.
        super.onPause();

        // we are no longer "visible" - use this flag to disable/enable various services in the application
        mActivityVisible = false;

        // The banner is detached so another screen can attach the shared view.
        removeBannerAdFromLayout();
        // Default true, matching onKeyDown's reading of the same key.
        boolean canEnableStatus = mPreferences.getBoolean("enable_status", true);
        //pause any timers
        mAsyncHandler.pause();

        // show the status notification when the app is left
        if (mShowNotification && canEnableStatus && !AppPreferences.isReset(this) && !mPermissionManager.isAwaitingSettings())
        {
            // Skipped when an in-app navigation cleared mShowNotification, when the app is in its
            // reset state, or while the user is in the system settings for a permission.
            createStatusNotification();
        }

        if (mBillingInterface != null)
        {
            mBillingInterface.onPause();
        }
    }

    /**
     * Dismisses the progress dialog and shows an error message. The work is posted to the UI thread.
     */
    public void onProgressError(String errorMessage)
    {
        // send the PROGRESS_ERROR_ID message to ourselves, as the caller may run in a different thread
        Message message = new Message();
        // Posted with the message in a Bundle, because MessageHandler reads PROGRESS_MESSAGE_KEY
        // from the data.
        message.what = PROGRESS_ERROR_ID;
        Bundle bundle = new Bundle();
        bundle.putString(PROGRESS_MESSAGE_KEY, errorMessage);
        message.setData(bundle);

        mAsyncHandler.sendMessage(message);
    }

    /**
     * Runs on the UI thread: it dismisses any progress dialog, then shows the error under its own
     * tag.
     */
    public void onProgressErrorPrivate(String errorMessage)
    {
        // release the progress dialog box
        DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        DialogFragment dialog = GenericFragmentDialog.showErrorDialog(this, errorMessage);
        dialog.show(getSupportFragmentManager(), "progress_error_dialog");
    }

    /**
     * Opens the purchase screen with the notification suppressed. Both the menu and the close
     * button call it.
     */
    public void onRemoveAds()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "remove_ads_button_tapped");

        if ((mPw != null) && mPw.isShowing())
        {
            mPw.dismiss();
        }

        mShowNotification = false;
        Intent intent = new Intent(this, BillingActivity.class);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Interstitial Ads stuff
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestFullScreenAd()
    {
        // The banner view and the current mode are handed to the ad manager along with the
        // request.
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();
        if (adManager != null)
        {
            adManager.showFullScreenAd(adManager.getBannerAd(), mCheatMode);
        }
    }

    /**
     * Permission results use their own request codes: 102 for storage on import, 103 for storage
     * from the gallery, and 104 for notifications.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            // Storage permission for importing. When granted, a waiting shared image takes
            // priority over opening the board solver's importer.
            case 102:

                // Received permission result for storage permission.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Permission granted
                    mPermissionManager.setRequestPending(false);
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_permission_accepted");
                    BoardSolver zenraDorFragment = (BoardSolver) getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
                    if (mImmediateScreenshotUri != null)
                    {
                        // a shared image waited for the permission: parse it, not a new pick
                        Intent intent2Activity = new Intent(getApplicationContext(), ScreenParserActivity.class);
                        intent2Activity.putExtra("parse_immediately_key", mImmediateScreenshotUri);
                        // Cleared before the parser starts, so the same shared image is parsed
                        // only once.
                        mImmediateScreenshotUri = null;
                        startActivityForResult(intent2Activity, IMPORT_SCREENSHOT_ACTIVITY_ID);
                    }
                    else if (zenraDorFragment != null)
                    {
                        zenraDorFragment.onImportScreenshot();
                    }
                }
                else
                {
                    // Permission request was denied.
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_permission_denied");
                    // On denial the settings dialog is shown, and that request is not repeated
                    // automatically.
                    mPermissionManager.showSettingsDialog();
                }
                break;

            // Storage permission from the gallery path. Denial here also stops the pending
            // immediate import.
            case 103:
                // Received permission result for gallery storage permission.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Permission granted
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_permission_accepted");
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);
                    if (fragment != null)
                    {
                        BoardSolver zenraDorFragment = (BoardSolver) fragment;
                        zenraDorFragment.onImportScreenshot();
                    }
                }
                else
                {
                    // Permission request was denied.
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "import_permission_denied");
                    mPermissionManager.showSettingsDialog();
                    mImportImmediately = false;
                }
                break;

            // Whatever the user answers about notifications, the game app opens next, as
            // onQuickSwitch would have done.
            case 104:

                // Received permission result for Notification permission.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Permission granted
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "notification_permission_accepted");
                }
                else
                {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "notification_permission_denied");
                }
                GameHelper.openGameApp(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        // Reattaches and refreshes the screen: banner, theme, handler, notifications, invisible
        // look, billing state and cutout padding.
        super.onResume();

        mIsSaveInstanceStateCalled = false;
        // While consent is still being gathered, the banner is attached later by onCMPFinished.
        if (!isCurrentlyAskingCMP)
        {
            setupBannerAd();
        }

        ThemeMode theme = AppPreferences.getTheme(this);
        if (mCurrentTheme != theme)
        {
            // A theme change needs recreation, because the theme styles apply when views are
            // inflated.
            recreate();
            WindowInsetsHelper.applyStatusBarAppearance(this);
        }

        AnalyticsLogger.logScreenView(this, this.getClass().toString());

        // take ownership of the handler and deliver any pending messages
        mAsyncHandler.setOwner(this);
        // Queued messages are processed only now that the handler has an owner again.
        mAsyncHandler.resume();

        //make sure that we redisplay our notification icon
        mShowNotification = true;
        NotificationManager nm;
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
        {
            try
            {
                // Removes the status notification posted in onPause, along with any other
                // notification from this app.
                nm.cancelAll();
            }
            catch (Exception e)
            {
                // We are not worried about an Exception here
            }
        }

        // After a reset, onResumeFragments shows the welcome screen again.
        mFirstLoad = AppPreferences.isReset(this);

        // Reapplies the look after a return or a recreation, since the views may have been
        // rebuilt.
        onInvisible();

        // Set while the user is in the system settings for a permission. Returning from there goes
        // straight to the game app.
        if (mPermissionManager.isAwaitingSettings())
        {
            mPermissionManager.setAwaitingSettings(false);
            // returning from the app settings - go back to the game
            GameHelper.openGameApp(this);
        }

        if (mBillingInterface != null)
        {
            mBillingInterface.onResume();
        }

        // If the billing interface is initialized, query purchases; otherwise connect it.
        if ((mBillingInterface != null) && mBillingIsInitialized)
        {
            // Ownership is refreshed on every resume, so a purchase made elsewhere shows up here.
            queryPurchases();
        }
        else if ((mBillingInterface != null) && !mBillingIsInitializing)
        {
            // Reconnects only when no setup is under way, for example after an earlier failed
            // setup.
            mBillingIsInitializing = true;
            mBillingInterface.connect(this);
        }

        // Set the ad state: hides the button bar if the full version has been purchased, otherwise loads the banner ad.
        setAdState();

        // draw into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // SHORT_EDGES lets the window draw into the cutout area on the short edges.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            boolean removedExternalPadding = false;

            // Remove external cutout padding
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(BOARD_SOLVER_FRAGMENT_ID);

            // In landscape with the board solver, inset padding is applied to the root instead of
            // the cutout padding.
            if (fragment != null)
            {
                boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                if (isLandscape)
                {
                    View root = findViewById(R.id.topLevelLayout);

                    WindowInsetsHelper.applyInsetsPadding(root, false, true, true, true);
                    removedExternalPadding = true;
                }
            }

            if (!removedExternalPadding)
            {
                // Every other case pads the top-level layout for the cutout.
                WindowInsetsHelper.applyCutoutPadding(findViewById(R.id.topLevelLayout));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /*
     *
     *       LIFECYCLE METHODS
     */
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onResumeFragments()
    {
        // Runs after the fragments resume. It decides on the welcome screen or the cold-boot
        // checks, resolves the mode, and shows the matching solver.
        super.onResumeFragments();

        // we are now "visible" - use this flag to disable/enable various services in the application
        mActivityVisible = true;

        // display the welcome screen on first load
        if (mFirstLoad)
        {
            // Both flags are cleared, so the welcome screen opens only once. The dictionary check
            // is then skipped for this start, and the welcome result runs the migration instead.
            mFirstLoad = false;
            mColdBoot = false;
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, WELCOME_ACTIVITY_ID);
        }
        else if (mColdBoot)
        {
            // Only on a cold boot that skipped the welcome screen. Later resumes skip the update
            // check.
            dictionaryUpgradeCheck();
            GameHelper.migrateWwfVersion(this);
            mColdBoot = false;
        }

        // we only import immediately once.
        if (mImportImmediately)
        {
            // A pending shared image forces board mode and persists it, since only the board
            // solver imports screenshots.
            mCheatMode = BoardStyle.BOARD;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("mode_select", String.valueOf(mCheatMode.ordinal()));
            editor.apply();

            // The immediate import ends once storage permission is no longer needed. Otherwise the
            // rationale is shown, unless a system request is already pending.
            if (!mPermissionManager.needsStoragePermission())
            {
                mImportImmediately = false;
            }
            else if (!mPermissionManager.isRequestPending())
            {
                mPermissionManager.showRationale("storage_permissions_dialog");
            }
        }
        else
        {
            // Without a pending import, the mode comes from preferences; the stored string must be
            // a valid BoardStyle ordinal.
            String strValue = mPreferences.getString("mode_select", "0");
            int intValue = Integer.parseInt(strValue);
            mCheatMode = BoardStyle.values()[intValue];
        }

        setOrientation();

        // Does nothing when the right solver is already attached.
        setGameMode(mCheatMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Only the invisible flag is saved; the mode is restored from preferences instead.
        savedInstanceState.putBoolean(BUNDLE_IS_INVISIBLE, mInvisible);

        // Reset in onResume. Fragment transactions after this point would lose their state.
        mIsSaveInstanceStateCalled = true;
    }

    /**
     * Applies the selected dictionary type.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Recomputes the dictionary type from "dictionary_v5" on any change, whatever the key.
        // onCreate calls it with an empty key to apply the initial value.
        WordDictionary dictionary = ((ZenraDorFreeApplication) getApplicationContext()).getDictionary();
        String strValue = mPreferences.getString("dictionary_v5", "0");
        int intValue = Integer.parseInt(strValue);
        if (dictionary != null)
        {
            // The stored string must be a valid DictionaryType ordinal; with no dictionary loaded,
            // the change is ignored.
            dictionary.setDictionaryType(WordDictionary.DictionaryType.values()[intValue]);
        }
    }

    /**
     * Opens the board management screen with the notification suppressed.
     */
    public void onShowBoardManagementActivity()
    {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "word_breaker_activity", "board_management_button_tapped");

        mShowNotification = false;
        Intent intent = new Intent(this, BoardManagementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // If the billing interface is initialized, query purchases; otherwise connect it.
        if ((mBillingInterface != null) && mBillingIsInitialized)
        {
            // Same check as onResume: it either refreshes purchases or starts a connection when
            // none is in progress.
            queryPurchases();
        }
        else if ((mBillingInterface != null) && !mBillingIsInitializing)
        {
            mBillingIsInitializing = true;
            mBillingInterface.connect(this);
        }
    }

    public void onStartProgress(String progressMessage)
    {
        // Like onProgressError, it posts the message in a Bundle so the dialog is created on the
        // UI thread through MessageHandler.
        Message message = new Message();
        message.what = START_PROGRESS_ID;
        Bundle bundle = new Bundle();
        bundle.putString(PROGRESS_MESSAGE_KEY, progressMessage);
        message.setData(bundle);
        mAsyncHandler.sendMessage(message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // Each time focus is regained, the current configuration is fed back through
            // onConfigurationChanged.
            onConfigurationChanged(this.getResources().getConfiguration());
        }
    }

    /**
     * This method is used to coordinate the visibility of ad-related views and the ad itself.
     * <p>
     * If the full version is purchased, the button bar will be hidden.
     */
    public void setAdState()
    {
        // Owning the full version hides the button bar. Otherwise the banner is requested once per
        // activity instance.
        AdManager adManager = ((ZenraDorFreeApplication) getApplicationContext()).getAdManager();

        // if the full version has been purchased, hide the button bar
        if (PurchaseStore.isFullVersion(this))
        {
            View buttonBar = findViewById(R.id.ButtonBar);
            if (buttonBar != null)
            {
                // Hidden, not just faded, so the layout reclaims the bar's space.
                buttonBar.setVisibility(View.GONE);
            }
        }
        else if (!mAdsLoaded && (adManager != null))
        {
            // The flag is set before the request, so later onResume calls do not request the
            // banner again.
            mAdsLoaded = true;
            // load the banner ad
            adManager.loadBannerAd();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Definition view
    //
    ///////////////////////////////////////////////////////////////////////////
    public void showDefinition(String word)
    {
        // Posted through the handler so the dialog opens on the UI thread and only while an owner
        // is attached.
        Message message = new Message();
        message.what = DEFINITION_ID;
        Bundle bundle = new Bundle();
        bundle.putString(WORD_KEY, word);
        message.setData(bundle);
        mAsyncHandler.sendMessage(message);
    }

    /**
     * Offers a dictionary download when the current type has an update and the three-day wait has
     * passed.
     */
    private void dictionaryUpgradeCheck()
    {
        WordDictionary dictionary = ((ZenraDorFreeApplication) getApplicationContext()).getDictionary();
        // offer a dictionary update if one is available and the next check is due
        if (dictionary != null)
        {
            WordDictionary.DictionaryType dictionaryType = dictionary.getDictionaryType();
            boolean requiresUpdate = dictionary.hasUpdate(dictionaryType);
            // Both conditions must hold; a declined offer is shown again only after the next
            // scheduled check time.
            if (requiresUpdate && isPastNextDictionaryUpdateCheck())
            {
                int drawableId = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);

                GenericFragmentDialog.Builder builder;
                builder = new GenericFragmentDialog.Builder(this);
                builder.setTitle(getString(R.string.dictionary_update_required_tag));
                builder.setTitleImage(drawableId);
                builder.setMessage(getString(R.string.new_words_message));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.update_now_1));
                builder.setNegativeButton(getString(R.string.no_thanks));
                DialogFragment dialogFragment;
                dialogFragment = builder.build();
                dialogFragment.show(getSupportFragmentManager(), DICTIONARY_UPDATE_REQUIRED_TAG);

                // Scheduled as soon as the offer is shown, whatever the user answers in
                // onButtonPress.
                scheduleNextDictionaryUpdateCheck();
            }
        }
    }

    /**
     * Handler that hands UI work to its owner activity. Pausing and deferral come from
     * PausableHandler, which onPause and onResume control.
     */
    private static class MessageHandler extends PausableHandler
    {
        /**
         * Set in onResume and cleared in onDestroy; processMessage calls methods on it directly.
         */
        private ZenraDor owner;

        @Override
        protected void processMessage(Message msg)
        {
            Bundle b;
            String progressMessage;

            switch (msg.what)
            {
                case START_PROGRESS_ID:
                    b = msg.getData();
                    progressMessage = b.getString(PROGRESS_MESSAGE_KEY);
                    // Each message type maps to one private method on the owner that must run on
                    // the UI thread.
                    owner.onStartProgressPrivate(progressMessage);
                    break;

                case STOP_PROGRESS_ID:
                    owner.onEndProgressPrivate();
                    break;

                case PROGRESS_ERROR_ID:
                    b = msg.getData();
                    progressMessage = b.getString(PROGRESS_MESSAGE_KEY);
                    owner.onProgressErrorPrivate(progressMessage);
                    break;

                case DEFINITION_ID:
                    b = msg.getData();
                    String word = b.getString(WORD_KEY);
                    owner.onDefinitionRequest(word);
                    break;

                default:
                    break;
            }
        }

        @Override
        protected boolean shouldDefer(Message msg)
        {
            // Returns true for every message, so whether a message waits during a pause is left
            // entirely to PausableHandler.
            return true;
        }

        /**
         * A static nested class with an explicit owner keeps the handler from holding an implicit
         * reference to the activity.
         */
        final void setOwner(ZenraDor owner)
        {
            this.owner = owner;
        }
    }
}
