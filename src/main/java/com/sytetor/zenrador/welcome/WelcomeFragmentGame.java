/*
 * Runs the welcome step where the user picks a game and a word dictionary, keeping the game index
 * under "game_select" and the dictionary position under "dictionary_v5" in the default shared
 * preferences. onCreateView builds one radio button per game, listing installed games first and
 * uninstalled ones disabled with a download icon. It then wires the dictionary spinner, restores
 * the current and future dictionary fields on the host WelcomeActivity, and checks the saved game,
 * which runs onCheckedChanged. The game handler, the spinner handler, setLanguage and
 * setMenuVisibility each test the pair with LanguageRules.supportsDictionary to enable or disable
 * the continue button and, while this page is shown, the pager's swiping. onResume re-enables
 * games installed since the view was built.
 */
package com.sytetor.zenrador.welcome;

import app.scoring.GameType;
import app.scoring.LanguageRules;

import app.permission.GameHelper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.sytetor.galleryui.R;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.ui.GenericFragmentDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.core.AnalyticsLogger;
import app.core.AdNetwork;

import dictionary.WordDictionary;

/**
 * Every game radio button reports to this fragment's onCheckedChanged. mActivity comes from
 * onAttach, so it is set before onCreateView uses it.
 */
public class WelcomeFragmentGame extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * One tag is shared by the game handler and the spinner handler, and both check it first, so
     * at most one unsupported-dictionary dialog is open at a time.
     */
    private static final String UNSUPPORTED_DICTIONARY_TAG = "unsupported_dictionary_dialog";
    /**
     * Bundle keys holding the ordinals of the activity's current and future dictionary across
     * recreation; onCreateView decodes them with values()[...].
     */
    protected static final String CURRENT_DICTIONARY_KEY = "current_dictionary";
    protected static final String FUTURE_DICTIONARY_KEY = "future_dictionary";

    protected WelcomeActivity.DictionarySpinnerAdapter mLanguageSelectAdapter;
    private WelcomeActivity mActivity;
    private SharedPreferences mPreferences;
    private View mView;
    /**
     * Filled in game_array order. Each button's id is the game index parsed from game_keys, not
     * its array position.
     */
    private RadioButton[] mGameButtons;
    /**
     * Tracks whether this page is current, as reported to setMenuVisibility. Handlers toggle pager
     * paging only when it is true.
     */
    private boolean mMenuVisible = false;
    private Spinner mLanguageSelectSpinner;

    @SuppressLint("InflateParams")
    private void configureGameSelection() {
        String[] uninstalledPackages = GameHelper.getUninstalledGamePackages(mActivity);
        RadioGroup selectionGroup = mView.findViewById(R.id.welcome_fragment_game_selection);
        String[] gameNames = getResources().getStringArray(R.array.game_array);
        String[] gameNameKeys = getResources().getStringArray(R.array.game_keys);
        mGameButtons = new RadioButton[gameNames.length];
        List<View> lockedGames = new ArrayList<>();
        for (int i = 0; i < gameNames.length; i++) {
            // Inflated with a null parent because the item is added to the group only after the
            // loop decides its place.
            View buttonLayoutView = getLayoutInflater().inflate(R.layout.welcome_item_generic_radio_button, null);
            final int gameIndex = Integer.parseInt(gameNameKeys[i]);
            final RadioButton gameButton = buttonLayoutView.findViewById(R.id.welcome_item_radio_button);
            // Example: key "2" gives id 2, so findViewById(2) in onCreateView finds this button,
            // and onCheckedChanged maps it to GameType.values()[2].
            gameButton.setId(gameIndex);
            gameButton.setText(gameNames[i]);
            gameButton.setOnCheckedChangeListener(this);
            mGameButtons[i] = gameButton;
            ImageView downloadIcon = buttonLayoutView.findViewById((R.id.download_indicator));
            if (uninstalledPackages[gameIndex] != null) {
                gameButton.setEnabled(false); // If game isn't installed disable the radio button and add a download icon
                final String packageName = uninstalledPackages[gameIndex];
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "download_game_button_tapped_" + packageName);
                        // The store is chosen by getAppStoreVersion. Amazon builds open the Amazon
                        // store and all others open the Play store.
                        AdNetwork availableAdNetwork = ((ZenraDorApplication)getContext().getApplicationContext()).getAppStoreVersion();
                        if (availableAdNetwork == AdNetwork.AMAZON) {
                            // The store app's own URI scheme is tried first. If no activity
                            // handles it, the ActivityNotFoundException falls back to the store's
                            // web page, which a browser opens.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("amzn://apps/android?p=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)));
                            }
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    }
                });
                // Uninstalled items are held back so they are appended below every installed game.
                lockedGames.add(buttonLayoutView);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so installed and uninstalled
                // rows keep the same layout.
                downloadIcon.setVisibility(View.INVISIBLE);
                selectionGroup.addView(buttonLayoutView);
            }
        }
        for (View lockedGame : lockedGames) {
            selectionGroup.addView(lockedGame);
        }
    }

    public static WelcomeFragmentGame newInstance() {
        return new WelcomeFragmentGame();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (WelcomeActivity) context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            final int gameIndex = buttonView.getId();
            // Continue is enabled first and may be disabled again below if the dictionary does not
            // fit the new game.
            mView.findViewById(R.id.welcome_btn_continue).setEnabled(true);
            if (mMenuVisible) {
                mActivity.mPager.setPagingEnabled(true);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so setLanguage below already reads the new game.
            editor.putString("game_select", String.valueOf(gameIndex)).apply();
            // Narrows the spinner's availability to the newly chosen game.
            mLanguageSelectAdapter.setAvailability(GameType.values()[gameIndex]);

            // The game's default dictionary, as an ordinal.
            int gameDict = GameHelper.getDictionaryForGame(mActivity, gameIndex).ordinal();
            // If the current dictionary is one of the five English types listed, it is switched to
            // the game's default dictionary. Otherwise it is kept, and the user is warned and
            // blocked only if the game does not support it.
            if (mActivity.mCurrentDictionary == WordDictionary.DictionaryType.ENGLISH_WWF ||
                    mActivity.mCurrentDictionary == WordDictionary.DictionaryType.SOWPODS ||
                    mActivity.mCurrentDictionary == WordDictionary.DictionaryType.TWL  ||
                    mActivity.mCurrentDictionary == WordDictionary.DictionaryType.ENABLE  ||
                    mActivity.mCurrentDictionary == WordDictionary.DictionaryType.ENGLISH_SGO) {
                setLanguage(WordDictionary.DictionaryType.values()[gameDict]);
            } else if (!LanguageRules.supportsDictionary(GameType.values()[gameIndex], mActivity.mCurrentDictionary)) {
                // Skips the dialog if one with this tag is already showing, for example when the
                // saved game is re-checked during recreation.
                if (mActivity.getSupportFragmentManager().findFragmentByTag(UNSUPPORTED_DICTIONARY_TAG) == null) {
                    int iconId = GameHelper.resolveThemeAttribute(mActivity, R.attr.downloadDrawable);
                    new GenericFragmentDialog.Builder(mActivity)
                            .setTitleRes(R.string.dict_not_supported_dialog_title)
                            .setTitleImage(iconId)
                            .setMessageRes(R.string.dict_not_supported_dialog_text)
                            .setDismissButton(getString(R.string.generic_dismiss_text))
                            .build()
                            .show(mActivity.getSupportFragmentManager(), UNSUPPORTED_DICTIONARY_TAG);
                }
                mView.findViewById(R.id.welcome_btn_continue).setEnabled(false);
                if (mMenuVisible) {
                    mActivity.mPager.setPagingEnabled(false);
                }
            }
            // The buttons sit inside inflated item layouts rather than directly in the RadioGroup.
            // This loop therefore unchecks every other game by hand.
            for (RadioButton gameButton : mGameButtons) {
                if (gameButton.getId() != gameIndex) {
                    gameButton.setChecked(false);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.welcome_fragment_game, container, false);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        configureGameSelection();
        mLanguageSelectSpinner = (Spinner) mView.findViewById(R.id.welcome_spinner_dictionary);
        // Entries come from dictionary_array. A spinner position is treated everywhere as a
        // DictionaryType ordinal, so both lists must share one order.
        mLanguageSelectAdapter = new WelcomeActivity.DictionarySpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.dictionary_array));
        mLanguageSelectAdapter.setDropDownViewResource(R.layout.generic_item_spinner_dropdown_12sp);
        mLanguageSelectSpinner.setAdapter(mLanguageSelectAdapter);
        // Placeholder availability, replaced when the saved game is checked at the end of this
        // method.
        mLanguageSelectAdapter.setAvailability(GameType.WORDSWITHFRIENDS);
        mLanguageSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // There are three outcomes. A supported and installed dictionary is committed to
                // the preferences, the activity and the global dictionary. A supported but missing
                // one leaves the current dictionary unchanged and offers a download. An
                // unsupported one shows a warning and moves the spinner back.
                WordDictionary mGlobalDictionary = ((ZenraDorFreeApplication) mActivity.getApplicationContext()).getDictionary();
                mActivity.mFutureDictionary = WordDictionary.DictionaryType.values()[position];
                SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // With no game stored yet, game 0 is assumed.
                String gameText = perfs.getString("game_select", "0");
                int game = Integer.parseInt(gameText);
                // The label is the game text, an underscore, then the dictionary's string form; it
                // is appended to each analytics event below.
                String logLabel = gameText + "_" + mActivity.mFutureDictionary;
                if (LanguageRules.supportsDictionary(GameType.values()[game], mActivity.mFutureDictionary)) {
                    if (mGlobalDictionary.isInstalled(mActivity.mFutureDictionary)) {
                        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "dictionary_selected_" + logLabel);
                        // The position is stored as a string and parsed back into an ordinal by
                        // onCreateView on the next fresh start.
                        mPreferences.edit().putString("dictionary_v5", String.valueOf(position)).apply();
                        mActivity.mCurrentDictionary = mActivity.mFutureDictionary;
                        mGlobalDictionary.setDictionaryType(mActivity.mCurrentDictionary);
                        mView.findViewById(R.id.welcome_btn_continue).setEnabled(true);
                        if (mMenuVisible) {
                            mActivity.mPager.setPagingEnabled(true);
                        }
                    } else {
                        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "dictionary_requires_download_" + logLabel);
                        // The dialog is shown under its own tag only if none is open, and it
                        // cannot be cancelled by tapping outside it.
                        if (mActivity.getSupportFragmentManager().findFragmentByTag("download_required_dialog") == null) {
                            int iconId = GameHelper.resolveThemeAttribute(mActivity, R.attr.downloadDrawable);
                            new GenericFragmentDialog.Builder(mActivity)
                                    .setTitle(getString(R.string.download_required_dialog_title))
                                    .setTitleImage(iconId)
                                    .setMessage(getString(R.string.download_required_dialog_text))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.game_selection_dialogfavourites_btn_yes))
                                    .setNegativeButton(getString(R.string.game_selection_dialogfavourites_btn_no))
                                    .build()
                                    .show(mActivity.getSupportFragmentManager(), "download_required_dialog");
                        }
                    }
                } else {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "dictionary_unsupported_" + logLabel);
                    if (mActivity.getSupportFragmentManager().findFragmentByTag(UNSUPPORTED_DICTIONARY_TAG) == null) {
                        int iconId = GameHelper.resolveThemeAttribute(mActivity, R.attr.downloadDrawable);
                        new GenericFragmentDialog.Builder(mActivity)
                                .setTitleRes(R.string.dict_not_supported_dialog_title)
                                .setTitleImage(iconId)
                                .setMessageRes(R.string.dict_not_supported_dialog_text)
                                .setDismissButton(getString(R.string.generic_dismiss_text))
                                .build()
                                .show(mActivity.getSupportFragmentManager(), UNSUPPORTED_DICTIONARY_TAG);
                    }
                    // Selecting the current dictionary again moves the spinner back, and
                    // setLanguage resets continue and paging to match.
                    setLanguage(mActivity.mCurrentDictionary);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mView.findViewById(R.id.welcome_btn_continue).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "continue_tapped");
                // Moves the pager one page forward, animated. The back button below moves one page
                // back.
                mActivity.mPager.setCurrentItem(mActivity.mPager.getCurrentItem() + 1, true);
            }
        });

        mView.findViewById(R.id.welcome_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "welcome_game", "back_tapped");
                mActivity.mPager.setCurrentItem(mActivity.mPager.getCurrentItem() - 1, true);
            }
        });

        // On a fresh start both dictionaries come from the saved position, and a missing value
        // gives ordinal 0. After recreation the two ordinals saved by onSaveInstanceState are used
        // instead.
        if (savedInstanceState == null) {
            int d = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
            mActivity.mCurrentDictionary = WordDictionary.DictionaryType.values()[d];
            mActivity.mFutureDictionary = mActivity.mCurrentDictionary;
            setLanguage(WordDictionary.DictionaryType.values()[d]);
        } else {
            mActivity.mCurrentDictionary = WordDictionary.DictionaryType.values()[savedInstanceState.getInt(CURRENT_DICTIONARY_KEY)];
            setLanguage(WordDictionary.DictionaryType.values()[savedInstanceState.getInt(CURRENT_DICTIONARY_KEY)]);
            mActivity.mFutureDictionary = WordDictionary.DictionaryType.values()[savedInstanceState.getInt(FUTURE_DICTIONARY_KEY)];
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no game stored, game 0 is checked. That requires a button with id 0, which means
        // game_keys must contain "0".
        final int selectedGameIndex = Integer.parseInt(preferences.getString("game_select", "0"));
        // The button's id is its game index. Checking it runs onCheckedChanged, which sets the
        // spinner availability and the continue button for that game.
        ((RadioButton) mView.findViewById(selectedGameIndex)).setChecked(true);

        return mView;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as ordinals, matching the values()[...] decoding in onCreateView.
        outState.putInt(CURRENT_DICTIONARY_KEY, mActivity.mCurrentDictionary.ordinal());
        outState.putInt(FUTURE_DICTIONARY_KEY, mActivity.mFutureDictionary.ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        String[] uninstalledPackages = GameHelper.getUninstalledGamePackages(mActivity);
        String[] gameNameKeys = getResources().getStringArray(R.array.game_keys);
        // mGameButtons is null until onCreateView has run configureGameSelection.
        if (mGameButtons != null) {
            for (int i = 0; i < mGameButtons.length; i++) {
                int gameIndex = Integer.parseInt(gameNameKeys[i]);
                // The download icon is found by its tag in the button's parent, which is the
                // inflated item layout.
                if (uninstalledPackages[gameIndex] == null && !mGameButtons[i].isEnabled()) {
                    // The radio button is currently disabled but has become installed
                    mGameButtons[i].setEnabled(true);
                    ((View) mGameButtons[i].getParent()).findViewWithTag(getString(R.string.download_indicator_tag)).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Sets continue and paging from whether the saved game supports the given dictionary, then
     * selects that dictionary's ordinal in the spinner. A changed selection then reaches
     * onItemSelected.
     */
    public void setLanguage(WordDictionary.DictionaryType language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String value = preferences.getString("game_select", "0");
        int gameIndex = Integer.parseInt(value);
        if (LanguageRules.supportsDictionary(GameType.values()[gameIndex], language)) {
            mView.findViewById(R.id.welcome_btn_continue).setEnabled(true);
            if (mMenuVisible) {
                mActivity.mPager.setPagingEnabled(true);
            }
        } else {
            mView.findViewById(R.id.welcome_btn_continue).setEnabled(false);
            if (mMenuVisible) {
                mActivity.mPager.setPagingEnabled(false);
            }
        }
        mLanguageSelectSpinner.setSelection(language.ordinal());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        mMenuVisible = menuVisible;
        if (mActivity != null) {
            mActivity.setCurrentPage(mActivity.mPager.getCurrentItem());
            // Paging is enabled first and taken back below only if the saved game does not support
            // the current dictionary. This method never re-enables the continue button itself.
            mActivity.mPager.setPagingEnabled(true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String value = preferences.getString("game_select", "0");
            int gameIndex = Integer.parseInt(value);
            if (!LanguageRules.supportsDictionary(GameType.values()[gameIndex], mActivity.mCurrentDictionary)) {
                mView.findViewById(R.id.welcome_btn_continue).setEnabled(false);
                mActivity.mPager.setPagingEnabled(false);
            }
        }
    }
}
