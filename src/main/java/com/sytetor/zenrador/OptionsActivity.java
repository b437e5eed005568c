/*
 * Runs the app's settings screen on a unified preference activity and reacts to each
 * shared-preference change: game type, dictionary, theme, the legacy algorithm toggle and
 * screenshot deletion. onCreate loads the preferences, builds the progress dialog and restores the
 * in-use and selected dictionaries. The preference fields are filled by setupPreferences on one
 * pane, or by GeneralPreferenceFragment through the setters on two panes. Between onResume and
 * onPause, changes arrive at onSharedPreferenceChanged. A dictionary that is not installed is
 * fetched through DictionaryDownloader, whose callbacks on downloadListener make it current only
 * on completion. onPause writes the current dictionary back, so a selection that never finished
 * downloading is undone, and a running download is handed to the next instance across
 * configuration changes.
 */
package com.sytetor.zenrador;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.core.WindowInsetsHelper;
import app.log.BitmapUtils;
import app.permission.GameHelper;
import app.scoring.GameType;
import app.scoring.LanguageRules;
import app.scoring.WwfVariant;
import dictionary.DictionaryDownloader;
import dictionary.SearchListener;
import dictionary.WordDictionary;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.ui.MessageDialog;

import net.saik0.android.unifiedpreference.UnifiedPreferenceActivity;
import net.saik0.android.unifiedpreference.UnifiedPreferenceFragment;

/**
 * Listens to the default shared preferences only between onResume and onPause, so changes made by
 * its own setValue and apply calls come back to it while it is in the foreground.
 */
public class OptionsActivity extends UnifiedPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * After receiving notification that the value of a preference has changed,
     * sets the new value as the pending active dictionary
     * @param sharedPreferences :data model
     * @param key :specifies which setting was changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //get game type
        int gameTypeIndex = Integer.parseInt(prefs.getString("game_select", "0"));
        // "game_select" holds the enum ordinal as a string, so "0" maps to GameType.values()[0].
        // It is read for every key, because the board-type and dictionary steps below depend on
        // the game type whatever changed.
        GameType gameType = GameType.values()[gameTypeIndex];
        if (key.equals("game_select")) {
            applyGameSelection(gameType);
        }
        else if (key.equals("wwf_legacy_algorithm"))
        {
            // The value is read after the change, so true means the checkbox has just been turned
            // on.
            if (prefs.getBoolean("wwf_legacy_algorithm", false)) {
                //preference has been turned on
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "wwf_legacy_turned_on");
                // The dialog only informs; its single button dismisses it without changing any
                // setting.
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.setMessage(getString(R.string.legacy_algorithm_message));
                builder.setIconResource(GameHelper.resolveThemeAttribute(this, R.attr.alertDrawable));
                builder.setHeaderText(getResources().getString(R.string.legacy_algorithm));
                builder.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                Dialog alert = builder.getDialog();
                alert.show();
            }
            else
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "wwf_legacy_turned_off");
            }
        }
        else if (key.equals("theme_select"))
        {
            // themeName serves only as the analytics label, and any theme other than LIGHT or DARK
            // is reported as "Classic".
            String themeName = "Classic";
            switch (AppPreferences.getTheme(this)) {
                case LIGHT:
                    themeName = "Light";
                    break;
                case DARK:
                    themeName = "Dark";
                    break;
                case CLASSIC:
                default:
                    themeName = "Classic";
                    break;
            }
            AnalyticsLogger.logAnalyticsEvent(this, "options_activity", "theme_selection", themeName);
            // The status bar is updated before recreate, and recreate rebuilds the activity so
            // getTheme applies the new style. The dictionaries survive through
            // onSaveInstanceState, and a running download survives through
            // onRetainNonConfigurationInstance.
            WindowInsetsHelper.applyStatusBarAppearance(this);
            recreate();
        }
        // Runs for every changed key, not only "game_select", so the board type is forced again on
        // each change. setValue writes "wwf_board_type_key" and calls back here. The nested call
        // writes the same value, and a write that leaves the value unchanged is not reported, so
        // the recursion stops. On two panes the preference is null until the general screen shows.
        if (wwfBoardPreference != null && gameType == GameType.WORDSWITHFRIENDS) {
            // "wwf_version" holds a WwfVariant ordinal as a string and defaults to "2" when unset.
            int boardVersion = Integer.parseInt(prefs.getString("wwf_version", "2"));
            WwfVariant variant = WwfVariant.values()[boardVersion];
            // The Facebook variant has one fixed board, so the value is forced to "11" and the
            // list is locked. Any other variant unlocks the list and keeps the stored value.
            if (variant == WwfVariant.WWF_FACEBOOK) {
                //can't choose wwf board type
                wwfBoardPreference.setEnabled(false);
                wwfBoardPreference.setValue("11");
            } else
                wwfBoardPreference.setEnabled(true);
        }
        else if (wwfBoardPreference != null)
        {
            //not Words With Friends: reset the board type value
            wwfBoardPreference.setValue("15");
        }

        // The dictionary step runs for every key, not only "dictionary_v5", so a game change that
        // makes the stored dictionary allowed also starts its install check. dictionaryString
        // joins the game and dictionary enum names with '_' and serves only as an analytics
        // suffix.
        int dictionaryID = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        pendingDictionary = WordDictionary.DictionaryType.values()[dictionaryID];
        String dictionaryString = String.valueOf(gameType) + '_' + pendingDictionary;
        if (LanguageRules.supportsDictionary(gameType, pendingDictionary))
        {
            // Selecting the dictionary already in use does nothing here, which also ends the
            // callback that updateDictionaryPreference(currentDictionary) triggers.
            if (pendingDictionary != currentDictionary)
            {
                WordDictionary dictionary = ((ZenraDorFreeApplication)getApplicationContext()).getDictionary();
                // An open download dialog blocks a second one when several keys change in a row,
                // for example when applyGameSelection writes "dictionary_v5".
                if (!dictionary.isInstalled(pendingDictionary) &&
                        (dictionaryDialog == null || !dictionaryDialog.isShowing()))
                {
                    //unavailable dictionary: show dialog to download
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "new_dictionary_selected_requires_download_" + dictionaryString);
                    int iconID = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.setMessage(getString(R.string.download_required_dialog_text));
                    builder.setIconResource(iconID);
                    builder.setHeaderText(getString(R.string.download_required_dialog_title));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsLogger.logAnalyticsEvent(OptionsActivity.this, "app_flow", "options_activity", "new_dictionary_download_started_" + dictionaryString);
                            // The header starts at 0 percent, and downloadListener.onProgress
                            // rewrites it as the download reports progress.
                            progressDialog.setHeaderText(String.format(getString(R.string.messageDownloadPercent), 0));
                            progressDialog.show();
                            // The downloader is kept in downloadTask so
                            // onRetainNonConfigurationInstance can pass it to a rebuilt activity.
                            downloadTask = DictionaryDownloader.getInstance();
                            downloadTask.download(OptionsActivity.this, pendingDictionary, downloadListener);
                        }
                    });

                    builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel button clicked
                            AnalyticsLogger.logAnalyticsEvent(OptionsActivity.this, "app_flow", "options_activity", "new_dictionary_download_declined_" + dictionaryString);
                            // Declining resets the list to the dictionary in use. Its
                            // setValueIndex stores that value, so this method runs again with
                            // pendingDictionary equal to currentDictionary and the dictionary step
                            // does nothing.
                            updateDictionaryPreference(currentDictionary);
                            dialog.dismiss();
                        }
                    });

                    dictionaryDialog = builder.getDialog();
                    dictionaryDialog.show();
                }
                else if (dictionary.isInstalled(pendingDictionary))
                {
                    AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity",
                            "new_dictionary_selected_" + dictionaryString);
                    // An installed dictionary takes effect at once, both here and in the
                    // application's shared dictionary.
                    currentDictionary = pendingDictionary;
                    dictionary.setDictionaryType(currentDictionary);
                }
            }
        }
        else if (key.equals("dictionary_v5"))
        {
            // Reached only when the dictionary list itself changed. An unsupported dictionary
            // after a game change is handled by applyGameSelection, which picks an allowed one.
            AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "unsupported_dictionary_selected");
            //unsupported configuration: show dialog
            int iconID = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage(getString(R.string.dict_not_supported_dialog_text));
            builder.setIconResource(iconID);
            builder.setHeaderText(getString(R.string.dict_not_supported_dialog_title));
            builder.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.getDialog().show();

            //revert to the previously used dictionary
            updateDictionaryPreference(currentDictionary);
        }
        // A separate if rather than part of the chain above, so the screenshot handling runs on
        // its own key whatever the dictionary step did.
        if (key.equals("pref_delete_screenshot")) {
            if (prefs.getBoolean(key, false)) {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "delete_screenshot_on");
                // The warning is shown only on Android 10 (Q) and newer; older versions only log
                // the event.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.setHeaderRes(R.string.delete_screenshots_warning);
                    builder.setCancelable(true);
                    builder.setNeutralButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.getDialog().show();
                }
            }
            else
            {
                AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "options_activity", "delete_screenshot_off");
            }
        }
    }

    /**
     * Each time the framework asks for the theme, the style for the stored app theme is laid over
     * the base theme, forcing its attributes. A value outside the three cases leaves the base
     * theme unchanged.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        switch (AppPreferences.getTheme(this)) {
            case CLASSIC:
                theme.applyStyle(R.style.Theme_Options_Classic, true);
                break;
            case LIGHT:
                theme.applyStyle(R.style.Theme_ZenraDor_Light, true);
                break;
            case DARK:
                theme.applyStyle(R.style.Theme_Options_Dark, true);
                break;
        }

        return theme;
    }

    /**
     * Handles a new game type. If the dictionary in use is not allowed for it, the method warns
     * the user, stores the first allowed dictionary and syncs the list. Then it refreshes the
     * Words With Friends settings and enables them only for that game.
     */
    private void applyGameSelection(GameType gameType) {
        //check if selected dictionary works with the current configuration
        //if not, alert user to the situation and switch to an allowed dictionary
        if (!LanguageRules.supportsDictionary(gameType, currentDictionary))
        {
            int iconID = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage(getString(R.string.dict_not_supported_dialog_text));
            builder.setIconResource(iconID);
            builder.setHeaderText(getString(R.string.dict_not_supported_dialog_title));
            builder.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            Dialog alert = builder.getDialog();
            alert.show();

            //choose a dictionary allowed by the selected game type
            WordDictionary.DictionaryType dictionaryType = WordDictionary.DictionaryType.ENGLISH_WWF;
            // Tries ENGLISH_WWF, SOWPODS, ENABLE and ENGLISH_SGO in order and falls back to TWL
            // without checking it. For a game that rejects ENGLISH_WWF but allows SOWPODS, the
            // result is SOWPODS.
            if (!LanguageRules.supportsDictionary(gameType, dictionaryType))
            {
                dictionaryType = WordDictionary.DictionaryType.SOWPODS;
                if (!LanguageRules.supportsDictionary(gameType, dictionaryType))
                {
                    dictionaryType = WordDictionary.DictionaryType.ENABLE;
                    if (!LanguageRules.supportsDictionary(gameType, dictionaryType))
                    {
                        dictionaryType = WordDictionary.DictionaryType.ENGLISH_SGO;
                        if (!LanguageRules.supportsDictionary(gameType, dictionaryType))
                        {
                            dictionaryType = WordDictionary.DictionaryType.TWL;
                        }
                    }
                }
            }

            //change preferred dictionary to appropriate dictionary
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as the ordinal string that onSharedPreferenceChanged parses. The write fires
            // that callback again, which installs or offers to download the new dictionary.
            editor.putString("dictionary_v5", String.valueOf(dictionaryType.ordinal()));
            editor.apply();

            updateDictionaryPreference(dictionaryType);
        }
        // Runs on every game change, whichever game was chosen.
        AppPrefs.setWwfCheck(this, false);
        if (gameType == GameType.WORDSWITHFRIENDS)
        {
            // Migration runs before "wwf_version" is read, so the index below is in the current
            // format; the local prefs hides the field of the same name.
            GameHelper.migrateWwfVersion(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            //determine game version, then set values appropriately
            int boardVersion = Integer.parseInt(prefs.getString("wwf_version", "2"));
            WwfVariant variant = WwfVariant.values()[boardVersion];

            // Moves the version list to the stored variant so its shown entry and summary match
            // the preference.
            updateWwfVersionPreference(variant);
        }
        wwfVersionPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS);
        wwfBoardPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS);
        wwfLegacyPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS);
    }

    /**
     * Used only on a single pane, where the activity holds the preferences itself. It fills the
     * same fields that GeneralPreferenceFragment sets through the setters on two panes, and adds
     * the server OCR checkbox.
     */
    private void setupPreferences() {

        dictionaryPreference = (ListPreference) findPreference("dictionary_v5");

        wwfBoardPreference = (ListPreference) findPreference("wwf_board_type_key");
        wwfLegacyPreference = (CheckBoxPreference) findPreference("wwf_legacy_algorithm");

        wwfVersionPreference = (ListPreference) findPreference("wwf_version");
        serverOcrPreference = (CheckBoxPreference)findPreference("use_server_OCR");

        Preference trainingDialog = findPreference("reset_training");
        // Returning true marks the click as handled.
        trainingDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                OptionsActivity.this.showResetTrainingDialog();
                return true;
            }
        });

        Preference privacyPreference = findPreference("privacy_preference");

        privacyPreference.setTitle(R.string.privacy_center);
        privacyPreference.setSummary(R.string.privacy_center);
        privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(OptionsActivity.this, PrivacyCenterActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Called from GeneralPreferenceFragment.onCreate. Until then the field is null on two panes,
     * which is why the methods that use it check for null.
     */
    public void setDictionaryPreference(ListPreference listPreference)
    {
        dictionaryPreference = listPreference;
    }

    public void setWwfVersionPreference(ListPreference listPreference)
    {
        wwfVersionPreference = listPreference;
    }

    public void setWwfBoardPreference(ListPreference listPreference)
    {
        wwfBoardPreference = listPreference;
    }

    public void setWwfLegacyPreference(CheckBoxPreference checkBoxPreference)
    {
        wwfLegacyPreference = checkBoxPreference;
    }

    public void setServerOcrPreference(CheckBoxPreference checkBoxPreference) {serverOcrPreference = checkBoxPreference;}

    /**
     * Click handler bound to a view; it closes the screen.
     */
    public void onBack(View v) {
        finish();
    }

    /**
     * currentDictionary is the dictionary in use; pendingDictionary is the latest selection, which
     * may still be waiting for a download. Both are saved in the instance state bundle.
     */
    private WordDictionary.DictionaryType currentDictionary, pendingDictionary;
    private ListPreference dictionaryPreference;
    private ListPreference wwfVersionPreference, wwfBoardPreference;
    private CheckBoxPreference wwfLegacyPreference;
    private CheckBoxPreference serverOcrPreference;
    /**
     * The default shared preferences, assigned in onCreate and used by every handler after it.
     */
    private SharedPreferences prefs;
    private DictionaryDownloader downloadTask; // the task that does the downloading
    /**
     * Built once in onCreate and reused for each download, including one restored after a
     * configuration change.
     */
    private MessageDialog progressDialog; // progress dialog shown while downloading a dictionary
    // dialog offering to download a dictionary
    private MessageDialog dictionaryDialog = null;

    /**
     * Only the four nested fragment classes may be loaded by name; any other name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
                SearchPreferenceFragment.class.getName().equals(fragmentName) ||
                UiPreferenceFragment.class.getName().equals(fragmentName) ||
                KeyboardPreferenceFragment.class.getName().equals(fragmentName))
            return true;
        else return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHeaderRes(R.xml.preference_headers);
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes the stored value back, or true when none exists, so the key holds true from the
        // first launch onward.
        prefs.edit().putBoolean("use_server_OCR", prefs.getBoolean("use_server_OCR", true)).apply();
        //prepare progress message
        int iconID = GameHelper.resolveThemeAttribute(this, R.attr.downloadDrawable);
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessage(getString(R.string.messageTitleDownloading));
        builder.setIconResource(iconID);
        builder.setProgressVisible(true, false);
        builder.setCancelable(true);
        progressDialog = builder.getDialog();

        // On a fresh start, both dictionaries come from the stored preference, so nothing is
        // pending.
        if(savedInstanceState==null) {
            int dictionaryID = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
            currentDictionary = pendingDictionary = WordDictionary.DictionaryType.values()[dictionaryID];
        }
        else
        {
            // Reads the ordinals saved in onSaveInstanceState under the same keys.
            currentDictionary = WordDictionary.DictionaryType.values()[savedInstanceState.getInt("current_dictionary")];
            pendingDictionary = WordDictionary.DictionaryType.values()[savedInstanceState.getInt("future_dictionary")];
        }

        // A download survives a configuration change through the retained object. The new instance
        // attaches its listener again and replays the current progress. If the download reached
        // 100 while no listener was attached, onComplete is called here, because the
        // original call was missed. That call reads the dictionaries restored above and dismisses
        // the progress dialog.
        this.downloadTask = (DictionaryDownloader) getLastNonConfigurationInstance();
        if (this.downloadTask != null)
        {
            progressDialog.show();
            this.downloadTask.addListener(this.downloadListener);
            this.downloadListener.onProgress(this.downloadTask.getProgress());
            if(this.downloadTask.getProgress()>=100){
                this.downloadListener.onComplete();
            }
        }

        View list = findViewById(android.R.id.list);
        // The list view may be absent, for example in a layout without it, so padding is applied
        // only when it is found.
        if (list != null) {
            WindowInsetsHelper.applyCutoutPadding(list);
        }

        WindowInsetsHelper.applyStatusBarAppearance(this);
    }

    /**
     * The listener is removed before the write, so storing currentDictionary triggers no callback.
     * A selection whose download never finished is replaced by the dictionary in use.
     */
    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dictionary_v5", String.valueOf(currentDictionary.ordinal()));
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download that outlives this screen no longer calls into its dialogs.
        if (this.downloadTask != null)
        {
            this.downloadTask.removeListener(this.downloadListener);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On two panes the fields are filled by GeneralPreferenceFragment instead.
        if (isSinglePane()) {
            setupPreferences();
        }
    }

    /**
     * Registers the change listener and resets the enabled state of the Words With Friends
     * settings from the stored values. The board list is enabled only for that game with a
     * non-Facebook variant, the same rule as in onSharedPreferenceChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView(this, getClass().toString());
        // Set up a listener for preference changes
        prefs.registerOnSharedPreferenceChangeListener(this);
        int gameIndex = Integer.parseInt(prefs.getString("game_select", "0"));
        GameType gameType = GameType.values()[gameIndex];
        if (wwfVersionPreference != null)
            wwfVersionPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS);
        if (wwfBoardPreference != null)
        {
            int versionIndex = Integer.parseInt(prefs.getString("wwf_version", "2"));
            WwfVariant version = WwfVariant.values()[versionIndex];
            wwfBoardPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS &&
                    version != WwfVariant.WWF_FACEBOOK);
        }
        if (wwfLegacyPreference != null)
            wwfLegacyPreference.setEnabled(gameType == GameType.WORDSWITHFRIENDS);

        // From Android 9 (P), the window may draw into short-edge display cutouts, and the list
        // gets padding to keep its content clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            View list = findViewById(android.R.id.list);
            WindowInsetsHelper.applyCutoutPadding(list);
        }
    }

    /**
     * Detaches the listener from the running download and hands the download
     * over to the next instance of this activity.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (this.downloadTask != null)
        {
            this.downloadTask.removeListener(this.downloadListener);
        }
        // Returns null when no download is running, so the next instance shows no progress dialog.
        return this.downloadTask;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ordinals are saved because onCreate rebuilds both enum values by index.
        outState.putInt("current_dictionary", currentDictionary.ordinal());
        outState.putInt("future_dictionary", pendingDictionary.ordinal());
    }

    /**
     * Maps the enum ordinal to its display name in dictionary_array, then finds that name among
     * the list's entries, whose order may differ. For example, if ordinal 2 names a text found at
     * entry 4, index 4 is selected. When no entry matches, index 0 is used. setValueIndex stores
     * the value, which reaches onSharedPreferenceChanged while the listener is registered.
     */
    private void updateDictionaryPreference(WordDictionary.DictionaryType dictionaryType) {
        // On two panes the general screen may not be shown; onPause stores currentDictionary.
        if (dictionaryPreference == null) return;

        Resources res = getResources();
        String[] dictionaryText = res.getStringArray(R.array.dictionary_array);
        String updatedDictionary = dictionaryText[dictionaryType.ordinal()];
        CharSequence[] dictionaryValues = dictionaryPreference.getEntries();
        int dictionaryEntry = 0;
        for (int i=0;i<dictionaryValues.length;i++)
        {
            if ((dictionaryValues[i]).equals(updatedDictionary)) {
                dictionaryEntry = i;
                break;
            }
        }
        dictionaryPreference.setValueIndex(dictionaryEntry);
        dictionaryPreference.setSummary(updatedDictionary);
    }

    /**
     * Same name-to-entry lookup as updateDictionaryPreference, for variant_array and the version
     * list. The list is not null-checked here.
     */
    private void updateWwfVersionPreference(WwfVariant variant) {

        Resources res = getResources();
        String[] versionText = res.getStringArray(R.array.variant_array);
        String updatedVersion = versionText[variant.ordinal()];
        CharSequence[] versionValues = wwfVersionPreference.getEntries();
        int versionEntry = 0;
        for (int i=0;i<versionValues.length;i++)
        {
            if ((versionValues[i]).equals(updatedVersion)) {
                versionEntry = i;
                break;
            }
        }
        wwfVersionPreference.setValueIndex(versionEntry);
        wwfVersionPreference.setSummary(updatedVersion);
    }

    /**
     * Asks before deleting the training files, then reports success or failure in a second dialog.
     */
    private void showResetTrainingDialog() {

        final int iconID = GameHelper.resolveThemeAttribute(this, R.attr.errorDrawable);
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessageRes(R.string.reset_training);
        builder.setIconResource(iconID);
        builder.setHeaderRes(R.string.reset_training_header);

        // Positive button: delete the training data and report the result
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The returned flag picks the header of the result dialog; the message text is the
                // same either way.
                boolean isSuccess = BitmapUtils.deleteTrainingFiles(OptionsActivity.this);
                MessageDialog.Builder builder = new MessageDialog.Builder(OptionsActivity.this);
                builder.setIconResource(iconID);
                builder.setMessageRes(R.string.reset_training);
                if (isSuccess) {
                    builder.setHeaderRes(R.string.reset_training_success);
                } else {
                    builder.setHeaderRes(R.string.reset_training_failure);
                }
                builder.setNeutralButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The result dialog is shown first, then the confirmation dialog is dismissed.
                builder.show();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel button clicked
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Receives the callbacks of the running download. It is attached when a download starts or is
     * restored in onCreate, and detached in onDestroy and onRetainNonConfigurationInstance, so a
     * replaced instance's dialogs are not touched.
     */
    private SearchListener downloadListener = new SearchListener() {
        // updates the progress bar
        public void onProgress(int progress) {
            // progress is an integer percent; 45 sets the bar to 45 and the header to the
            // formatted text with 45.
            progressDialog.setProgress(progress);
            progressDialog.setHeaderText(String.format(getString(R.string.messageDownloadPercent), progress));
        }

        // Only the progress dialog closes; the dictionaries and the list are left as they were.
        public void onCancelled() {
            AnalyticsLogger.logAnalyticsEvent(OptionsActivity.this, "app_flow", "options_activity", "download_cancelled");
            progressDialog.dismiss();
        }

        public void onFailed() {
            AnalyticsLogger.logAnalyticsEvent(OptionsActivity.this, "app_flow", "options_activity", "download_error");
            //hide progress bar
            progressDialog.dismiss();
            int iconID = GameHelper.resolveThemeAttribute(OptionsActivity.this, R.attr.alertDrawable);
            MessageDialog.Builder builder = new MessageDialog.Builder(OptionsActivity.this);
            builder.setMessage(getString(R.string.messageDownloadError));
            builder.setIconResource(iconID);
            builder.setHeaderText(getResources().getString(R.string.download_failed));
            builder.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            Dialog alert = builder.getDialog();
            alert.show();

            // The list goes back to the dictionary in use, and clearing downloadTask means a later
            // configuration change passes no download on.
            updateDictionaryPreference(currentDictionary);
            downloadTask = null;
        }

        public void onComplete() {
            AnalyticsLogger.logAnalyticsEvent(OptionsActivity.this, "app_flow", "options_activity", "download_complete");
            //hide progress bar
            progressDialog.dismiss();
            int iconID = GameHelper.resolveThemeAttribute(OptionsActivity.this, R.attr.downloadDrawable);
            MessageDialog.Builder builder = new MessageDialog.Builder(OptionsActivity.this);
            builder.setMessage(getString(R.string.messageDownloadComplete));
            builder.setIconResource(iconID);
            builder.setHeaderText(getString(R.string.messageTitleDownloadComplete));
            builder.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            Dialog alert = builder.getDialog();
            alert.show();

            // The pending selection becomes current only now, for both this screen and the
            // application's dictionary. When called from onCreate before the preferences are set
            // up, updateDictionaryPreference returns early, and onPause still stores the new
            // value.
            currentDictionary = pendingDictionary;
            downloadTask = null;
            ((ZenraDorFreeApplication)getApplicationContext()).getDictionary().setDictionaryType(currentDictionary);
            updateDictionaryPreference(currentDictionary);
        }
    };

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class GeneralPreferenceFragment extends UnifiedPreferenceFragment {
        /**
         * Passes this fragment's preferences to the activity, so its fields stop being null on two
         * panes once the general screen has been created.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            ((OptionsActivity)getActivity()).setDictionaryPreference(
                    (ListPreference) findPreference("dictionary_v5"));

            ((OptionsActivity)getActivity()).setWwfBoardPreference(
                    (ListPreference) findPreference("wwf_board_type_key"));

            ((OptionsActivity)getActivity()).setWwfLegacyPreference(
                    (CheckBoxPreference) findPreference("wwf_legacy_algorithm"));

            ((OptionsActivity)getActivity()).setWwfVersionPreference(
                    (ListPreference) findPreference("wwf_version"));

            // Same reset-training and privacy handlers as setupPreferences, here for the two-pane
            // path.
            Preference trainingDialog = findPreference("reset_training");
            trainingDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((OptionsActivity) getActivity()).showResetTrainingDialog();
                    return true;
                }
            });

            Preference privacyPreference = findPreference("privacy_preference");

            privacyPreference.setTitle(R.string.privacy_center);
            privacyPreference.setSummary(R.string.privacy_center);
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), PrivacyCenterActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    /**
     * Adds no behavior of its own; its class name must stay listed in isValidFragment for it to
     * load.
     */
    public static class SearchPreferenceFragment extends UnifiedPreferenceFragment {

    }

    public static class UiPreferenceFragment extends UnifiedPreferenceFragment {

    }

    public static class KeyboardPreferenceFragment extends UnifiedPreferenceFragment {

    }
}
