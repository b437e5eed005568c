/*
 * Runs the word-solver screen: the user types rack letters and optional board letters, picks a
 * match mode (beginning, end or anywhere), and a validated search starts on a background thread
 * against the dictionary held by the application object. The dictionary reports back through
 * onResults, which copies the results and posts them to ResultHandler. The handler is paused in
 * onPause and rebound and resumed in onResume; its processMessage stores the list in mResults and
 * calls doResults, which sorts it into the adapter and re-enables the buttons. The list header
 * drives sorting, and its arrows and colours follow the adapter's sort column, its sort direction
 * and the translucent "invisible" mode. Preference changes re-apply keyboard, dictionary and
 * column settings, and searches also step a rating counter that chooses between a store review
 * prompt and a full-screen ad request.
 */
package com.sytetor.zenrador.ui;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.AdNetwork;
import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.keyboard.KeyboardTouchListener;
import app.permission.GameHelper;

import com.sytetor.galleryui.R;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.billing.PurchaseStore;
import com.sytetor.zenrador.common.Word;
import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.keyboard.InvisibleKeyboardView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import dictionary.ResultsCallback;
import dictionary.WordDictionary;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that listens to three things: SharedPreferences changes, dictionary result callbacks,
 * and clicks on the clear and search buttons routed through onClick. Views are only valid between
 * onCreateView and onDestroy, and several public methods assume they exist.
 */
public class WordSolver extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, ResultsCallback, View.OnClickListener {

    /**
     * Key used both in the creation arguments and in the saved-state bundle, so the invisible flag
     * survives recreation either way.
     */
    private static final String IS_INVISIBLE_ARGUMENT = "WordSolverIsInvisible";

    // Keys for our saved bundle
    public static final String BUNDLE_RESULTS = "WordSolverResults";
    /**
     * Each BUNDLE_* key is written in onSaveInstanceState and read back in onRestoreInstanceState;
     * changing a value here orphans state saved under the old key.
     */
    public static final String BUNDLE_YOUR_LETTERS = "WordSolverYourLetters";
    public static final String BUNDLE_CONTAINS_LETTERS = "WordSolverContainsLetters";
    public static final String BUNDLE_BEGINNING_RB = "WordSolverBeginningRb";
    public static final String BUNDLE_END_RB = "WordSolverEndRb";
    public static final String BUNDLE_ANY_RB = "WordSolverAnyRb";

    // Constants
    private static final int MAX_RESULTS = 1000;
    /**
     * Upper limit on characters accepted in either input field by validate_input; a 13-letter
     * entry is rejected with a toast before any search runs.
     */
    private final int MAX_ENTRY_LENGTH = 12;
    /**
     * Blanks and any-character wildcards share this budget: two wildcards pass, and three of
     * either kind, or both kinds mixed, are rejected.
     */
    private final int MAX_WILD_CARDS = 2;

    // Member variables
    private boolean mIsLandscape;
    /**
     * Views below are looked up once in onCreateView and used by every later method, including the
     * static handlers that reach into them through a passed-in solver.
     */
    private ListView mResultsListView;
    private ViewGroup mListViewHeader;
    private EditText mYourLetters;
    private EditText mContainsLetters;
    private ImageView mYourLettersClear;
    private ImageView mContainsLettersClear;
    private RadioButton mBeginningRb;
    private RadioButton mEndRb;
    private RadioButton mAnyRb;
    private Button mClearButton;
    private Button mSearchButton;
    private View mRatingLayout;

    /**
     * Current result list shown by the adapter; it is replaced by the handler or by restored
     * state, may be null after onDestroy or when the saved bundle held no list, and can hold a
     * single placeholder word when a search found nothing.
     */
    private ArrayList<Word> mResults = new ArrayList<>();
    private WordListAdapter mAdapter;
    /**
     * One touch listener per input field, both sharing the same custom keyboard view; they are
     * disabled in onDestroy.
     */
    KeyboardTouchListener mYourLettersListener;
    KeyboardTouchListener mBoardLettersListener;
    private InvisibleKeyboardView mKeyboard;

    //Hide/Show components
    private ConstraintLayout mConstraintLayout;
    /**
     * Duration in milliseconds of the CHANGING layout transitions used to slide the landscape
     * columns and radio buttons.
     */
    private final int SLIDE_DURATION = 200;

    // Dictionary
    private WordDictionary mDictionary;

    // Helpers
    private ZenraDor mActivity;
    /**
     * Default shared preferences, registered for change callbacks in onCreateView and unregistered
     * in onDestroy.
     */
    private SharedPreferences mPreferences;

    // Delivers search results on the UI thread
    private final ResultHandler mResultHandler = new ResultHandler();

    /**
     * Translucent mode flag; it is set from arguments or saved state and applied to views and the
     * adapter by setInvisible.
     */
    private boolean mIsInvisible = false;
    private CardView mCardView;
    /**
     * Card colour resolved from the theme attribute classicCardBackground, restored when invisible
     * mode is turned off.
     */
    private int mCardBackground;

    /**
     * Static nested handler so it keeps no implicit reference to the fragment; the solver link is
     * set in onResume and cleared in onDestroy, so messages must only be processed while it is
     * bound.
     */
    protected static class ResultHandler extends PausableHandler {
        private WordSolver solver;

        /**
         * Returning true for every message marks all results as deferrable, so PausableHandler
         * decides delivery purely on its paused state.
         */
        @Override
        protected boolean shouldDefer(Message msg) {
            // Currently, we defer everything
            return true;
        }

        /**
         * Runs on the handler's thread, which is where doResults touches the views.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void processMessage(Message msg) {
            // A null payload means the dictionary was already gone when results arrived; the
            // previous mResults is then kept rather than overwritten.
            if (msg.obj != null) {
                solver.mResults = (ArrayList<Word>) msg.obj;
            }
            // Called even for a null payload so the progress indicator is closed and the buttons
            // are re-enabled.
            solver.doResults();
        }

        /**
         * Binding the solver to null detaches a destroyed fragment from pending messages.
         */
        final void setSolver(WordSolver solver) {
            this.solver = solver;
        }
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters
     *
     * @return A new instance of fragment WordSolver.
     */
    public static WordSolver newInstance(boolean isInvisible) {
        // Stores the invisible flag in the argument bundle so the framework restores it when it
        // recreates the fragment without calling this factory.
        WordSolver fragment = new WordSolver();
        Bundle args = new Bundle();
        args.putBoolean(IS_INVISIBLE_ARGUMENT, isInvisible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default Constructor
     */
    public WordSolver() {
        // need an empty constructor
    }

    /**
     * Caches the host activity cast to ZenraDor and reads the invisible flag from the creation
     * arguments; a host of any other type fails the cast here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is ZenraDor; theme checks, header drawables and card colour
        // all go through this reference.
        mActivity = (ZenraDor) getActivity();

        if (getArguments() != null) {
            mIsInvisible = getArguments().getBoolean(IS_INVISIBLE_ARGUMENT, false);
        }
    }

    /**
     * Inflates the layout, wires every listener, builds the results list and header, applies
     * current preferences, then restores saved state and visibility, in that order. Restoration
     * must come after the adapter exists because onRestoreInstanceState may call doResults, and
     * setInvisible must come after restoration so a restored flag wins.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Not attached to the container here; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_word_solver, container, false);

        // Use preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // From this point preference edits call onSharedPreferenceChanged, which uses mKeyboard
        // and mAdapter, so both are set up before the first edit can usually arrive.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        // Read again here, so a flag set after onCreate through the arguments is still honoured
        // when the view is rebuilt.
        if (getArguments() != null) {
            mIsInvisible = getArguments().getBoolean(IS_INVISIBLE_ARGUMENT, false);
        }

        // Find all the View members
        mYourLettersClear = v.findViewById(R.id.your_letters_clear);
        mContainsLettersClear = v.findViewById(R.id.contains_letters_clear);
        mYourLetters = v.findViewById(R.id.your_letters);
        mContainsLetters = v.findViewById(R.id.contains_letters);
        mBeginningRb = v.findViewById(R.id.beginning_word);
        mEndRb = v.findViewById(R.id.end_word);
        mAnyRb = v.findViewById(R.id.any_word);
        mClearButton = v.findViewById(R.id.clear_button);
        mSearchButton = v.findViewById(R.id.search_button);
        mResultsListView = v.findViewById(R.id.list_view);
        mKeyboard = v.findViewById(R.id.keyboard_view);
        mCardView = v.findViewById(R.id.card_view);
        mConstraintLayout = v.findViewById(R.id.constraint);
        mRatingLayout = v.findViewById(R.id.rate_view);

        // Allow animations
        LayoutTransition transitioner = new LayoutTransition();
        // Only CHANGING transitions are enabled, so the animation runs when existing children move
        // or resize, for example when the results column slides in or out.
        transitioner.enableTransitionType(LayoutTransition.CHANGING);
        transitioner.setDuration(LayoutTransition.CHANGING, SLIDE_DURATION);
        android.view.animation.Interpolator interpolator = new AccelerateDecelerateInterpolator();
        transitioner.setInterpolator(LayoutTransition.CHANGING, interpolator);

        // Logic for medium or larger screen size
        mIsLandscape = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Landscape uses a side-by-side layout whose card constraint is moved by
        // hideResultsListView and showResultsListView; the transitions animate that move.
        if (mIsLandscape) {
            // Allow sliding table column animations
            mConstraintLayout.setLayoutTransition(transitioner);
            ConstraintLayout container2 = v.findViewById(R.id.constraint_2);
            container2.setLayoutTransition(transitioner);

            // Slide radio buttons
            RadioGroup mRadioLayout = v.findViewById(R.id.start_radio_button);
            // The radio group is expected to already have a LayoutTransition from its layout XML;
            // getLayoutTransition would return null otherwise.
            mRadioLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            mRadioLayout.getLayoutTransition().setDuration(LayoutTransition.CHANGING, SLIDE_DURATION);
            mRadioLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING,interpolator);
        }

        // Resolves the theme attribute to a colour resource id and then loads the colour, so the
        // card background follows the active theme.
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.classicCardBackground, typedValue, true);
        mCardBackground = getResources().getColor(typedValue.resourceId);

        // Each clear icon and focus change goes to a small listener object holding this fragment;
        // the matching static on...Tapped and on...FocusChanged methods below do the work.
        mYourLettersClear.setOnClickListener(new WordSolverSecondClickListener(this));

        mContainsLettersClear.setOnClickListener(new WordSolverThirdClickListener(this));

        // Both buttons share the fragment's onClick, which tells them apart by identity.
        mClearButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        // Keyboard Listener
        mYourLettersListener = new KeyboardTouchListener(getActivity(), mYourLetters, mKeyboard);
        // Two listeners attach the same custom keyboard view to the two input fields.
        mBoardLettersListener = new KeyboardTouchListener(getActivity(), mContainsLetters, mKeyboard);

        // Pressing Done on the board-letters field runs the same search as the search button.
        mContainsLetters.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver", "search_by_keyboard");
                    onSearch(null);
                    return true;
                }

                return false;
            }
        });

        // One shared watcher filters both fields to letters; its LETTER_PATTERN is also used by
        // validate_input.
        LetterOnlyWatcher watcher = new LetterOnlyWatcher(getActivity());
        mYourLetters.addTextChangedListener(watcher);
        mContainsLetters.addTextChangedListener(watcher);

        // Show/Hide completion Button on focus
        mYourLetters.setOnFocusChangeListener(new WordSolverFirstFocusListener(this));

        mContainsLetters.setOnFocusChangeListener(new WordSolverSecondFocusListener(this));

        // Tapping a result either opens the in-app definition or a browser dictionary page,
        // depending on the selected dictionary and the definition preference.
        mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Preferences are read on each tap so a settings change takes effect without
                // rebuilding the listener.
                boolean enableDefinition = mPreferences.getBoolean("enable_definition", true);
                // The preference stores the dictionary as a string index into
                // DictionaryType.values(); for example "2" selects the third enum constant, and a
                // value outside the enum range throws here.
                int definitionIndex = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
                WordDictionary.DictionaryType dType = WordDictionary.DictionaryType.values()[definitionIndex];
                String languageList[] = getResources().getStringArray(R.array.definition_language_list);
                String language = "en";
                // Falls back to "en" when the language array is shorter than the dictionary enum,
                // so higher indexes still get a language code.
                if(definitionIndex < languageList.length) {
                    language = languageList[definitionIndex];
                }

                // Position 0 is the non-selectable header added below, so result index is position
                // minus one; for example tapping position 3 looks up mResults.get(2).
                if (enableDefinition && !mResults.isEmpty() && position > 0 && position <= mResults.size()) {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver", "definition_lookup_" + language);
                    // The listed English word lists use the activity's own definition view; every
                    // other dictionary opens a web dictionary in the browser.
                    if(dType == WordDictionary.DictionaryType.ENGLISH_WWF || dType == WordDictionary.DictionaryType.TWL
                            || dType == WordDictionary.DictionaryType.SOWPODS || dType == WordDictionary.DictionaryType.ENABLE
                            || dType == WordDictionary.DictionaryType.ENGLISH_SGO) {
                        if (getActivity() != null) {
                            ((ZenraDor) getActivity()).showDefinition(mResults.get(position - 1).text.toLowerCase(Locale.ROOT));
                        }
                    }
                    else {
                        // The page URL is built from the language code as subdomain and the
                        // lower-cased word, using Locale.ROOT so the word is not altered by the
                        // device locale.
                        final String url = String.format("https://%s.thefreedictionary.com/%s", language,
                                mResults.get(position - 1).text.toLowerCase(Locale.ROOT));
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }
            }
        });

        // view creation with inflater
        mListViewHeader = (ViewGroup) inflater.inflate(R.layout.word_header, mResultsListView, false);

        // add view to ListView
        mResultsListView.addHeaderView(mListViewHeader, null, false);

        // Initialize info for the list view
        boolean shouldColor = mPreferences.getBoolean("pref_color_wild_card", true);
        // Initial adapter settings come from preferences; doResults re-reads and re-applies them
        // on each result set.
        boolean showLength = mPreferences.getBoolean("pref_show_length_column", true);
        // The adapter is built over the same mResults list object, so clearing that list in
        // onClear empties the table once notifyDataSetChanged runs.
        mAdapter = new WordListAdapter(getActivity(), mResults, shouldColor, showLength,mIsInvisible);
        mResultsListView.setAdapter(mAdapter);

        // Needs mListViewHeader and mAdapter, both created just above.
        initHeaderView();

        // Set listener for word search
        mDictionary = ((ZenraDorFreeApplication) getActivity().getApplicationContext()).getDictionary();
        // Registers this fragment for result callbacks; onDestroy removes it so a finished search
        // does not call into a dead fragment.
        mDictionary.addResultListener(this);

        // Set default value for search type
        mAnyRb.setChecked(true);

        // Calling the change handler with an empty key applies every preference once at start-up,
        // since the handler ignores the key and re-reads all settings.
        onSharedPreferenceChanged(mPreferences, "");

        // Restore previous app state
        if (savedInstanceState != null) {
            // Restores fields, radio buttons, results and the invisible flag; it runs after the
            // default "any" selection so a saved mode overrides it.
            onRestoreInstanceState(savedInstanceState);
        }

        // Applies the invisible flag now that all views exist; calls made before this point only
        // stored the flag.
        setInvisible(mIsInvisible);

        // Show the privacy policy update notice
        if (GdprManager.hasPrivacyPolicyUpdate()) {
            // The notice stays visible until its OK button records that the update was seen.
            showPrivacyPolicyUpdateView(v);
        }

        // Returned view is the whole layout root, also later reachable through getView for
        // keyboard hiding and relayout.
        return v;
    }

    /**
     * Tears down in reverse of setup: stop dictionary callbacks, stop preference callbacks, unbind
     * the handler, release the keyboard, then drop references.
     */
    @Override
    public void onDestroy() {
        // remove listener
        if (mDictionary != null) {
            // Guarded because a restored fragment could be destroyed before onCreateView ran and
            // set the dictionary.
            mDictionary.removeResultListener(this);
        }

        // Remove listener for settings changed
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // Set member handler variables to null
        mResultHandler.setSolver(null);

        // Keyboard listener cleanup
        mKeyboard.detachListener();
        // Both field listeners are disabled after the keyboard view detaches its listener.
        mYourLettersListener.disable();
        mBoardLettersListener.disable();

        //Force cleanup for any requests
        mResults = null;
        // Clearing these makes later doResults or onResults calls see null and take their null
        // branches.
        mDictionary = null;

        // Superclass teardown runs last, after the fragment's own listeners are gone.
        super.onDestroy();
    }

    /**
     * Pausing stops result delivery while the fragment is not in the foreground; resuming in
     * onResume releases anything held.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pending results are kept rather than applied to views that may be going away.
        mResultHandler.pause();
    }

    /**
     * Rebuilds inputs and results from a bundle written by onSaveInstanceState; it requires the
     * views from onCreateView to exist.
     */
    public void onRestoreInstanceState(Bundle savedState) {
        String yourLetters, containsLetters;
        boolean isBeginningRb, isEndRb, isAnyRb;

        // Restore data
        yourLetters = savedState.getString(BUNDLE_YOUR_LETTERS);
        containsLetters = savedState.getString(BUNDLE_CONTAINS_LETTERS);
        isBeginningRb = savedState.getBoolean(BUNDLE_BEGINNING_RB);
        isEndRb = savedState.getBoolean(BUNDLE_END_RB);
        isAnyRb = savedState.getBoolean(BUNDLE_ANY_RB);
        // Null when the saved state held no results, in which case no table is shown.
        mResults = savedState.getParcelableArrayList(BUNDLE_RESULTS);
        // Defaults to false when absent, which overrides any flag read earlier from the arguments.
        mIsInvisible = savedState.getBoolean(IS_INVISIBLE_ARGUMENT);

        // Set member variables with new results
        mYourLetters.setText(yourLetters);
        mContainsLetters.setText(containsLetters);
        mBeginningRb.setChecked(isBeginningRb);
        mEndRb.setChecked(isEndRb);
        mAnyRb.setChecked(isAnyRb);

        // if mResults is not null, restore results
        if (mResults != null && !mResults.isEmpty()) {
            // An empty list is skipped here, so a restored placeholder-free empty list leaves the
            // table hidden; a non-empty one is re-sorted and displayed.
            doResults();
        }
    }

    /**
     * Dictionary callback, possibly delivered off the UI thread; it only copies data and posts a
     * message, leaving all view work to the handler.
     */
    @Override
    public void onResults() {
        // Store the results locally
        WordDictionary dictionary = mDictionary;
        // Stays null if the fragment was destroyed, which the handler treats as "keep current
        // results".
        ArrayList<Word> results = null;
        // Reading the field once into a local avoids a null dereference if onDestroy clears
        // mDictionary between the check and the call.
        if (dictionary != null) {
            // Copies into a new ArrayList so later changes inside the dictionary do not alter the
            // list being displayed.
            results = new ArrayList<>(dictionary.getResults());
        }

        // Handler to post results on the UI thread
        mResultHandler.sendMessage(mResultHandler.obtainMessage(0, results));
    }

    /**
     * Rebinds the handler to this fragment before resuming it, so any results held during the
     * pause are delivered to a live fragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Recreate the activity if the theme changed
        // When the theme no longer matches the one the activity was built with, the activity is
        // recreated so the new theme takes effect.
        if (mActivity.mCurrentTheme != AppPreferences.getTheme(mActivity)) {
            // Recreating rebuilds the activity with the new theme; the rest of this method still
            // runs on the current instance.
            mActivity.recreate();
        }

        // Must precede resume, otherwise a held message could be processed with a null solver.
        mResultHandler.setSolver(this);
        mResultHandler.resume();
    }

    /**
     * Saves field text, the selected mode, the invisible flag and a capped copy of the results.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The cap below keeps the bundle from growing with very large searches.
        outState.putString(BUNDLE_YOUR_LETTERS, mYourLetters.getText().toString());
        outState.putString(BUNDLE_CONTAINS_LETTERS, mContainsLetters.getText().toString());
        outState.putBoolean(BUNDLE_BEGINNING_RB, mBeginningRb.isChecked());
        outState.putBoolean(BUNDLE_END_RB, mEndRb.isChecked());
        outState.putBoolean(BUNDLE_ANY_RB, mAnyRb.isChecked());
        outState.putBoolean(IS_INVISIBLE_ARGUMENT, mIsInvisible);

        // Save at most MAX_RESULTS words
        if (mResults != null) {
            // With 2500 results only the first 1000 are saved, copied into a new ArrayList because
            // subList returns a view that putParcelableArrayList cannot take; at or under 1000 the
            // live list is saved as is.
            ArrayList<Word> savedResults = mResults.size() > MAX_RESULTS
                    ? new ArrayList<>(mResults.subList(0, MAX_RESULTS)) : mResults;
            outState.putParcelableArrayList(BUNDLE_RESULTS, savedResults);
        }
    }

    /**
     * Applies mResults to the table: it re-reads display preferences, sorts, shows the list, ends
     * progress and re-enables the buttons that onSearch disabled.
     */
    public void doResults() {

        // Good mResults to receive
        if (mResults != null) {
            // Logs the count before the placeholder below is added, so an empty search logs zero.
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow",
                    "doResults", "mResults = " + mResults.size());

            // An empty search gets a single placeholder word so the table shows a row instead of
            // nothing; the list then has size 1.
            if (mResults.size() <= 0) {
                //create fake word that the listview will display
                mResults.add(new Word("***NO_RESULTS***"));
            }

            // Re-read on each result set so colour and length settings changed since the last
            // search apply.
            boolean shouldColor = mPreferences.getBoolean("pref_color_wild_card", true);
            boolean showLength = mPreferences.getBoolean("pref_show_length_column", true);

            // Reset adapter info
            mAdapter.setWords(mResults);
            // Settings are pushed before sortWords so sorting sees the current word list.
            mAdapter.setColorWildCards(shouldColor);
            mAdapter.setShowLength(showLength);
            // Sorts by whatever column and direction the header last selected.
            mAdapter.sortWords();

            // Set adapter in the table
            mResultsListView.setAdapter(mAdapter);
            // In landscape this also slides the card to make room for the list.
            showResultsListView();

        } else {
            // no results to send back
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "doResults", "mResults is null!");
            // Null results only occur after teardown or a null handler payload with no earlier
            // list; the user sees a dialog instead of a table.
            showError("Error 101 - doResults::mResults Null. Please report support@company.example.");
        }

        // The activity may be gone if results arrive during teardown, hence the null check.
        if (getActivity() != null) {
            ((ZenraDor) getActivity()).onEndProgress();
        }

        // Enable the buttons
        mClearButton.setEnabled(true);
        // Both branches re-enable searching, so a failed search never leaves the buttons locked.
        mSearchButton.setEnabled(true);

    }

    /**
     * Resets both fields and the mode, hides and empties the table, then refocuses the rack field
     * and sends it a synthetic touch.
     */
    public void onClear(@SuppressWarnings("UnusedParameters") View v) {
        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver", "clear_button_tapped");

        // Clear input fields
        mYourLetters.setText("");
        // Emptied text passes through the letter-only watcher like any other edit.
        mContainsLetters.setText("");

        // Reset default value
        mAnyRb.setChecked(true);

        // Hide the listview
        hideResultsListView();

        // Clear the listview
        if (mResults != null) {
            // Clearing the shared list object, not replacing it, keeps the adapter pointing at the
            // same list.
            mResults.clear();
            // Tells the list view that its backing list changed size.
            mAdapter.notifyDataSetChanged();
        }

        // Focus is moved before the touch so the synthetic event lands on the focused field.
        mYourLetters.requestFocus();

        // Trigger a click on the keyboard
        long downTime = 0;
        // Zero times and a point of (100, 100) are enough for a single ACTION_DOWN; no matching
        // ACTION_UP is sent here.
        long eventTime = 0;
        int action = MotionEvent.ACTION_DOWN;
        float x = 100;
        float y = 100;

        float pressure = 0.5f;
        float size = 5;
        int metaState = 0;
        float precisionX = 1.0f;
        float precisionY = 1.0f;
        int deviceId = 0;
        int edgeFlags = 0;
        // Uses the full obtain overload with pressure, size and precision so the event looks like
        // a real finger press.
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime,
                action, x, y, pressure, size, metaState, precisionX,
                precisionY, deviceId, edgeFlags);

        // Delivered straight to the field, bypassing the window, so it goes through the field's
        // own touch handling.
        mYourLetters.dispatchTouchEvent(downEvent);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one toast near the
     * top of the screen and logging which rule failed: empty rack, rack too long, too many
     * wildcards, board letters too long, then invalid characters in either field.
     */
    private boolean validate_input() {
        String yourLetters = mYourLetters.getText().toString();
        String containsLetters = mContainsLetters.getText().toString();
        Toast toast;

        // check if both are empty
        if (yourLetters.length() <= 0) {
            // An empty rack is always rejected, even if board letters were given.
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "letters_empty");
            toast = Toast.makeText(getActivity(), getString(R.string.lettersEmptyError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // Check length of the string
        if (yourLetters.length() > MAX_ENTRY_LENGTH) {
            // Example: a 13-character rack fails here before the wildcard count is checked.
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "your_letters_too_long");
            toast = Toast.makeText(getActivity(), getString(R.string.lettersLengthError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // Both wildcard symbols defined by WordDictionary are counted separately and summed.
        int anyCount = GameHelper.countChar(WordDictionary.anyChar, yourLetters);
        int blankCount = GameHelper.countChar(WordDictionary.blank, yourLetters);
        // Example: one anyChar plus two blanks gives 3, which exceeds MAX_WILD_CARDS and fails.
        if (anyCount + blankCount > MAX_WILD_CARDS) {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "too_many_wildcards");
            toast = Toast.makeText(getActivity(), getString(R.string.lettersWildCardError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // Board letters may be empty but not longer than the rack limit.
        if (containsLetters.length() > MAX_ENTRY_LENGTH) {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "board_letters_too_long");
            toast = Toast.makeText(getActivity(), getString(R.string.boardLettersLengthError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // Check for valid characters
        String mAllowedCharacters = LetterOnlyWatcher.LETTER_PATTERN;
        // The whole rack must match the same pattern the input watcher enforces.
        if (!yourLetters.matches(mAllowedCharacters)) {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "invalid_letter");
            toast = Toast.makeText(getActivity(), getString(R.string.invalidCharacterError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // The board-letters pattern check only applies when something was typed there.
        if (containsLetters.length() > 0 && !containsLetters.matches(mAllowedCharacters)) {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver_validate_input", "invalid_letter");
            toast = Toast.makeText(getActivity(), getString(R.string.invalidBoardCharacterError), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return false;
        }

        // Reaching here means both fields are within length, within the wildcard budget and made
        // of allowed characters.
        return true;
    }

    /**
     * Starts a search only when input validates and no dictionary search is in progress; otherwise
     * it does nothing beyond the validation toast.
     */
    public void onSearch(@SuppressWarnings("UnusedParameters") View v) {

        // Check given data
        if (validate_input() && !mDictionary.isSearching()) {
            // The activity's progress indicator is closed again in doResults.
            if (getActivity() != null) {
                ((ZenraDor) getActivity()).onStartProgress(getString(R.string.solving));
            }
            // The game selection is logged as stored, a string index with "0" as default.
            String gameSelected = mPreferences.getString("game_select", "0");
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "solve_request", gameSelected);

            // hide the keyboard
            hideKeyboard();

            // Run before the ad decision because the result decides whether an ad is requested.
            final boolean rateViewShown = checkShowRateView();

            // Paid users never get the ad; free users get it only when the rating check did not
            // launch the in-app review.
            if(!PurchaseStore.isFullVersion(getActivity()) && !rateViewShown) {
                if (getActivity() != null) {
                    ((ZenraDor) getActivity()).onRequestFullScreenAd();
                }
            }

            // What do we search
            if (mBeginningRb.isChecked()) {
                // Each mode starts its own thread that reads both fields, lower-cases them with
                // the default locale and calls the matching dictionary search; results come back
                // through onResults.
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "solve_request", "begins_with");
                // The search runs off the UI thread so a long dictionary scan does not block
                // input.
                new Thread() {
                    @Override
                    public void run() {
                        // Field text is read when the thread runs, not when the button was
                        // pressed.
                        String yourLetters = mYourLetters.getText().toString();
                        String containLetters = mContainsLetters.getText().toString();

                        // Lower-casing uses the device locale, unlike the Locale.ROOT used when
                        // building definition lookups.
                        yourLetters = yourLetters.toLowerCase(Locale.getDefault());
                        containLetters = containLetters.toLowerCase(Locale.getDefault());

                        // Match words that begin with the given board letters, built from the
                        // rack.
                        mDictionary.searchBeginning(yourLetters, containLetters);
                    }
                }.start();

            } else if (mEndRb.isChecked()) {
                // Same as above but matching words that end with the board letters.
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "solve_request", "ends_with");
                new Thread() {
                    @Override
                    public void run() {
                        String yourLetters = mYourLetters.getText().toString();
                        String containLetters = mContainsLetters.getText().toString();

                        yourLetters = yourLetters.toLowerCase(Locale.getDefault());
                        containLetters = containLetters.toLowerCase(Locale.getDefault());

                        mDictionary.searchEnding(yourLetters, containLetters);
                    }
                }.start();

            } else if (mAnyRb.isChecked()) {
                // Default mode, matching the board letters anywhere in the word.
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "solve_request", "any");
                new Thread() {
                    @Override
                    public void run() {
                        String yourLetters = mYourLetters.getText().toString();
                        String containLetters = mContainsLetters.getText().toString();

                        yourLetters = yourLetters.toLowerCase(Locale.getDefault());
                        containLetters = containLetters.toLowerCase(Locale.getDefault());

                        mDictionary.searchContaining(yourLetters, containLetters);
                    }
                }.start();

            }

            // Disabled until doResults runs, which prevents a second search from being queued
            // while one is pending.
            mClearButton.setEnabled(false);
            mSearchButton.setEnabled(false);
        }
    }

    // Nothing to do once the review flow has finished
    public static void ignoreTask(Task task) {}

    /**
     * Wires the three header columns to sort the adapter and, on each call, applies the
     * length-column preference; it is called again on every preference change.
     */
    private void initHeaderView() {

        // search by letter
        final ImageView imgAlpha = mListViewHeader.findViewById(R.id.alpha_iv);
        final ImageView imgLength = mListViewHeader.findViewById(R.id.length_iv);
        final ImageView imgScore = mListViewHeader.findViewById(R.id.score_iv);

        // Theme-resolved arrow drawables used when not in invisible mode; invisible mode swaps in
        // fixed drawables.
        int ascDrawable = GameHelper.resolveThemeAttribute(mActivity, R.attr.ascendingDrawable);
        int desDrawable = GameHelper.resolveThemeAttribute(mActivity, R.attr.descendingDrawable);

        // search by letter
        final RelativeLayout header_alpha = mListViewHeader.findViewById(R.id.header_alpha);
        // Tapping the active column flips its direction; tapping another column selects it in
        // descending order and shows only its arrow.
        header_alpha.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Same column: toggle DECENDING to ASCENDING or back, updating only this arrow.
                if (mAdapter.getSortColumn() == WordListAdapter.SortColumn.ALPHABETICAL) {
                    // Any direction other than DECENDING is treated as ascending, so it flips to
                    // DECENDING.
                    if (mAdapter.getSortDirection() == WordListAdapter.SortDirection.DECENDING) {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.ASCENDING);
                        imgAlpha.setImageResource(mIsInvisible ? R.drawable.ascending_invisible : ascDrawable);
                    } else {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                        imgAlpha.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);
                    }
                } else {
                    // New column always starts descending.
                    mAdapter.setSortColumn(WordListAdapter.SortColumn.ALPHABETICAL);
                    mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                    imgAlpha.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);

                    // Only the active column's arrow is visible; the others stay in the layout as
                    // INVISIBLE so the header does not shift.
                    imgAlpha.setVisibility(View.VISIBLE);
                    imgLength.setVisibility(View.INVISIBLE);
                    imgScore.setVisibility(View.INVISIBLE);
                }

                // Each tap re-sorts the adapter's current words.
                mAdapter.sortWords();
            }
        });

        // search by length
        RelativeLayout header_length = mListViewHeader.findViewById(R.id.header_length);
        // Length column behaves like the alphabetical one.
        header_length.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same toggle rule as the alphabetical column, applied to LENGTH.
                if (mAdapter.getSortColumn() == WordListAdapter.SortColumn.LENGTH) {
                    if (mAdapter.getSortDirection() == WordListAdapter.SortDirection.DECENDING) {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.ASCENDING);
                        imgLength.setImageResource(mIsInvisible ? R.drawable.ascending_invisible : ascDrawable);
                    } else {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                        imgLength.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);
                    }
                } else {
                    // Switching to length hides the other two arrows below.
                    mAdapter.setSortColumn(WordListAdapter.SortColumn.LENGTH);
                    mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                    imgLength.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);

                    imgAlpha.setVisibility(View.INVISIBLE);
                    imgLength.setVisibility(View.VISIBLE);
                    imgScore.setVisibility(View.INVISIBLE);
                }

                mAdapter.sortWords();
            }
        });

        // search by score
        RelativeLayout header_score = mListViewHeader.findViewById(R.id.header_score);
        // Score column behaves like the other two.
        header_score.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Same toggle rule, applied to SCORE.
                if (mAdapter.getSortColumn() == WordListAdapter.SortColumn.SCORE) {
                    if (mAdapter.getSortDirection() == WordListAdapter.SortDirection.DECENDING) {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.ASCENDING);
                        imgScore.setImageResource(mIsInvisible ? R.drawable.ascending_invisible : ascDrawable);
                    } else {
                        mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                        imgScore.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);
                    }
                } else {
                    // Switching to score hides the other two arrows below.
                    mAdapter.setSortColumn(WordListAdapter.SortColumn.SCORE);
                    mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                    imgScore.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);

                    imgAlpha.setVisibility(View.INVISIBLE);
                    imgLength.setVisibility(View.INVISIBLE);
                    imgScore.setVisibility(View.VISIBLE);
                }

                mAdapter.sortWords();
            }
        });

        //Make sure we have correct parameters
        if (mPreferences.getBoolean("pref_show_length_column", true)) {
            // The length column header follows pref_show_length_column, matching the adapter's
            // showLength setting.
            header_length.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the column from layout so the remaining columns take its space.
            header_length.setVisibility(View.GONE);

            // A hidden column cannot stay the sort key, so sorting by length falls back to score
            // descending.
            if(mAdapter.getSortColumn() == WordListAdapter.SortColumn.LENGTH) {
                // Example: length sort active and the column turned off leads to score, DECENDING,
                // with only the score arrow showing.
                mAdapter.setSortColumn(WordListAdapter.SortColumn.SCORE);
                mAdapter.setSortDirection(WordListAdapter.SortDirection.DECENDING);
                imgScore.setImageResource(mIsInvisible ? R.drawable.descending_invisible : desDrawable);

                imgAlpha.setVisibility(View.INVISIBLE);
                imgLength.setVisibility(View.INVISIBLE);
                imgScore.setVisibility(View.VISIBLE);
                // Re-sorted at once so the table matches the new key.
                mAdapter.sortWords();
            }
        }
    }

    /**
     * Shared click handler for the clear and search buttons, dispatched by comparing view
     * identity.
     */
    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through with no effect.
        if (view == mClearButton) {

            onClear(mClearButton);

        } else if (view == mSearchButton) {

            onSearch(mSearchButton);

        }
    }

    /**
     * Ignores the key and re-applies every setting, which is why onCreateView can call it with an
     * empty key to initialise.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Custom keyboard defaults to on when the preference was never set.
        boolean useCustomKeyboard = mPreferences.getBoolean("invisible_keyboard", true);

        // The activity may be detached while preferences change, so the app-level copy is only
        // updated when one exists.
        FragmentActivity parentActivity = getActivity();
        // The local keyboard handling below runs even without an activity.
        if(parentActivity != null) {
            AppPrefs.setUseCustomKeyboard(parentActivity, useCustomKeyboard);
        }

        // Turning the custom keyboard off hides it immediately.
        if (!useCustomKeyboard) {
            mKeyboard.hide();
        }

        // Same string-index encoding as in the item click handler: the stored value indexes
        // DictionaryType.values().
        int dictionaryIndex = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
        // The keyboard layout follows the dictionary, so a change of dictionary changes the keys
        // shown.
        WordDictionary.DictionaryType dType = WordDictionary.DictionaryType.values()[dictionaryIndex];
        mKeyboard.setKeyboard(dType);

        // Key size preference is a string step index, with "0" as default.
        int height = Integer.parseInt(mPreferences.getString("keyboard_key_size", "0"));
        // Each step adds a quarter of the base height: "0" gives 1.0, "2" gives 1.5, "4" gives
        // 2.0.
        double modifier = (height * 0.25) + 1;
        mKeyboard.setKeyHeightModifier(modifier);

        // Relayout is requested only once the view exists, so new key heights take effect.
        if (getView() != null) {
            getView().requestLayout();
        }

        // Change length visibility
        boolean showLength = mPreferences.getBoolean("pref_show_length_column", true);
        // Adapter and header are updated together; initHeaderView handles hiding the header and
        // moving the sort key.
        mAdapter.setShowLength(showLength);

        // Redo the header
        initHeaderView();

    }

    /**
     * Steps the stored rating counter once per call and, when it is in the range 0 to -2, shows a
     * prompt. It returns true only when the in-app review was launched, which onSearch uses to
     * skip the ad.
     */
    public boolean checkShowRateView() {
        boolean shownRatingSnackbar = false;

        // Rated apps or disabled nagging return at once without touching the counter.
        if(AppPrefs.isAppRated(getContext()) || AppPreferences.isNagDisabled(getContext())){
            return shownRatingSnackbar;
        }

        // Counter counts down each search; for example a stored 1 is read as 1, no prompt, and 0
        // is stored.
        int rate = AppPrefs.getRateCounter(getContext());
        // AMAZON builds show the snackbar on three searches in a row (counter 0, -1 and -2); other
        // builds launch the in-app review once.
        if(rate <= 0 && rate >= -2) {
            // Only builds reporting the AMAZON store version take this branch.
            if(((ZenraDorApplication)getActivity().getApplicationContext()).getAppStoreVersion() == AdNetwork.AMAZON) {
                showRatingSnackbar(rate);
            }
            else{
                // After the review request, rate is set to 50 so the decrement below stores 49 and
                // the next prompt comes about 50 searches later.
                showGoogleInAppReview();
                //Set to high enough value so this gets turned off.
                rate = 50;
                // Only this branch reports a shown prompt; the snackbar path returns false, so an
                // ad may still be requested.
                shownRatingSnackbar = true;
            }
        }

        // After the third snackbar (counter -2) the counter restarts at 10, giving ten quiet
        // searches before the next prompt.
        if(rate <= -2) {
            // Reset the counter to 10
            AppPrefs.setRateCounter(getContext(), 10);
        }
        else {
            // Pre-decrement stores one less than read, e.g. 0 becomes -1 for the next search.
            AppPrefs.setRateCounter(getContext(),--rate);
        }

        // False for the early return, for counters outside the prompt range and for the snackbar
        // path.
        return shownRatingSnackbar;
    }

    /**
     * Hides both the system soft keyboard and the custom keyboard view; it needs an attached
     * activity and an existing fragment view.
     */
    private void hideKeyboard() {
        // The window token of the fragment view identifies which window's input to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // The custom keyboard is a separate view and is not affected by the input method manager.
        mKeyboard.hide();
    }

    /**
     * In landscape, stretches the card to the parent's end so the input column fills the width,
     * then makes the list transparent.
     */
    private void hideResultsListView() {
        // Portrait keeps its constraints and only changes list alpha.
        if(mIsLandscape) {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(mConstraintLayout);
            // The enabled CHANGING transition animates this constraint change.
            constraints.connect(R.id.card_view, ConstraintSet.END, R.id.constraint, ConstraintSet.END);
            constraints.applyTo(mConstraintLayout);
        }
        // Alpha 0 hides the list while keeping its space in the layout.
        mResultsListView.setAlpha(0);
    }

    /**
     * In landscape, ends the card at the start of linear_2 so the results column appears beside
     * it, then makes the list opaque.
     */
    private void showResultsListView() {
        if(mIsLandscape) {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(mConstraintLayout);
            // Reverses the constraint set in hideResultsListView.
            constraints.connect(R.id.card_view, ConstraintSet.END, R.id.linear_2, ConstraintSet.START);
            constraints.applyTo(mConstraintLayout);
        }
        // Full opacity restores a list hidden by onClear.
        mResultsListView.setAlpha(1);
    }

    /**
     * Stores the flag and, once views exist, fades inputs and buttons and makes the card
     * transparent, or restores them. The header and adapter are updated either way.
     */
    public void setInvisible(boolean isInvisible) {
        mIsInvisible = isInvisible;
        // Before onCreateView the views are null; the flag is kept and onCreateView applies it
        // later.
        if(mYourLetters == null) {
            return;
        }
        // Invisible mode sets backgrounds to 160 of 255 and other controls to half alpha.
        if(isInvisible) {
            // Drawable alpha uses a 0 to 255 scale, unlike View alpha's 0 to 1.
            mYourLetters.getBackground().setAlpha(160);
            mContainsLetters.getBackground().setAlpha(160);
            mYourLettersClear.setAlpha(0.5f);
            mContainsLettersClear.setAlpha(0.5f);

            mBeginningRb.setAlpha(0.5f);
            mEndRb.setAlpha(0.5f);
            mAnyRb.setAlpha(0.5f);
            mClearButton.setAlpha(0.5f);
            mSearchButton.setAlpha(0.5f);

            // Transparent card lets whatever lies behind the fragment show through.
            mCardView.setCardBackgroundColor(Color.TRANSPARENT);

        }
        else {
            // 255 is the fully opaque drawable alpha.
            mYourLetters.getBackground().setAlpha(255);
            mContainsLetters.getBackground().setAlpha(255);
            mYourLettersClear.setAlpha(1.0f);
            mContainsLettersClear.setAlpha(1.0f);

            mBeginningRb.setAlpha(1.0f);
            mEndRb.setAlpha(1.0f);
            mAnyRb.setAlpha(1.0f);
            mClearButton.setAlpha(1.0f);
            mSearchButton.setAlpha(1.0f);
            // Restores the colour resolved from the theme in onCreateView.
            mCardView.setCardBackgroundColor(mCardBackground);
        }

        // Header colours and arrow drawables depend on the flag, so they are refreshed with it.
        setListViewHeaderForVisibility();
        mAdapter.setInvisible(mIsInvisible);
    }

    /**
     * Sets header text colour and the active column's arrow drawable to match invisible mode and
     * the current sort direction.
     */
    private void setListViewHeaderForVisibility() {
        WordListAdapter.SortDirection currentSort = mAdapter.getSortDirection();
        final int lineColor;

        final int drawableResourceId;

        // Invisible mode uses black text and fixed invisible-style arrows regardless of theme.
        if(mIsInvisible) {
            //Set header text views to the color black
            lineColor = Color.BLACK;

            // Any direction other than ASCENDING uses the descending arrow.
            if(currentSort == WordListAdapter.SortDirection.ASCENDING) {
                drawableResourceId = R.drawable.ascending_invisible;
            }
            else {
                drawableResourceId = R.drawable.descending_invisible;
            }
        } else {
            // Normal mode resolves arrows from the current theme.
            if(currentSort == WordListAdapter.SortDirection.ASCENDING) {
                drawableResourceId = GameHelper.resolveThemeAttribute(mActivity, R.attr.ascendingDrawable);
            }
            else {
                drawableResourceId = GameHelper.resolveThemeAttribute(mActivity, R.attr.descendingDrawable);
            }
            // Text colour is the theme's editTextColor, so header text matches the input fields.
            final TypedArray array = mActivity.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.editTextColor
            });

            // Falls back to 0 (transparent) if the theme defines no colour.
            try {
                lineColor = array.getColor(0, 0);
            } finally {
                // TypedArray must be recycled; the finally block does it even if reading the
                // colour throws.
                array.recycle();
            }
        }

        // All three header labels get the same colour.
        TextView wordText = mListViewHeader.findViewById(R.id.word_header);
        wordText.setTextColor(lineColor);
        TextView lengthText = mListViewHeader.findViewById(R.id.length_header);
        lengthText.setTextColor(lineColor);
        TextView scoreText = mListViewHeader.findViewById(R.id.score_header);
        scoreText.setTextColor(lineColor);

        // Only the active column's arrow image changes; the other arrows keep their drawables and
        // visibility.
        WordListAdapter.SortColumn currentColumn = mAdapter.getSortColumn();
        // Column is read from the adapter so the header follows sorting done in initHeaderView.
        if(currentColumn == WordListAdapter.SortColumn.ALPHABETICAL) {
            ImageView wordImage = mListViewHeader.findViewById(R.id.alpha_iv);
            wordImage.setImageResource(drawableResourceId);
        }
        else if(currentColumn == WordListAdapter.SortColumn.LENGTH) {
            ImageView lengthImage = mListViewHeader.findViewById(R.id.length_iv);
            lengthImage.setImageResource(drawableResourceId);
        }
        else {
            // Any column other than alphabetical or length is treated as score.
            ImageView scoreImage = mListViewHeader.findViewById(R.id.score_iv);
            scoreImage.setImageResource(drawableResourceId);
        }
    }

    /**
     * Shows a simple dialog with the given message and an OK button; it needs an attached
     * activity.
     */
    public void showError(String message) {

        // Builds the dialog on the host activity's context.
        AlertDialog.Builder info = new AlertDialog.Builder(getActivity());
        info.setTitle("Opps");
        info.setMessage(message);
        // OK only dismisses; no other action follows.
        info.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                dialog.dismiss();
            }
        });

        info.show();
    }

    /**
     * Shows a transparent snackbar carrying the rating layout; its text depends on the counter
     * passed from checkShowRateView.
     */
    public void showRatingSnackbar(int counter) {
        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "word_solver", "show_rate_view");

        // Anchored to the rating view so it appears there; the empty text is hidden next.
        Snackbar snackbar = Snackbar.make(mRatingLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // The stock snackbar text is made invisible so only the inflated rating layout shows.
        layout.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        // Transparent background lets the custom layout provide all visuals.
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Inserted at index 0 so it sits before the snackbar's own children.
        layout.addView(getLayoutInflater().inflate(R.layout.rating, null), 0);

        // Counter -1 and -2 get different wording; 0 keeps the layout's default text.
        if(counter == -1) {
            TextView contentTV = layout.findViewById(R.id.content);
            contentTV.setText(R.string.snackbar_content_1);
        }
        else if(counter == -2) {
            TextView contentTV = layout.findViewById(R.id.content);
            contentTV.setText(R.string.snackbar_content_2);
        }

        // Shown before the tap listener is attached; the listener is still set while the snackbar
        // is on screen.
        snackbar.show();
        // The whole rating row is the tap target and opens the store page.
        View rateLinearLayout = layout.findViewById(R.id.rate_linear);
        // The listener holds this fragment and calls into it on tap.
        rateLinearLayout.setOnClickListener(new WordSolverFirstClickListener(this));
        View clickHereTV = rateLinearLayout.findViewById(R.id.rate_click);
        // The inner "click here" text is made non-clickable so taps fall through to the row.
        clickHereTV.setClickable(false);
    }

    /**
     * Empties the rack field, focuses it and sends a down and an up touch at (0, 0) so the field
     * behaves as if tapped.
     */
    public static void onYourLettersClearTapped(WordSolver solver, View clearView) {
        AnalyticsLogger.logAnalyticsEvent(solver.getContext(), "app_flow", "word_solver", "your_letters_clear");
        // Static form takes the fragment explicitly and reaches its private fields.
        solver.mYourLetters.setText("");
        // Focus first so the synthetic touch goes to the focused field.
        solver.mYourLetters.requestFocus();

        // Trigger a click on the keyboard
        float clickX = 0;
        float clickY = 0;
        int metaState = 0;
        // Current uptime is used for both down and event time, unlike the zero times in onClear.
        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, clickX, clickY, metaState);
        solver.mYourLetters.dispatchTouchEvent(downEvent);

        // The matching ACTION_UP completes the tap.
        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, clickX, clickY, metaState);
        solver.mYourLetters.dispatchTouchEvent(upEvent);
    }

    /**
     * Same as the rack clear handler, applied to the board-letters field.
     */
    public static void onContainsLettersClearTapped(WordSolver solver, View clearView) {
        AnalyticsLogger.logAnalyticsEvent(solver.getContext(), "app_flow", "word_solver", "contains_clear");
        // Text and focus changes follow the same order as in onYourLettersClearTapped.
        solver.mContainsLetters.setText("");
        solver.mContainsLetters.requestFocus();

        // Trigger a click on the keyboard
        float clickX = 0;
        float clickY = 0;
        int metaState = 0;
        // Down and up events at (0, 0) simulate a tap on the field.
        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, clickX, clickY, metaState);
        solver.mContainsLetters.dispatchTouchEvent(downEvent);

        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, clickX, clickY, metaState);
        solver.mContainsLetters.dispatchTouchEvent(upEvent);
    }

    /**
     * Shows the default hint only while the rack field has focus and clears it otherwise.
     */
    public static void onYourLettersFocusChanged(WordSolver solver, View v, boolean hasFocus) {

        // The hint is a resource string when focused and empty when not.
        if (hasFocus) {
            solver.mYourLetters.setHint(R.string.hintDefault);
        } else {
            solver.mYourLetters.setHint("");
        }
    }

    /**
     * Same hint rule for the board-letters field.
     */
    public static void onContainsLettersFocusChanged(WordSolver solver, View v, boolean hasFocus) {
        if (hasFocus) {
            solver.mContainsLetters.setHint(R.string.hintDefault);
        } else {
            solver.mContainsLetters.setHint("");
        }
    }

    /**
     * Marks the app as rated and opens its store listing, preferring the store app and falling
     * back to the web listing.
     */
    public static void onRateViewTapped(WordSolver solver, View v) {
        AnalyticsLogger.logAnalyticsEvent(solver.getContext(), "app_flow", "word_solver", "rate_view_tapped");
        // Set before opening the store, so checkShowRateView stops prompting even if the user
        // backs out.
        AppPrefs.setAppRated(solver.getContext(), true);
        // The listing is identified by this app's package name.
        String packageName = solver.getActivity().getApplicationContext().getPackageName();

        //Test if on Amazon
        if (((ZenraDorApplication) (solver.getContext().getApplicationContext())).getAppStoreVersion() == AdNetwork.AMAZON) {
            // If no store app handles the store URI, ActivityNotFoundException sends the user to
            // the web listing instead.
            try {
                solver.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                //Go to web page
                solver.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)));
            }
        } else {

            //Market might not be available

            try {
                // Same fallback for non-AMAZON builds, using the market scheme first.
                solver.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                //Go to web page
                solver.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }

        }
    }

    /**
     * Launches the in-app review flow only when the request task succeeded; a failed request ends
     * silently.
     */
    public static void onReviewFlowRequested(WordSolver solver, ReviewManager manager, Task task) {
        // Failure is not retried or reported.
        if (task.isSuccessful()) {
            // The raw Task result is cast to ReviewInfo, which is the type requestReviewFlow
            // produces.
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            manager.launchReviewFlow(solver.getActivity(), reviewInfo)
                    .addOnCompleteListener(new WordSolverTaskListener());
        }
    }

    /**
     * The review request is asynchronous. WordSolverReviewListener passes the result to
     * onReviewFlowRequested.
     */
    public void showGoogleInAppReview() {
        // The manager is created per call and passed on with the request.
        ReviewManager manager = ReviewManagerFactory.create(getActivity());

        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The listener receives the manager as well, so the follow-up can launch the flow on it.
        request.addOnCompleteListener(new WordSolverReviewListener(this, manager));

    }

    /**
     * Reveals the privacy-policy update panel, fills its text with the policy URL as a clickable
     * link, and hides it when OK is pressed.
     */
    public void showPrivacyPolicyUpdateView(View parent) {
        ConstraintLayout updateView = parent.findViewById(R.id.update_layout);
        // The panel is in the main layout and hidden until this call.
        updateView.setVisibility(View.VISIBLE);

        TextView updateHeader = parent.findViewById(R.id.update_header);
        updateHeader.setText(R.string.update_header);

        TextView updateBody = parent.findViewById(R.id.update_body);
        updateBody.setClickable(true);
        // LinkMovementMethod lets links in the HTML body respond to taps.
        updateBody.setMovementMethod(LinkMovementMethod.getInstance());
        // The URL is substituted into the formatted body string.
        String text = getString(R.string.update_body, ZenraDor.PRIVACY_POLICY_URL);
        // The body is parsed as HTML so its link markup becomes a clickable span.
        updateBody.setText(Html.fromHtml(text));

        ImageView updateOk = parent.findViewById(R.id.update_ok);
        // OK both records the update as viewed and hides the panel, so it is not shown again on
        // the next view creation.
        updateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before hiding, which makes hasPrivacyPolicyUpdate false for later
                // screens.
                GdprManager.setPrivacyPolicyUpdateViewed();
                updateView.setVisibility(View.GONE);
            }
        });
    }
}
