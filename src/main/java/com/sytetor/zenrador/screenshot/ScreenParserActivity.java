/*
 * Lets the user pick a game screenshot and turns it into a board and rack, which are returned to
 * the caller as SavedBoard JSON. The image is either the newest one in the media store or one
 * returned by GalleryActivity. parseScreenshotUri resolves the file name, rejects oversized or
 * unreadable images, crops or scales the bitmap to the screen, posts START_SCREENSHOT_PROGRESS and
 * calls parseInThread. That worker thread builds a solver, parses, judges the result, and may
 * start itself again for a remote OCR attempt or an alternative WwfVariant before posting a status
 * code. The static ScreenshotHandler receives these codes, closes the progress dialog and drives
 * the follow-up dialogs, ending in onDoneParsingScreenshot, which sets the result and finishes.
 * mStatus, mScreenParser and the attempt flags are written by the worker thread and read
 * afterwards by the handler and the dialogs.
 */
package com.sytetor.zenrador.screenshot;

import app.permission.GameHelper;

import app.scoring.WwfVariant;
import app.scoring.LanguageRules;
import app.scoring.LanguageProvider;
import app.scoring.GameType;

import app.platform.PackageInfos;

import app.core.AdNetwork;
import app.core.AnalyticsLogger;
import app.core.AppPreferences;

import app.board2.BoardType;
import app.board2.SavedBoard;
import app.board2.Tile;

import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.SolverFactory;
import app.log.SolveCallback;

import app.ocr.RemoteOcrScanner;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytetor.galleryui.GalleryActivity;
import com.sytetor.galleryui.R;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.common.RemoteConfigManager;
import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;
import com.sytetor.zenrador.ui.GenericFragmentDialog;
import com.sytetor.zenrador.ui.JpegEvolvedWarningDialogFragment;
import com.sytetor.zenrador.ui.JpegWarningDialogFragment;
import com.sytetor.zenrador.ui.PausableHandler;
import com.sytetor.zenrador.ui.UseServerOCRDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ButtonPressListener so that GenericFragmentDialog buttons, matched by fragment tag in
 * onButtonPress, can move the import flow forward.
 */
public class ScreenParserActivity extends FragmentActivity implements GenericFragmentDialog.ButtonPressListener
{
    /**
     * Intent extra key under which onDoneParsingScreenshot returns the SavedBoard JSON string.
     */
    public static final String BOARD_BUNDLE_STRING = "BoardBundleString";

    // Alert dialog display states
    private static final int JPEG_DIALOG_NO_SHOW = 0;
    /**
     * Values returned by shouldShowJpegDialog. FULL shows a warning dialog. SNACKBAR completes the
     * import with JPEG_WARNING_SNACKBAR_KEY set to true. NO_SHOW does neither.
     */
    private static final int JPEG_DIALOG_FULL = 1;
    private static final int JPEG_DIALOG_SNACKBAR = 2;

    private static final String SERVER_OCR_DIALOG_SHOWN = "sever_ocr_dialog_shown";

    /**
     * Fragment tags. onButtonPress, onEndProgress and showSelectedGameNotSupportedDialog find
     * dialogs by these values, so each must stay distinct.
     */
    private static final String ERROR_DIALOG_ID = "error_dialog";
    private static final String PROGRASS_FRAGMENT_ID = "progress_dialog";
    private static final String SERVER_OCR_DIALOG_SHOWN_ID = "sever_ocr_dialog_shown_dialog";
    private static final String LARGE_FONT_SIZE_DIALOG_ID = "large_font_size_dialog";
    private static final String SCREENSHOT_DOCTOR_FRAGMENT_ID = "screenshot_doctor_dialog";
    private static final String SCREENSHOT_ERROR_DIALOG_ID = "screenshot_error_dialog";
    private static final String WWF_VERSION_DIALOG_ID = "wwf_version_dialog";
    public static final String JPEG_WARNING_DIALOG_KEY = "jpeg_warning_dialog";
    public static final String JPEG_WARNING_SNACKBAR_KEY = "jpeg_warning_snackbar";

    /**
     * The bitmap that is actually parsed. parseScreenshotUri recycles the previous one before
     * replacing it with a freshly decoded, possibly cropped or resized copy.
     */
    protected Bitmap mCurrentScreenshot = null;
    /**
     * Full-size decode of the newest media-store image, used only to build the preview thumbnail.
     * It is recycled in onDestroy.
     */
    protected Bitmap mScreenshotBitmap = null;

    /**
     * Solver for the current attempt. Each parseInThread run replaces it, and the handler reads it
     * once the status message arrives.
     */
    protected AbstractSolver mScreenParser;

    private ImageView mRecentScreenshot;
    private ImageView mGalleryButton;

    /**
     * Screen insets captured by the click or focus path that starts a parse. Every retry in
     * parseInThread passes this same value.
     */
    private ScreenInsets mStatusBarMetrics;

    public static final String SCREENSHOT_TO_DELETE_URI_KEY = "screenshot_to_delete_uri";
    public static final String SHOULD_DELETE_SCREENSHOT_KEY = "should_delete_screenshot";
    public static final String WARN_USERS_ABOUT_DELETE_DIALOG_KEY = "warn_users_about_delete_dialog_key";

    private SharedPreferences mPreferences;

    /**
     * Name used by the JPEG check. For content URIs it is the provider's display name; otherwise
     * it is the whole URI string.
     */
    private String mScreenshotFilename;

    /**
     * Static, so a single handler outlives activity instances. onResume points its weak reference
     * at the current activity.
     */
    private static ScreenshotHandler mScreenshotHandler = new ScreenshotHandler();

    protected Uri mScreenshotUri;

    public static final String PARSE_IMMEDIATELY_KEY = "parse_immediately_key";
    /**
     * Set from the launch intent. The parse itself is deferred until the window gains focus.
     */
    private boolean mParseImmediately = false;

    /**
     * Retry state for parseInThread. mAttemptServer marks a remote OCR run;
     * mAttemptAlternativeGame marks a run with mAlternativeGame, which is taken one at a time from
     * mAllAlternativeGames.
     */
    private boolean mAttemptAlternativeGame = false;
    List<WwfVariant> mAllAlternativeGames;
    private boolean mAttemptServer = false;
    private WwfVariant mAlternativeGame;

    /**
     * Variant stored before a remote run. After a successful run it is compared with the stored
     * wwf_version to detect a change.
     */
    private WwfVariant mBeforeServerWWFGame;

    /**
     * Outcome of the latest worker run, holding one of the two SCREENSHOT_PARSING codes.
     * shouldShowJpegDialog reads it on the handler side.
     */
    private int mStatus;

    /**
     * Message codes used as Message.what for ScreenshotHandler. The two outcome codes double as
     * mStatus values.
     */
    private static final int SCREENSHOT_PARSING_SUCCESS = 1;
    private static final int SCREENSHOT_PARSING_FAILURE = 2;

    private static final int START_SCREENSHOT_PROGRESS = 3;
    private static final int NEW_WWF_VERSION_SCREENSHOT_PROGRESS = 4;

    private static final int ASK_TO_USE_SERVER_OCR_PROGRESS = 5;
    /**
     * A normal attempt fails when more than this many tiles stay unrecognised. An
     * alternative-variant attempt fails with more than one.
     */
    private static final int UNKNOWN_TILE_THRESHOLD = 3;

    protected Spinner mCurrentGameSpinner;

    /**
     * Request code that ties the GalleryActivity result back to onActivityResult.
     */
    protected static final int SCREENSHOT_INTENT = 1;

    /**
     * Only these games can be parsed. isSelectedGameSupported checks the spinner's game against
     * this list.
     */
    private static final GameType SUPPORTED_SCREENSHOT_GAMES[] = {
        GameType.WORDSWITHFRIENDS,
        GameType.WORDFEUDFREE,
        GameType.WORDFEUDPAID,
        GameType.SCRABBLEGO,
        GameType.CROSSPLAY
    };

    /**
     * Lists installed WwfVariant packages to retry with after the stored variant fails.
     * wwf_version holds an ordinal, default "2". A non-numeric value throws NumberFormatException
     * and an out-of-range one throws ArrayIndexOutOfBoundsException. Variants the switch does not
     * handle get an empty list.
     */
    private List<WwfVariant> getAlternativeWWFGames() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String wwfVersion = sharedPreferences.getString("wwf_version", "2");
        WwfVariant wwfVariant = WwfVariant.values()[Integer.parseInt(wwfVersion)];
        List<WwfVariant> alternativeWWFGames =  new ArrayList<WwfVariant>();
        switch (wwfVariant) {
            case WWF_CLASSIC:
                if (PackageInfos.isPackageInstalled(getApplication(), GameHelper.getVariantPackageName(WwfVariant.WWF2))) {
                    alternativeWWFGames.add(WwfVariant.WWF2);
                }
                break;
            // For a stored WWF the list can contain WWF itself. parseInThread stops at an entry
            // equal to the current variant, so that case produces no retry.
            case WWF:
            case WWF2:
                if (PackageInfos.isPackageInstalled(getApplication(), GameHelper.getVariantPackageName(WwfVariant.WWF))) {
                    alternativeWWFGames.add(WwfVariant.WWF);
                }
                break;
            // WWF2 is added before WWF, and parseInThread takes entries from index 0, so WWF2 is
            // tried first.
            case WWF_FACEBOOK:
                if (PackageInfos.isPackageInstalled(getApplication(), GameHelper.getVariantPackageName(WwfVariant.WWF2))) {
                    alternativeWWFGames.add(WwfVariant.WWF2);
                }
                if (PackageInfos.isPackageInstalled(getApplication(), GameHelper.getVariantPackageName(WwfVariant.WWF))) {
                    alternativeWWFGames.add(WwfVariant.WWF);
                }
                break;
        }

        return alternativeWWFGames;
    }

    /**
     * Maps the spinner position to a game id through GameHelper, then uses that id as a GameType
     * ordinal.
     */
    private GameType getSelectedGame() {
        int currentGame = GameHelper.getGameIdAt(this, mCurrentGameSpinner.getSelectedItemPosition());
        return GameType.values()[currentGame];
    }

    /**
     * Linear scan of SUPPORTED_SCREENSHOT_GAMES; an identity comparison is enough because these
     * are enum constants.
     */
    private boolean isSelectedGameSupported() {
        GameType selectedGame = getSelectedGame();

        for (GameType game : SUPPORTED_SCREENSHOT_GAMES) {
            if (game == selectedGame) {
                return true;
            }
        }

        return false;
    }


    /**
     * Last step of a successful import. It removes tile files and logs rack, board and marked-tile
     * counts. It then serialises the parsed board and rack, with the selected game and style, into
     * SavedBoard JSON and returns it with RESULT_OK before finishing. displaySnackbar is passed
     * through unchanged as JPEG_WARNING_SNACKBAR_KEY.
     */
    private void onDoneParsingScreenshot(boolean displaySnackbar) {
        Tile[][] board = mScreenParser.getBoard();
        Tile[] rack = mScreenParser.getRack();

        BitmapUtils.deleteTileFiles(this);

        AnalyticsLogger.logAnalyticsEvent(this, "screenshot", "tiles_in_rack", "" + mScreenParser.countFilledRack());
        AnalyticsLogger.logAnalyticsEvent(this, "screenshot", "tiles_in_board", "" + mScreenParser.countFilled());
        AnalyticsLogger.logAnalyticsEvent(this, "screenshot", "number_of_blank_tiles", "" + mScreenParser.countMarked());

        CheckBox deleteCheckBox = findViewById(R.id.delete_screenshot_check);
        boolean shouldDeleteScreenshot = false;

        // Deletion is requested only when the box is ticked and a URI is known. The URI string is
        // put into the result in either case.
        if (deleteCheckBox.isChecked() && mScreenshotUri != null) {
            shouldDeleteScreenshot = true;
        }

        SavedBoard sb = new SavedBoard("", getSelectedGame(), rack, board, mScreenParser.getStyle());
        String boardString = sb.toJson().toString();

        Intent returnIntent = new Intent();

        returnIntent.putExtra(BOARD_BUNDLE_STRING, boardString);
        returnIntent.putExtra(JPEG_WARNING_SNACKBAR_KEY, displaySnackbar);
        returnIntent.putExtra(SHOULD_DELETE_SCREENSHOT_KEY, shouldDeleteScreenshot);
        returnIntent.putExtra(SCREENSHOT_TO_DELETE_URI_KEY, mScreenshotUri.toString());
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Receives worker-thread status codes for the activity and holds it only through a weak
     * reference. processMessage drops any message that arrives after the referenced activity has
     * been collected.
     */
    protected static class ScreenshotHandler extends PausableHandler
    {
        WeakReference activityRef;

        @Override
        protected void processMessage(Message m) {
            int status = m.what;
            // activityRef is a raw WeakReference, hence the cast.
            final ScreenParserActivity activity = (ScreenParserActivity)this.activityRef.get();

            if (activity == null) {
                return;
            }

            // Every message first closes the progress dialog and re-enables the buttons. This
            // includes START_SCREENSHOT_PROGRESS, which then opens a fresh dialog.
            activity.onEndProgress();

            if (status == SCREENSHOT_PARSING_SUCCESS) {
                if (activity.mScreenParser == null) {
                    return;
                }

                // Unrecognised tiles are resolved by the user before finishing. At most
                // UNKNOWN_TILE_THRESHOLD of them can reach this point, because more would have
                // marked the run as failed.
                if (!activity.mScreenParser.getPendingTiles().isEmpty()) {
                    AnalyticsLogger.logAnalyticsEvent(activity, "screenshot", "unknown_tile_count", "" + activity.mScreenParser.getPendingTiles().size());
                    UnknownTileDialogFragment fragment = UnknownTileDialogFragment.newInstance(activity.mScreenParser.getPendingTiles());
                    // onResult writes each answer straight into the parser's own board and rack
                    // arrays, which onDoneParsingScreenshot later reads.
                    fragment.setResolvedTileListener(new SolveCallback() {
                        @Override
                        public void onResult(UnknownTile tile, char c, boolean marked) {
                            Tile[][] board = activity.mScreenParser.getBoard();
                            Tile[] rack = activity.mScreenParser.getRack();

                            // isFirst marks a board square, addressed by column and row; otherwise
                            // the rack slot at column is replaced. The empty answer (a space)
                            // clears the slot, unmarked.
                            if (tile.isFirst) {
                                AnalyticsLogger.logAnalyticsEvent(activity, "screenshot", "unknown_tile_board", "" + c);
                                if (c == ' ') {
                                    board[tile.column][tile.row] = new Tile(' ', false);
                                } else {
                                    board[tile.column][tile.row] = new Tile(c, marked);
                                }
                            } else {
                                AnalyticsLogger.logAnalyticsEvent(activity, "screenshot", "unknown_tile_rack", "" + c);
                                if (c == ' ') {
                                    rack[tile.column] = new Tile(' ', false);
                                } else {
                                    rack[tile.column] = new Tile(c, marked);
                                }
                            }
                        }

                        // When the fragment calls onStart, the JPEG decision is made. FULL shows
                        // the dialog with isImport false here, so closing it does not complete the
                        // import.
                        @Override
                        public void onStart() {
                            int jpegDialogState = activity.shouldShowJpegDialog();
                            switch (jpegDialogState) {
                                case JPEG_DIALOG_NO_SHOW:
                                    activity.onDoneParsingScreenshot(false);
                                    break;

                                case JPEG_DIALOG_FULL:
                                    activity.showJpegWarningDialog(false);
                                    break;

                                case JPEG_DIALOG_SNACKBAR:
                                    activity.onDoneParsingScreenshot(true);
                                    break;
                            }
                        }

                    });

                    fragment.show(activity.getSupportFragmentManager(), "unknown_tile_dialog");
                } else {
                    // With no unknown tiles the import finishes at once, unless FULL calls for the
                    // dialog with isImport true, in which case closing it completes the import.
                    // FULL is returned only while mStatus holds the failure code.
                    int jpegDialogState = activity.shouldShowJpegDialog();
                    if (jpegDialogState == JPEG_DIALOG_NO_SHOW) {
                        activity.onDoneParsingScreenshot(false);
                    } else if (jpegDialogState == JPEG_DIALOG_FULL) {
                        activity.showJpegWarningDialog(true);
                    } else if (jpegDialogState == JPEG_DIALOG_SNACKBAR){
                        activity.onDoneParsingScreenshot(true);
                    }
                }
            } else if (status == SCREENSHOT_PARSING_FAILURE) {
                // On failure the screenshot doctor dialog opens with the URI and the count of
                // unknown tiles, and then at most one warning follows.
                if (activity.mScreenParser == null) {
                    return;
                }

                int pendingTileCount = activity.mScreenParser.getPendingTiles().size();

                ScreenshotDoctorDialogFragment fragment = ScreenshotDoctorDialogFragment.newInstance(activity.mScreenshotUri, pendingTileCount);
                fragment.show(activity.getSupportFragmentManager(), SCREENSHOT_DOCTOR_FRAGMENT_ID);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String wwfVersion = sharedPreferences.getString("wwf_version", "2");
                WwfVariant wwfVariant = WwfVariant.values()[Integer.parseInt(wwfVersion)];

                // For WORDSWITHFRIENDS with WWF_FACEBOOK stored, a font scale above 1.25 shows the
                // font warning instead of any JPEG dialog. For example, 1.3 shows it and 1.25 does
                // not.
                if ((activity.getSelectedGame() == GameType.WORDSWITHFRIENDS) && (wwfVariant == WwfVariant.WWF_FACEBOOK) && activity.getResources().getConfiguration().fontScale > 1.25) {
                    activity.showFontSizeWarningDialog();
                }  else {
                    // Only FULL does anything on failure; SNACKBAR and NO_SHOW show nothing.
                    int jpegDialogType = activity.shouldShowJpegDialog();
                    if (jpegDialogType == JPEG_DIALOG_FULL) {
                        activity.showJpegWarningDialog(false);
                    }
                }
            } else if (status == START_SCREENSHOT_PROGRESS) {
                activity.onStartProgress();
            } else if (status == NEW_WWF_VERSION_SCREENSHOT_PROGRESS) {
                // Reached after the stored variant changed. The user's OK is handled in
                // onButtonPress, which posts SCREENSHOT_PARSING_SUCCESS to continue as an ordinary
                // success.
                String versionName = GameHelper.getWwfVersionName(activity);

                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(activity);
                builder.setTitleRes(R.string.new_version_detected_title);
                builder.setTitleImage(GameHelper.resolveThemeAttribute(activity, R.attr.alertDrawable));
                builder.setMessage(String.format(activity.getString(R.string.new_version_detected_text), versionName));
                builder.setPositiveButton(activity.getString(R.string.okay));

                DialogFragment fragment = builder.build();
                fragment.show(activity.getSupportFragmentManager(), WWF_VERSION_DIALOG_ID);
            }
        }

        /**
         * Answers true for every message type; each one shows or dismisses fragments, so none is
         * singled out.
         */
        @Override
        protected boolean shouldDefer(Message message) {
            return true;
        }

        /**
         * Called from onResume so that messages reach the activity instance currently resumed.
         */
        final void attach(ScreenParserActivity activity)
        {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * Takes mScreenshotFilename, strips everything up to the last File.separator, and tests the
     * suffix case-sensitively without a dot. "dir/Shot.jpg" becomes "Shot.jpg" and counts as JPEG:
     * the result is FULL when the server agreement is disabled and mStatus is the failure code,
     * otherwise SNACKBAR. "Shot.png" or "Shot.JPG" gives NO_SHOW.
     */
    private int shouldShowJpegDialog() {
        String filename = mScreenshotFilename;
        int fileDelim;
        fileDelim = filename.lastIndexOf(File.separator);
        if (fileDelim != -1) {
            filename = filename.substring(fileDelim+1);
        }

        if (filename.endsWith("jpg") || filename.endsWith("jpeg")) {
            boolean serverAgrDisabled = AppPrefs.isServerAgreementDisabled(this);
            if (serverAgrDisabled && mStatus == SCREENSHOT_PARSING_FAILURE) {
                return JPEG_DIALOG_FULL;
            } else {
                return JPEG_DIALOG_SNACKBAR;
            }
        }

        return JPEG_DIALOG_NO_SHOW;
    }

    /**
     * Shows the unsupported-game error only once. An existing fragment tagged ERROR_DIALOG_ID
     * suppresses a duplicate, for example when onStart runs again.
     */
    private void showSelectedGameNotSupportedDialog() {
        Fragment mDialogFragment = getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_ID);

        if (mDialogFragment != null) {
            return;
        }

        GenericFragmentDialog.showErrorDialog(this, getString(R.string.select_supported_screenshot_game))
                .show(getSupportFragmentManager(), ERROR_DIALOG_ID);
    }

    /**
     * Queries external images newest first by DATE_ADDED and appends the first row's _ID to the
     * images content URI. Returns null when there is no cursor or the cursor has no rows. A
     * non-null cursor is closed before returning.
     */
    @SuppressWarnings("deprecation")
    protected Uri getMostRecentImageUri() {
        ContentResolver resolver = getContentResolver();
        String columns[] = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor myCursor = resolver.query(images, columns, null, null, columns[1] + " DESC");
        if (myCursor == null) {
            return null;
        }

        Uri fullImageUri = null;
        if (myCursor.moveToFirst()) {
            String selectedImagePath = myCursor.getString(0);
            fullImageUri = Uri.withAppendedPath(images, selectedImagePath);
        }
        myCursor.close();

        return fullImageUri;
    }

    /**
     * Applies the stored theme's style over the base theme on every call. A value outside the
     * three cases leaves the base theme unchanged.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();

        switch (AppPreferences.getTheme(this)) {
            case CLASSIC:
                theme.applyStyle(R.style.LightThemeSepia, true);
                break;
            case LIGHT:
                theme.applyStyle(R.style.LightTheme, true);
                break;
            case DARK:
                theme.applyStyle(R.style.DarkTheme, true);
                break;
        }

        return theme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case SCREENSHOT_INTENT:
                // Keeps an outside touch from closing the activity while a parse may be starting.
                setFinishOnTouchOutside(false);
                ImageView recentButton = findViewById(R.id.button_most_recent);
                ImageView galleryButton = findViewById(R.id.button_browse);

                if (resultCode == RESULT_OK){
                    Uri imageUri = data.getData();

                    if (imageUri == null || "".equals(imageUri.toString())) {
                        recentButton.setEnabled(true);
                        galleryButton.setEnabled(true);
                    } else {
                        parseScreenshotUri(imageUri);
                    }
                } else {
                    recentButton.setEnabled(true);
                    galleryButton.setEnabled(true);
                }
                break;
        }

    }

    @Override
    public void onButtonPress(String tag, GenericFragmentDialog.ButtonType buttonType) {
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (tag.equals(WWF_VERSION_DIALOG_ID)) {
            mScreenshotHandler.sendEmptyMessage(SCREENSHOT_PARSING_SUCCESS);
            dialogFragment.dismiss();
        } else if (tag.equals(SCREENSHOT_ERROR_DIALOG_ID)) {
            mRecentScreenshot.setEnabled(true);
            mGalleryButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen_parser_v2);

        setFinishOnTouchOutside(true);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mCurrentGameSpinner = findViewById(R.id.wf_game_select);
        // game_select holds a game id, default "0", which findGameIndex converts to a spinner
        // position.
        String currentGameString = mPreferences.getString("game_select", "0");
        int currentGameIndex = Integer.parseInt(currentGameString);

        mCurrentGameSpinner.setSelection(GameHelper.findGameIndex(this, currentGameIndex));

        ImageView helpButton = findViewById(R.id.button_help);
        mRecentScreenshot = findViewById(R.id.button_most_recent);
        mGalleryButton = findViewById(R.id.button_browse);

        CheckBox deleteScreenshotCheckbox = findViewById(R.id.delete_screenshot_check);
        boolean autoDeleteScreenshot = mPreferences.getBoolean("pref_delete_screenshot", false);
        deleteScreenshotCheckbox.setChecked(autoDeleteScreenshot);

        // Every toggle persists pref_delete_screenshot. On Build.VERSION_CODES.Q and later,
        // turning it on also shows a warning dialog.
        deleteScreenshotCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "delete_screenshot_on");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(ScreenParserActivity.this);
                        builder.setMessageRes(R.string.delete_screenshots_warning);
                        builder.setCancelable(true);
                        builder.setNeutralButton(getString(R.string.ok));

                        DialogFragment fragment = builder.build();
                        fragment.show(getSupportFragmentManager(), WARN_USERS_ABOUT_DELETE_DIALOG_KEY);
                    }
                } else {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "delete_screenshot_off");
                }

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("pref_delete_screenshot", isChecked);
                editor.apply();
            }
        });

        // Opens the support page with ACTION_VIEW in whatever app handles it.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "help_button_tapped");
                Uri helpUri = Uri.parse("http://www.vendor.example/index.php?page=support/wb_how_to_use#screenshot");
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, helpUri);
                startActivity(helpIntent);
            }
        });

        // Captured once here. Both click handlers use this value, so an image added later is not
        // seen until the activity is recreated.
        final Uri recentUri = getMostRecentImageUri();

        // A failure while decoding or scaling the preview costs only the thumbnail: the user gets
        // a toast and the placeholder icon.
        try {
            if (recentUri != null) {
                if (mScreenshotBitmap != null) {
                    mScreenshotBitmap.recycle();
                    mScreenshotBitmap = null;
                }
                mScreenshotBitmap = BitmapUtils.decodeUnscaled(this, recentUri);
                // 1440 is passed as the fit limit for the preview. The full-size decode stays in
                // mScreenshotBitmap.
                Bitmap scaled = BitmapUtils.scaleToFit(mScreenshotBitmap, 1440);

                mRecentScreenshot.setImageBitmap(scaled);

                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "screen_parser_activity", "recent_screenshot_import_success");

            } else {
                mRecentScreenshot.setImageResource(R.drawable.ic_recent_image);
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "screen_parser_activity", "recent_screenshot_import_no_recent");
            }
        } catch (Exception e) {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "screen_parser_activity", "recent_screenshot_import_failed");
            Toast toast = Toast.makeText(getApplicationContext(), R.string.recent_screenshot_import_failed, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 100);
            toast.show();
            mRecentScreenshot.setImageResource(R.drawable.ic_recent_image);
        }

        // Both sources are disabled before parsing. They come back through onEndProgress, through
        // the screenshot error dialog's button, or through the access-failure path in
        // parseScreenshotUri.
        mRecentScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "recent_screenshot_tapped");
                setFinishOnTouchOutside(false);

                if (!isSelectedGameSupported()) {
                    showSelectedGameNotSupportedDialog();
                    return;
                }

                mRecentScreenshot.setEnabled(false);
                mGalleryButton.setEnabled(false);

                mStatusBarMetrics = ScreenInsets.fromActivity(ScreenParserActivity.this);

                // With no recent image, an error dialog opens and outside touches are allowed
                // again. The buttons stay disabled until that dialog's button is pressed.
                if (recentUri == null) {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "no_recent_screenshot_found");

                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(ScreenParserActivity.this);
                    builder.setTitleRes(R.string.cant_find_screenshot);
                    builder.setMessageRes(R.string.screenshot_not_found_instructions);
                    builder.setTitleImage(GameHelper.resolveThemeAttribute(ScreenParserActivity.this, R.attr.alertDrawable));
                    builder.setPositiveButton(getString(R.string.okay));

                    DialogFragment fragment = builder.build();
                    fragment.show(getSupportFragmentManager(), SCREENSHOT_ERROR_DIALOG_ID);

                    setFinishOnTouchOutside(true);
                    return;
                }

                parseScreenshotUri(recentUri);
            }
        });

        // The picker opens only when a recent image was found at creation; otherwise the same
        // not-found dialog is shown.
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectedGameSupported()) {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "selected_game_not_supported_for_import");
                    showSelectedGameNotSupportedDialog();
                    return;
                }

                AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "gallery_button_tapped");

                mRecentScreenshot.setEnabled(false);
                mGalleryButton.setEnabled(false);

                mStatusBarMetrics = ScreenInsets.fromActivity(ScreenParserActivity.this);

                if (recentUri == null) {
                    GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(ScreenParserActivity.this);
                    builder.setTitleRes(R.string.cant_find_screenshot);
                    builder.setMessageRes(R.string.screenshot_not_found_instructions);
                    builder.setTitleImage(GameHelper.resolveThemeAttribute(ScreenParserActivity.this, R.attr.alertDrawable));
                    builder.setPositiveButton(getString(R.string.okay));

                    DialogFragment fragment = builder.build();
                    fragment.show(getSupportFragmentManager(), SCREENSHOT_ERROR_DIALOG_ID);

                    setFinishOnTouchOutside(true);
                    return;
                }

                Intent launchGalleryIntent = new Intent(ScreenParserActivity.this, GalleryActivity.class);
                startActivityForResult(launchGalleryIntent, SCREENSHOT_INTENT);
            }
        });

        // PARSE_IMMEDIATELY_KEY carries a Uri parcel. A null value leaves mParseImmediately false.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(PARSE_IMMEDIATELY_KEY)) {
                mScreenshotUri = intent.getParcelableExtra(PARSE_IMMEDIATELY_KEY);
                mParseImmediately = mScreenshotUri != null;
            }
        }

        // At a font scale of 2 or more, the title and description fall back to the normal font
        // dimension, given in pixels.
        if (getResources().getConfiguration().fontScale >= 2) {
            TextView wfText = findViewById(R.id.title_text);
            TextView screenshotText = findViewById(R.id.description_text);


            wfText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_font_size));
            screenshotText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_font_size));
        }
    }

    @Override
    public void onDestroy() {
        // Recycles only the preview decode; mCurrentScreenshot is not touched here.
        if (mScreenshotBitmap != null) {
            mScreenshotBitmap.recycle();
            mScreenshotBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * Dismisses the progress dialog, if one is showing, and re-enables the source buttons. With no
     * progress dialog it does nothing, so the buttons keep their current state.
     */
    public void onEndProgress() {
        Fragment progressDialog = getSupportFragmentManager().findFragmentByTag(PROGRASS_FRAGMENT_ID);
        if (progressDialog != null) {
            mRecentScreenshot.setEnabled(true);
            mGalleryButton.setEnabled(true);
            GenericFragmentDialog dialogFragment = (GenericFragmentDialog)progressDialog;
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mScreenshotHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setFinishOnTouchOutside(true);

        AnalyticsLogger.logScreenView(this, getClass().toString());
        mScreenshotHandler.attach(this);
        mScreenshotHandler.resume();

    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isSelectedGameSupported()) {
            showSelectedGameNotSupportedDialog();
        }
    }

    /**
     * Replaces any progress dialog with a non-cancelable one. executePendingTransactions commits
     * the show at once, so a later onEndProgress can find the dialog by tag and dismiss it.
     */
    public void onStartProgress() {
        onEndProgress();

        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this);
        builder.setMessage(getString(R.string.screenshot_import_in_progress));
        builder.setCancelable(false);
        builder.setProgressBar(true, true);

        DialogFragment progressDialog = builder.build();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), PROGRASS_FRAGMENT_ID);

        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String wwfVersion = sharedPreferences.getString("wwf_version", "2");
        int versionIndex = Integer.parseInt(wwfVersion);

        if (hasFocus && getSelectedGame() == GameType.WORDSWITHFRIENDS &&
                versionIndex == WwfVariant.WWF_FACEBOOK.ordinal() &&
                !sharedPreferences.getBoolean("use_server_OCR", true)) {
            UseServerOCRDialog fragment = UseServerOCRDialog.newInstance(true);
            fragment.setOnServerOCRDialogClosed(new UseServerOCRDialog.ServerOCRDialogListener() {
                @Override
                public void onClosed(boolean serverOCREnabled) {
                    if (!serverOCREnabled) {
                        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "force_server_ocr_declined");
                        finish();
                    } else {
                        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "app_flow", "screen_parser_activity", "force_server_ocr_accepted");
                        if (mParseImmediately) {
                            mParseImmediately = false;

                            if (isSelectedGameSupported()) {
                                // Insets are captured here because parseScreenshotUri passes
                                // mStatusBarMetrics to the worker.
                                mStatusBarMetrics = ScreenInsets.fromActivity(ScreenParserActivity.this);

                                parseScreenshotUri(mScreenshotUri);
                            } else {
                                showSelectedGameNotSupportedDialog();
                            }
                        }
                    }
                }
            });
            fragment.show(getSupportFragmentManager(), SERVER_OCR_DIALOG_SHOWN_ID);
        } else if (hasFocus && mParseImmediately) {
            // Cleared before parsing so that later focus changes do not parse again.
            mParseImmediately = false;
            if (isSelectedGameSupported()) {
                mStatusBarMetrics = ScreenInsets.fromActivity(this);
                mRecentScreenshot.setEnabled(false);
                mGalleryButton.setEnabled(false);
                parseScreenshotUri(mScreenshotUri);
            } else {
                showSelectedGameNotSupportedDialog();
            }
        }
    }

    /**
     * Runs one parse attempt on a new thread, then either posts a final status or starts the next
     * attempt the same way. With WWF_FACEBOOK stored for WORDSWITHFRIENDS, RemoteOcrScanner runs
     * first. Otherwise a local solver runs first, and a failure retries remotely while
     * use_server_OCR is true, its default. Only with that setting off are alternative variants
     * tried, one by one.
     */
    public void parseInThread(final ScreenInsets metrics) {
        Thread t = new Thread() {
            @Override
            public void run() {
                mStatus = SCREENSHOT_PARSING_SUCCESS;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenParserActivity.this);
                String wwfVersion = sharedPreferences.getString("wwf_version", "2");
                WwfVariant wwfVariant = WwfVariant.values()[Integer.parseInt(wwfVersion)];
                String currentGame;

                // currentGame only labels analytics events, for example "WWF_" followed by the
                // variant name, or the GameType name.
                if (getSelectedGame() == GameType.WORDSWITHFRIENDS) {
                    currentGame = "WWF_" + wwfVariant;
                } else {
                    currentGame = getSelectedGame() + "";
                }

                if (getSelectedGame() == GameType.WORDSWITHFRIENDS &&
                        wwfVariant == WwfVariant.WWF_FACEBOOK) {
                    mAttemptServer = true;
                }

                AdNetwork adNetwork = ((ZenraDorApplication) getApplicationContext()).getAppStoreVersion();

                // Remote OCR takes precedence over an alternative variant, and the stored variant
                // is the fallback.
                if (mAttemptServer) {
                    mBeforeServerWWFGame = wwfVariant;
                    LanguageRules rules = LanguageProvider.createRules(ScreenParserActivity.this);
                    mScreenParser = new RemoteOcrScanner(ScreenParserActivity.this, rules, getSelectedGame(), mBeforeServerWWFGame);
                } else if (mAttemptAlternativeGame) {
                    mScreenParser = SolverFactory.createSolver(ScreenParserActivity.this, getSelectedGame(), mAlternativeGame, adNetwork);
                } else {
                    mScreenParser = SolverFactory.createSolver(ScreenParserActivity.this, getSelectedGame(), wwfVariant, adNetwork);
                }

                // A missing bitmap fails without calling the parser, but still goes through the
                // retry logic below.
                if (mCurrentScreenshot == null) {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "screenshot", "parsing_" + currentGame, "screenshot_path_is_null");
                    mStatus = SCREENSHOT_PARSING_FAILURE;
                }

                try {
                    if (mStatus == SCREENSHOT_PARSING_SUCCESS) {
                        long startTime = System.currentTimeMillis();
                        mScreenParser.parseImage(mCurrentScreenshot, metrics);
                        if (mAttemptServer) {
                            AnalyticsLogger.logEventWithValue(getApplicationContext(), "screenshot", "parsing_" + currentGame, "remote_time", System.currentTimeMillis() - startTime);
                        } else {
                            AnalyticsLogger.logEventWithValue(getApplicationContext(), "screenshot", "parsing_" + currentGame, "local_time", System.currentTimeMillis() - startTime);
                        }

                        // The board is accepted only when its width, the length of board[0],
                        // equals the size of some BoardType.
                        int boardWidth = mScreenParser.getBoard()[0].length;
                        boolean boardIsValid = false;

                        for (BoardType boardType : BoardType.values()) {
                            if (boardWidth == boardType.getBoardSize()) {
                                boardIsValid = true;
                                break;
                            }
                        }

                        // For example, 2 unknown tiles pass a normal attempt but fail an
                        // alternative-variant attempt, and 4 unknown tiles fail any attempt.
                        if (mScreenParser.getPendingTiles().size() > UNKNOWN_TILE_THRESHOLD || (mAttemptAlternativeGame && mScreenParser.getPendingTiles().size() > 1) || !boardIsValid) {
                            mStatus = SCREENSHOT_PARSING_FAILURE;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the parse or the checks counts as a failed attempt.
                    mStatus = SCREENSHOT_PARSING_FAILURE;
                }

                if (mStatus == SCREENSHOT_PARSING_SUCCESS) {
                    // The alternative variant worked, so it becomes the stored wwf_version and the
                    // handler shows the variant-change dialog. The success message comes later
                    // from onButtonPress, so this run posts no status and logs no import result.
                    if (mAttemptAlternativeGame) {
                        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "screenshot", "parsing_" + currentGame, "success_alternate_game");
                        BitmapUtils.deleteTrainingFiles(ScreenParserActivity.this);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("wwf_version", String.valueOf(mAlternativeGame.ordinal()));
                        editor.apply();

                        mScreenshotHandler.sendEmptyMessage(NEW_WWF_VERSION_SCREENSHOT_PROGRESS);

                        mAttemptAlternativeGame = false;
                        mAttemptServer = false;
                        return;
                    } else if (mAttemptServer) {
                        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "screenshot", "parsing_" + currentGame, "success_remote");

                        // wwf_version is read again after the remote parse. If it no longer
                        // matches mBeforeServerWWFGame, the same variant-change path is taken.
                        int wwfVersionInt = Integer.parseInt(sharedPreferences.getString("wwf_version", "2"));
                        WwfVariant newVariant = WwfVariant.values()[wwfVersionInt];

                        if (newVariant != mBeforeServerWWFGame) {
                            mScreenshotHandler.sendEmptyMessage(NEW_WWF_VERSION_SCREENSHOT_PROGRESS);
                            mAttemptAlternativeGame = false;
                            mAttemptServer = false;
                            return;
                        }
                    } else {
                        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "screenshot", "parsing_" + currentGame, "success_local");
                    }
                } else {
                    // A first failure with use_server_OCR on retries remotely on a new thread.
                    if (!mAttemptServer && sharedPreferences.getBoolean("use_server_OCR", true)) {
                        mAttemptServer = true;

                        parseInThread(mStatusBarMetrics);
                        return;
                    } else if (mAttemptServer) {
                        // A failed remote attempt is final. The status is posted directly,
                        // skipping the import_failed event below.
                        mScreenshotHandler.sendEmptyMessage(mStatus);

                        mAttemptServer = false;
                        return;
                    } else if (!mAttemptAlternativeGame) {
                        // Computed once per chain of attempts; only WORDSWITHFRIENDS has
                        // alternatives.
                        mAllAlternativeGames = getSelectedGame() == GameType.WORDSWITHFRIENDS ? getAlternativeWWFGames() : new ArrayList<WwfVariant>();
                        mAttemptAlternativeGame = true;
                    }

                    // Takes the next candidate from the front. A candidate equal to the stored
                    // variant ends the chain rather than being skipped in favour of the next one.
                    if (mAttemptAlternativeGame && (mAllAlternativeGames.size() > 0)) {
                        WwfVariant alternativeGameVariant = mAllAlternativeGames.get(0);
                        mAllAlternativeGames.remove(0);

                        if (wwfVariant != alternativeGameVariant) {
                            mAlternativeGame = alternativeGameVariant;
                            mAttemptAlternativeGame = true;

                            parseInThread(mStatusBarMetrics);
                            return;
                        }
                    }

                    // No usable candidate is left, so both flags are cleared for the next import
                    // before failure is reported.
                    mAttemptAlternativeGame = false;
                    mAttemptServer = false;
                }

                if (mStatus == SCREENSHOT_PARSING_SUCCESS) {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this,
                            "screenshot_import_success_" + currentGame,
                            "", "");
                } else {
                    AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this,
                            "screenshot_import_failed_" + currentGame,
                            "", "");
                }

                // Posted once the retries resolve. The handler then reads the mScreenParser and
                // mStatus values this thread set.
                mScreenshotHandler.sendEmptyMessage(mStatus);
            }
        };

        t.start();
    }

    /**
     * Prepares the chosen image and starts the parse. Every early return here happens before the
     * progress dialog is requested.
     */
    protected void parseScreenshotUri(Uri imageUri) {
        if (mCurrentScreenshot != null) {
            mCurrentScreenshot.recycle();
            mCurrentScreenshot = null;
        }

        mScreenshotUri = imageUri;
        mScreenshotFilename = mScreenshotUri.toString(); // Get default screenshot name is case we can't access content:// uri for provider

        // For content URIs the provider's DISPLAY_NAME replaces the URI string. A query exception
        // aborts with a toast and re-enabled buttons.
        if (mScreenshotUri.toString().startsWith("content:/")) {
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(mScreenshotUri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    mScreenshotFilename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.screenshot_access_restricted, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                mRecentScreenshot.setEnabled(true);
                mGalleryButton.setEnabled(true);

                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Images reported larger than the screen are refused. The dialog uses
        // SCREENSHOT_ERROR_DIALOG_ID so that its button re-enables the sources.
        if (BitmapUtils.isLargerThanScreen(this, mScreenshotUri)) {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "import_screenshot", "dimensions_dont_match");
            GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this);
            builder.setTitleRes(R.string.cant_find_screenshot);
            builder.setMessageRes(R.string.unsupported_screenshot_dimensions);
            builder.setTitleImage(GameHelper.resolveThemeAttribute(this, R.attr.errorDrawable));
            builder.setPositiveButton(getString(R.string.okay));

            DialogFragment fragment = builder.build();
            fragment.show(getSupportFragmentManager(), SCREENSHOT_ERROR_DIALOG_ID);
            return;
        }

        mCurrentScreenshot = BitmapUtils.decodeUnscaled(this, mScreenshotUri);
        // A null decode means the image can no longer be read.
        if (mCurrentScreenshot == null) {
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "import_screenshot", "screenshot_no_longer_exists");
            GenericFragmentDialog.showErrorDialog(this, getString(R.string.screenshot_no_longer_exists))
                    .show(getSupportFragmentManager(), SCREENSHOT_ERROR_DIALOG_ID);
            return;
        }

        boolean imageIsLandscape = BitmapUtils.isLandscape(mCurrentScreenshot);

        Point displayReal = BitmapUtils.getDisplaySize(this);
        int displayRealWidth = displayReal.x;
        int displayRealHeight = displayReal.y;

        // screenshotWidth is the short side of the real display size for a portrait image and its
        // long side for a landscape one. displayWidth below makes the same choice over
        // getScreenSize.
        int screenshotWidth = (imageIsLandscape ? Math.max(displayRealWidth, displayRealHeight) : Math.min(displayRealWidth, displayRealHeight));

        Point displaySize = BitmapUtils.getScreenSize(this);
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;

        if (imageIsLandscape) {
            displayWidth = Math.max(displayWidth, displayHeight);
        } else {
            displayWidth = Math.min(displayWidth, displayHeight);
        }

        // Then check image width
        if (!imageIsLandscape && screenshotWidth < displayWidth) {
            // Portrait case where the real display width is below the screen width: keep the
            // leftmost screenshotWidth columns at full height. For example, a real size of
            // 1080x2340 and a screen of 1200x2000 give 1080 against 1200, so the bitmap is cut to
            // 1080 wide.
            Bitmap tmp = mCurrentScreenshot;
            mCurrentScreenshot = Bitmap.createBitmap(tmp, 0, 0, screenshotWidth, tmp.getHeight());
            tmp.recycle();
        } else if ((displaySize.x < mCurrentScreenshot.getWidth()) && (displaySize.y < mCurrentScreenshot.getHeight())) {
            // A bitmap larger than getScreenSize in both dimensions is resized to exactly that
            // size, without keeping its aspect ratio. For example, 1440x3120 with a screen of
            // 1080x2340 becomes 1080x2340.
            Bitmap tmp = mCurrentScreenshot;
            mCurrentScreenshot = Bitmap.createScaledBitmap(mCurrentScreenshot, displaySize.x, displaySize.y, false);
            tmp.recycle();
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        // Stores the selected game by its GameType ordinal.
        editor.putString("game_select", String.valueOf(getSelectedGame().ordinal()));
        editor.apply();

        // START is queued before the thread starts, so the handler opens the progress dialog
        // before any result message arrives.
        mScreenshotHandler.sendEmptyMessage(START_SCREENSHOT_PROGRESS);
        parseInThread(mStatusBarMetrics);
    }

    /**
     * Shown from the failure branch of the handler in place of a JPEG warning.
     */
    public void showFontSizeWarningDialog() {
        GenericFragmentDialog.showErrorDialog(this, getString(R.string.font_size_too_large_message))
                .show(getSupportFragmentManager(), LARGE_FONT_SIZE_DIALOG_ID);
    }

    /**
     * Shows the enhanced JPEG dialog for WORDSWITHFRIENDS with WWF2 stored when the
     * use_enhanced_jpeg_dialog remote flag is on, and the standard dialog otherwise. With isImport
     * true, closing either dialog completes the import without the snackbar flag. With false,
     * closing does nothing further.
     */
    public void showJpegWarningDialog(final boolean isImport) {
        AnalyticsLogger.logAnalyticsEvent(ScreenParserActivity.this, "jpeg_dialog_shown", "", "");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String wwfVersion = sharedPreferences.getString("wwf_version", "2");
        WwfVariant wwfVariant = WwfVariant.values()[Integer.parseInt(wwfVersion)];

        if (getSelectedGame() == GameType.WORDSWITHFRIENDS && wwfVariant == WwfVariant.WWF2 && RemoteConfigManager.getBooleanConfig("use_enhanced_jpeg_dialog")) {
            JpegEvolvedWarningDialogFragment dialogFragment = JpegEvolvedWarningDialogFragment.newInstance();
            dialogFragment.setJpegWarningDialogFragmentListener(new JpegEvolvedWarningDialogFragment.JpegEvolvedWarningDialogListener() {
                @Override
                public void onDialogClosed() {
                    if (isImport) {
                        onDoneParsingScreenshot(false);
                    }
                }
            });

            dialogFragment.show(getSupportFragmentManager(), JPEG_WARNING_DIALOG_KEY);
        } else {
            JpegWarningDialogFragment dialogFragment = JpegWarningDialogFragment.newInstance();
            dialogFragment.setJpegWarningDialogFragmentListener(new JpegWarningDialogFragment.JpegWarningDialogListener() {
                @Override
                public void onDialogClosed() {
                    if (isImport) {
                        onDoneParsingScreenshot(false);
                    }
                }
            });

            dialogFragment.show(getSupportFragmentManager(), JPEG_WARNING_DIALOG_KEY);
        }
    }
}
