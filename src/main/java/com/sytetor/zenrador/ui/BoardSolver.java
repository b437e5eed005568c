/*
 * A fragment for a word-game solver: the user builds a board and rack by dragging letters, asks
 * for a solve, and then browses, previews and places the results. onSearch locks editing and runs
 * WordDictionary.solveBoard on a background thread. The dictionary reports back through
 * onBoardRowEval and onBoardResults, which post their work to mHandler; doResults then fills the
 * results gallery. Choosing a result previews it on the board, and the place button commits it.
 * The board goes into SharedPreferences as JSON on pause and on save, and the results go into the
 * instance bundle; onCreateView applies the game settings from preferences and then restores that
 * state. The fragment also imports boards from screenshots, can delete the source image, and shows
 * rating prompts, a remove-ads placeholder and a privacy banner.
 */
package com.sytetor.zenrador.ui;

import app.scoring.GameType;
import app.scoring.WwfVariant;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sytetor.galleryui.R;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.RecoverableSecurityExceptionCheck;
import com.sytetor.zenrador.RecoverableSecurityExceptionCast;
import com.sytetor.zenrador.RecoverableSecurityUserActionGetter;
import com.sytetor.zenrador.RemoteActionIntentGetter;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.billing.PurchaseStore;
import com.sytetor.zenrador.common.Word;
import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.screenshot.ScreenParserActivity;
import com.sytetor.zenrador.ui.dragdrop.DragArea;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.board2.BoardListener;
import app.board2.BoardStore;
import app.board2.BoardType;
import app.board2.SavedBoard;
import app.board2.Tile;
import app.core.AdNetwork;
import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.log.DebugLog;
import app.permission.PermissionHelper;
import app.platform.MediaUriDeleter;
import dictionary.ResultsListener;
import dictionary.WordDictionary;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardSolver extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        BoardListener, ResultsListener
{
    private static final String ONLY_SUPPORT_CLASSIC_TILES_KEY = "only_support_classic_tiles_key";

    // Preference and bundle keys for the saved solver state
    private static final String SAVED_BOARD_KEY = "TempBoard";
    /**
     * Bundle key for whether a solve was running when state was saved; onRestoreState uses it to
     * rebuild the busy UI.
     */
    private static final String SAVED_BOARD_SEARCHING_KEY = "BoardSolverSearch";
    /**
     * Bundle key for the results list, capped at MAX_RESULTS entries when written.
     */
    private static final String SAVED_RESULTS_KEY = "BoardResults";
    /**
     * Stored in preferences rather than the bundle; it holds the gallery's selected position and
     * is read back to pick the preview word again after a restore.
     */
    private static final String SAVED_RESULTS_SELECTION_KEY = "BoardResultsSelection";
    /**
     * Bundle key for whether the results panel was visible; it is only consulted when no search
     * was running.
     */
    private static final String SAVED_RESULT_DISPLAYED_KEY = "BoardResultsDisplayed";
    
    /**
     * Set by onSearch and cleared by onBoardResults; saved in the bundle so a recreated fragment
     * can show the progress state again.
     */
    private Boolean mSearchingBoard; // Are we currently searching this board
    /**
     * Re-entrancy guard for onImportScreenshot; it is set just before the screenshot activity is
     * launched and cleared in onResume once control returns.
     */
    private Boolean mImportingScreenshot; // True if we're in the process of importing a screenshot

    // Uri of the most recent screenshot to delete
    private Uri mScreenshotToDeleteUri;

    /**
     * When true, the board, rack, keyboard and buttons are hidden and the background made
     * transparent; the starting value comes from the fragment arguments.
     */
    private boolean mIsInvisible;

    /**
     * Resting elevation of the rack card, restored when results are closed; the card is flattened
     * to 0 while searching or while results are shown.
     */
    private float mCardElevation; // Read from the theme

    public static final String BUNDLE_CURRENT_BOARD = "BoardSolverCurrentBoard";

    // Name used for the temporary saved board
    private static final String BUNDLE_TEMP_BOARD = "_BoardSolverTempBoard";
    /**
     * Argument key written by newInstance and read back in onCreate and again in onCreateView.
     */
    private static final String IS_INVISIBLE_ARGUMENT = "WordSolverIsInvisible";
    /**
     * Request codes that let onActivityResult tell the screenshot-deletion permission prompt apart
     * from the screenshot parser activity.
     */
    private static final int DELETE_SCREENSHOT_PERMISSION_INTENT = 102;
    private static final int IMPORT_SCREENSHOT_ACTIVITY_ID = 101;
    /**
     * Upper bound on results written to the instance bundle. For example, 1500 results are cut to
     * the first 1000, while 800 are stored as they are.
     */
    private static final int MAX_RESULTS = 1000;

    /**
     * Created in onCreateView on the UI thread, so runnables posted from the solver callbacks run
     * on that thread in the order they were posted.
     */
    private Handler mHandler;
    private DeleteArea mDeleteArea;
    private DragArea mBackground;
    private DragKeyboard mDragKeyboard;
    private RackView mRackView;
    private BoardView mBoardView;
    private View mBoardRackCL;

    private CardView mRackViewContainer;

    private ImageView mBoardSearchButton;
    private Button mBoardManagementButton;

    private Button mScreenshotButton;
    private androidx.constraintlayout.widget.Group mResultsBoardLayout;
    private androidx.constraintlayout.widget.Group mProgressGroup;
    private TextView mProgressTextView;
    private TextView mNoResultsTextView;
    private Gallery mResultsGallery;
    private Button mResultsPlaceButton;
    private Button mResultsCloseButton;

    /**
     * Set when the board management screen is opened, so repeated taps can't open it twice;
     * cleared in onResume.
     */
    private Boolean mImportingBoard;

    /**
     * Results shown by the gallery. When the full version isn't owned, an entry with empty text
     * sits at index 0 as a remove-ads placeholder, so gallery positions are then shifted by one.
     */
    private ArrayList<Word> mResults;

    // Used to share dragged letters between drag and drop spaces
    private SparseArray<LetterTileView> mDragLetters = new SparseArray<LetterTileView>();

    /**
     * These are defaults only. onLoadGame replaces the game and board type from preferences, mDict
     * is set in onCreateView and onSharedPreferenceChanged, and mWwfGame changes only in
     * onSharedPreferenceChanged.
     */
    private GameType mGame = GameType.WORDSWITHFRIENDS;
    private WwfVariant mWwfGame = WwfVariant.WWF;
    private WordDictionary.DictionaryType mDict = WordDictionary.DictionaryType.ENGLISH_WWF;
    private BoardType mBoardType = BoardType.CLASSIC;

    private SharedPreferences mPreferences;
    private WordDictionary mDictionary;
    private ZenraDor mActivity;
    private BoardStore mBoardManager;
    /**
     * Null when nothing is being previewed; the place button does nothing while it is null.
     */
    private Word mPreviewWord; // Selected result is used for preview

    /**
     * The Boolean fields are boxed, so they are set to false here; left null, conditions such as
     * !mImportingBoard would throw when unboxed.
     */
    public BoardSolver()
    {
        // Required empty public constructor
        mSearchingBoard = false;
        mImportingScreenshot = false;
        mImportingBoard = false;

        mIsInvisible = false;
    }
    
    /**
     * Passes the flag through the argument bundle, which the framework keeps across fragment
     * recreation, rather than through a constructor parameter.
     */
    public static BoardSolver newInstance(boolean isInvisible)
    {
        BoardSolver fragment = new BoardSolver();
        Bundle fragArgs = new Bundle();
        fragArgs.putBoolean(IS_INVISIBLE_ARGUMENT, isInvisible);
        fragment.setArguments(fragArgs);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host activity must be a ZenraDor, or the cast throws ClassCastException. The
        // reference is used later for the permission helper, ads, remove-ads and theme checks.
        mActivity = (ZenraDor)getActivity();

        if (getArguments() != null)
        {
            mIsInvisible = getArguments().getBoolean(IS_INVISIBLE_ARGUMENT, false);
        }
    }

    /**
     * Assumes onCreateView has run, since the views and mPreferences it touches are set there.
     * Listeners are removed first so the dictionary and board store stop calling into a fragment
     * that is being torn down.
     */
    @Override
    public void onDestroy()
    {
        if(mDictionary != null)
        {
            mDictionary.removeBoardListener(this);
        }

        if(mBoardManager != null)
        {
            mBoardManager.removeListener(this);
        }

        mBoardView.detachTiles();
        mRackView.refreshTiles();
        mDragKeyboard.reset();

        mPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // mDictionary is nulled so that onBoardResults, which checks it, no longer copies results
        // after destruction.
        mResults = null;
        mDictionary = null;

        super.onDestroy();
    }

    /**
     * Takes a snapshot of the current rack and board letters, with the active game and board type,
     * under the requested name and hands it to the board store.
     */
    @Override
    public void saveBoardRequest(String boardName)
    {
        SavedBoard board = new SavedBoard(
                boardName,
                mGame,
                mRackView.getLetters(),
                mBoardView.getLetters(),
                mBoardType);

        mBoardManager.saveBoard(board);
    }

    /**
     * Returns the screen to editing mode: drag-and-drop and the three top buttons are enabled
     * again, the results panel and gallery are hidden and the preview is dropped. mResults and the
     * rack card elevation are left as they are.
     */
    public void clearResults()
    {

        mBoardView.setDragAndDroppable(true);

        mBoardView.refreshTiles();

        mRackView.setDragAndDroppable(true);
        mDragKeyboard.setDragAndDroppable(true);

        mBoardSearchButton.setEnabled(true);
        mBoardManagementButton.setEnabled(true);
        mScreenshotButton.setEnabled(true);

        mResultsBoardLayout.setVisibility(View.GONE);
        mResultsGallery.setVisibility(View.GONE);

        mPreviewWord = null;
    }

    /**
     * Empties the rack and board and resets zoom; the game, the board type and any open results
     * are left unchanged.
     */
    @Override
    public void newBoardRequest()
    {
        mRackView.clearTiles();
        mBoardView.clearLetters();
        mBoardView.resetZoom();
    }

    /**
     * Leaves results mode first, then applies the saved game and letters. The last setLetters
     * argument is true only for GameType.WORDSWITHFRIENDS with the WWF_FACEBOOK variant.
     */
    @Override
    public void loadBoard(SavedBoard board)
    {
        clearResults();
        
        mGame = board.getGame();
        mRackView.setLetters(board.getRack());
        // The layout uses the board's own type but the fragment's current mDict, so a saved board
        // is shown with whichever dictionary is selected now.
        mBoardView.setLetters(board.getBoard(), mGame, mDict, board.getBoardType(), mGame == GameType.WORDSWITHFRIENDS && mWwfGame == WwfVariant.WWF_FACEBOOK);
        mBoardView.resetZoom();
        // mGame and mBoardType are set before the commit below. When the commit triggers
        // onSharedPreferenceChanged, it finds them equal to the stored values and, if dictionary
        // and variant are unchanged, returns early instead of reloading.
        mBoardType = board.getBoardType();

        SharedPreferences.Editor editor = mPreferences.edit();

        // The game is stored as its ordinal and the board as its size, in the string form that
        // onLoadGame and getBoardTypeFromPreference parse; a size-15 board, for example, is
        // written as "15".
        editor.putString("game_select", String.valueOf(mGame.ordinal()));
        editor.putString("wwf_board_type_key", String.valueOf(mBoardType.getBoardSize()));
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_board_solver, container, false);

        // Preferences are loaded and the listener registered before anything else, because
        // onLoadGame and onRestoreState below read them.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        if(getArguments() != null)
        {
            mIsInvisible = getArguments().getBoolean(IS_INVISIBLE_ARGUMENT, false);
        }

        // The dictionary and board store come from the application object; this fragment only
        // registers itself on them.
        ZenraDorFreeApplication zenraDorApp = (ZenraDorFreeApplication)getActivity().getApplicationContext();
        mDictionary = zenraDorApp.getDictionary();
        mDictionary.addBoardListener(this);

        mBoardManager = zenraDorApp.getBoardManager();
        mBoardManager.addListener(this);

        mHandler = new Handler();

        // The preference holds an index into DictionaryType.values(). A non-numeric value throws
        // NumberFormatException, and an index past the end throws ArrayIndexOutOfBoundsException.
        int dictV5Selected = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
        mDict = WordDictionary.DictionaryType.values()[dictV5Selected];

        mBackground = (DragArea)v.findViewById(R.id.board_solver_background_layout);
        mBoardView = (BoardView)v.findViewById(R.id.solver_board_view);
        mRackView = (RackView)v.findViewById(R.id.solver_rack_view);

        mBoardSearchButton = (ImageView) v.findViewById(R.id.search_button);
        mBoardManagementButton = (Button) v.findViewById(R.id.manage_board_button);
        mScreenshotButton = (Button) v.findViewById(R.id.screenshot_button);
        mScreenshotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "screenshot_button_tapped");

                onImportScreenshot();
            }
        });

        mDragKeyboard = (DragKeyboard)v.findViewById(R.id.solver_drag_keyboard);
        mDeleteArea = (DeleteArea)v.findViewById(R.id.board_highlight_delete);

        mRackViewContainer = (CardView)v.findViewById(R.id.solver_rack_container);
        mBoardRackCL = v.findViewById(R.id.board_solver_board_rack_layout);
        mResultsBoardLayout = (Group) v.findViewById(R.id.board_results_layout);
        mProgressGroup = (Group) v.findViewById(R.id.board_progress_views_group);
        mProgressTextView = (TextView) v.findViewById(R.id.solver_rack_progress_text);
        mNoResultsTextView = (TextView) v.findViewById(R.id.no_results_text);
        mResultsGallery = (Gallery) v.findViewById(R.id.results_gallery);
        mResultsPlaceButton = (Button) v.findViewById(R.id.results_place_button);
        mResultsCloseButton = (Button) v.findViewById(R.id.resutls_close_button);

        // Every drag view gets the same tracker object and, in the next block, the same background
        // DragArea, so all of them act on one shared set of dragged letters.
        mBoardView.setDragLetterTracker(mDragLetters);
        mRackView.setDragLetterTracker(mDragLetters);
        mDragKeyboard.setDragLetterTracker(mDragLetters);
        mDeleteArea.setDragLetterTracker(mDragLetters);

        mBoardView.setupDragArea(mBackground);
        mRackView.setupDragArea(mBackground);
        mDragKeyboard.setupDragArea(mBackground);
        mDeleteArea.setupDragArea(mBackground);

        // Reads the card elevation attribute from the current theme, falling back to 0 if the
        // theme doesn't define it; the TypedArray is recycled straight after, as the API requires.
        TypedArray ta = mActivity.getTheme().obtainStyledAttributes(
                new int[] {R.attr.cardViewElevation});

        mCardElevation = ta.getDimension(0, 0);

        ta.recycle();

        mResultsGallery.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "definition_lookup_long_tap");

                // Settings are read again on every long tap, so a dictionary change made after the
                // view was built is respected.
                boolean enableDefinition = mPreferences.getBoolean("enable_definition", true);
                int dictV5Selected = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
                WordDictionary.DictionaryType dict = WordDictionary.DictionaryType.values()[dictV5Selected];
                String[] dict_languages = getResources().getStringArray(R.array.language_urls);
                // Stays "en" when the language array has fewer entries than the dictionary index;
                // for example, index 7 with a 5-entry array keeps "en".
                String language = "en";

                if(dictV5Selected < dict_languages.length)
                {
                    language = dict_languages[dictV5Selected];
                }

                // Disabled definitions, out-of-range positions and the ad placeholder fall through
                // as unhandled.
                if(enableDefinition && position >= 0 && position < mResults.size() && !mResults.get(position).text.isEmpty())
                {
                    // These five dictionary types get the in-app definition view; every other type
                    // opens a browser at a URL built from the language code and the lowercased
                    // word.
                    if(dict == WordDictionary.DictionaryType.ENGLISH_WWF
                            || dict == WordDictionary.DictionaryType.TWL
                            || dict == WordDictionary.DictionaryType.SOWPODS
                            || dict == WordDictionary.DictionaryType.ENABLE
                            || dict == WordDictionary.DictionaryType.ENGLISH_SGO)
                    {
                        // Skipped when the fragment is detached, but the tap is still reported as
                        // handled.
                        if(getActivity() != null)
                        {
                            ZenraDor activity = (ZenraDor)getActivity();
                            activity.showDefinition(mResults.get(position).text.toLowerCase(Locale.ROOT));
                        }
                    }
                    else
                    {
                        String definitionUri = String.format("https://%s.thefreedictionary.com/%s", language, mResults.get(position).text.toLowerCase(Locale.ROOT));

                        Intent browseResult = new Intent(Intent.ACTION_VIEW, Uri.parse(definitionUri));
                        startActivity(browseResult);
                    }
                }
                else
                {
                    return false;
                }

                return true;
            }
        });

        mBoardSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "search_button_tapped");

                BoardSolver.this.onSearch();
            }
        });

        mBoardManagementButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Allows only one launch until onResume clears mImportingBoard, so a double tap
                // can't open the screen twice.
                if(!mImportingBoard && getActivity() != null)
                {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "board_management_button_tapped");

                    mImportingBoard = true;
                    ZenraDor activity = (ZenraDor)getActivity();
                    activity.onShowBoardManagementActivity();
                }
            }
        });

        mResultsPlaceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mPreviewWord != null)
                {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "place_word_button_pressed");

                    String boardWord = mPreviewWord.text;

                    // Walks each letter of the word along its direction. A horizontal word at
                    // startCol 3, startRow 7 of length 4 checks cells (3,7), (4,7), (5,7) and
                    // (6,7). For each cell where isTileLocked is true, the letter at that index is
                    // removed from the rack.
                    for(int i = 0; i < mPreviewWord.text.length(); ++i)
                    {
                        boolean blank_tile = false;

                        if(!mPreviewWord.vertical)
                        {
                            if(mBoardView.isTileLocked(mPreviewWord.startCol + i, mPreviewWord.startRow))
                            {
                                // An index listed in getTiles() sets the blank flag on the Tile
                                // passed to removeLetter, so a blank tile is removed rather than a
                                // lettered one.
                                if(mPreviewWord.getTiles().indexOf(Integer.valueOf(i)) != -1)
                                {
                                    blank_tile = true;
                                }

                                Tile tile = new Tile(boardWord.charAt(i), blank_tile);
                                mRackView.removeLetter(tile);
                            }
                        }
                        else
                        {
                            if(mBoardView.isTileLocked(mPreviewWord.startCol, mPreviewWord.startRow + i))
                            {
                                if(mPreviewWord.getTiles().indexOf(Integer.valueOf(i)) != -1)
                                {
                                    blank_tile = true;
                                }

                                Tile tile = new Tile(boardWord.charAt(i), blank_tile);
                                mRackView.removeLetter(tile);
                            }
                        }
                    }

                    // The board gets the word only after the rack loop. The preview is then
                    // cleared, so a second tap does nothing.
                    mBoardView.setWord(mPreviewWord);
                    mPreviewWord = null;


                    // A fresh empty list, bound to the gallery below, leaves no stale results to
                    // select; the rest restores editing mode, the same way the close button does.
                    mResults = new ArrayList<Word>();

                    mBoardView.refreshTiles();

                    mBoardView.setDragAndDroppable(true);
                    mRackView.setDragAndDroppable(true);
                    mDragKeyboard.setDragAndDroppable(true);

                    mBoardSearchButton.setEnabled(true);
                    mBoardManagementButton.setEnabled(true);
                    mScreenshotButton.setEnabled(true);

                    mResultsBoardLayout.setVisibility(View.GONE);
                    mResultsGallery.setVisibility(View.GONE);
                    mResultsGallery.setAdapter(new ResultsAdapter(getContext(), mResults));

                    mNoResultsTextView.setVisibility(View.GONE);
                    mRackViewContainer.setCardElevation(mCardElevation);
                }
            }
        });

        mResultsCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "close_results_button_tapped");


                // Discards results and restores editing mode, like the end of the place handler,
                // but leaves the board and rack letters untouched.
                mResults = new ArrayList<Word>();
                mPreviewWord = null;

                mBoardView.refreshTiles();

                mBoardView.setDragAndDroppable(true);
                mRackView.setDragAndDroppable(true);
                mDragKeyboard.setDragAndDroppable(true);

                mBoardSearchButton.setEnabled(true);
                mBoardManagementButton.setEnabled(true);
                mScreenshotButton.setEnabled(true);

                mResultsBoardLayout.setVisibility(View.GONE);
                mResultsGallery.setVisibility(View.GONE);
                mResultsGallery.setAdapter(new ResultsAdapter(getContext(), mResults));

                mNoResultsTextView.setVisibility(View.GONE);
                mRackViewContainer.setCardElevation(mCardElevation);
            }
        });

        mResultsGallery.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
            {
                // refreshTiles runs on every selection, before the new preview is set.
                mBoardView.refreshTiles();

                // Previews only while the gallery is VISIBLE; during a search it is INVISIBLE, so
                // any selection event then is ignored.
                if (mResults != null && mResults.size() > 0 && position < mResults.size()
                        && mResultsGallery.getVisibility() == View.VISIBLE)
                {
                    mPreviewWord = mResults.get(position);
                    mBoardView.setPreviewWord(mPreviewWord);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) { }
        });

        mResultsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the full version isn't owned, position 0 is the remove-ads placeholder, so
                // tapping it starts the remove-ads flow; taps on real results do nothing here.
                if(position == 0 && !PurchaseStore.isFullVersion(getActivity()))
                {
                    mActivity.onRemoveAds();
                }
            }
        });

        // Order matters here. The game layout is applied before the saved board is restored onto
        // it. setInvisible comes last because it reads the results panel visibility that
        // onRestoreState may set.
        onLoadGame();
        onRestoreState(savedInstanceState);
        setInvisible(mIsInvisible);

        // Shown whenever GdprManager reports an update; the banner's dismiss button calls
        // setPrivacyPolicyUpdateViewed.
        if(GdprManager.hasPrivacyPolicyUpdate())
        {
            showPrivacyPolicyUpdateView(v);
        }

        return v;
    }

    /**
     * Posts the highlight to mHandler, so the view changes run on the UI thread whichever thread
     * calls this; byCol chooses column evaluation over row evaluation.
     */
    public void onBoardRowEval(int row, boolean byCol)
    {
        mHandler.post(new RowEvalRunnable(row, byCol));
    }

    @Override
    public void onBoardResults()
    {
        // Posting order matters. The copy is assigned in a runnable posted before mUpdateResults,
        // and a Handler runs posts in order, so doResults sees the new list. When mDictionary is
        // null only doResults is posted, and it works on whatever mResults already holds.
        WordDictionary dictionary = mDictionary;
        if(dictionary != null)
        {
            // mResults is its own list, so doResults and onResume can insert or remove the
            // placeholder without touching the dictionary's list. It is set on the main thread.
            final ArrayList<Word> results = new ArrayList<Word>(dictionary.getResults());
            mHandler.post(new Runnable() {
                public void run() {
                    mResults = results;
                }
            });
        }

        // Cleared on the calling thread, before the posted UI update runs.
        mSearchingBoard = false;
        mHandler.post(mUpdateResults);
    }

    /**
     * Locks editing and shows the progress state on the UI thread, then solves on a new background
     * thread; results come back through onBoardResults. The place and close buttons stay disabled
     * until doResults enables them.
     */
    private void onSearch()
    {
        mSearchingBoard = true;
        // Set the card elevation to 0 while searching
        // Will restore it when we are done
        mRackViewContainer.setCardElevation(0);

        // The results panel is made visible while the gallery is INVISIBLE, so the panel's space
        // holds the progress views until results arrive.
        mResultsGallery.setVisibility(View.INVISIBLE);
        mResultsBoardLayout.setVisibility(View.VISIBLE);
        mNoResultsTextView.setVisibility(View.GONE);

        mBoardView.resetZoom();

        mBoardView.setDragAndDroppable(false);
        mRackView.setDragAndDroppable(false);
        mDragKeyboard.setDragAndDroppable(false);

        mProgressGroup.setVisibility(View.VISIBLE);
        mBoardSearchButton.setEnabled(false);
        mBoardManagementButton.setEnabled(false);
        mScreenshotButton.setEnabled(false);
        mResultsPlaceButton.setEnabled(false);
        mResultsCloseButton.setEnabled(false);

        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solve_request", String.valueOf(mGame.ordinal()));

        // A rate prompt is checked on each solve. When the in-app review is launched, the
        // full-screen ad is skipped for this search.
        boolean showingRateView = checkShowRateView();

        if(!PurchaseStore.isFullVersion(getActivity()) && !showingRateView)
        {
            ZenraDor activity = (ZenraDor) getActivity();
            activity.onRequestFullScreenAd();
        }

        // The thread reads the rack and board letters, solves, then writes the solved board and
        // the current gallery selection to preferences under the keys onSaveState uses. Unlike
        // onSaveState, it saves the board under the store's current board name.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                SavedBoard b = new SavedBoard(
                        mBoardManager.getCurrentBoard(),
                        mGame,
                        mRackView.getLetters(),
                        mBoardView.getLetters(),
                        mBoardType);

                mDictionary.solveBoard(b);

                SharedPreferences.Editor editor = mPreferences.edit();

                editor.putString(SAVED_BOARD_KEY, b.toJson().toString());
                editor.putInt(SAVED_RESULTS_SELECTION_KEY, mResultsGallery.getSelectedItemPosition());
                editor.commit();
            }
        };
        thread.start();
    }

    /**
     * Posted by onBoardResults; it wraps doResults so that it runs on the handler's thread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            doResults();
        }
    };

    /**
     * Turns mResults into the visible result state. A null list means there is nothing to show, so
     * editing is restored instead. An empty list shows the panel with the no-results text and a
     * disabled place button.
     */
    private void doResults()
    {
        // Removes the row or column highlight left by the last onBoardRowEval.
        mBoardView.clearEvaluateMode();

        if (mResults != null)
        {
            ResultsAdapter adapter = new ResultsAdapter(getContext(), mResults);
            mResultsGallery.setAdapter(adapter);

            mResultsPlaceButton.setEnabled(true);
            mResultsCloseButton.setEnabled(true);
            mResultsGallery.setVisibility(View.VISIBLE);

            mProgressGroup.setVisibility(View.INVISIBLE);

            // Flatten the card view while board search results are active
            mRackViewContainer.setCardElevation(0);

            if (mResults.size() == 0)
            {
                mNoResultsTextView.setVisibility(View.VISIBLE);
                mResultsPlaceButton.setEnabled(false);
            }

            // The placeholder is inserted after the adapter is built; ArrayAdapter keeps a
            // reference to the list it was given, so the new entry becomes part of its data.
            // Checking index 0 for empty text stops a second placeholder when restored results
            // already contain one. For example, [A, B] becomes ["", A, B], and selection 1 lands
            // on A.
            if(!PurchaseStore.isFullVersion(getActivity()) && mResults.size() > 0 && !mResults.get(0).text.isEmpty())
            {
                mResults.add(0, new Word(""));
                mResultsGallery.setSelection(1);
            }
        } else
        {
            // With no list, this undoes what onSearch locked: card elevation, drag-and-drop, the
            // top buttons and the results panel.
            mRackViewContainer.setCardElevation(mCardElevation);

            mBoardView.setDragAndDroppable(true);
            mRackView.setDragAndDroppable(true);
            mDragKeyboard.setDragAndDroppable(true);

            mBoardSearchButton.setEnabled(true);
            mBoardManagementButton.setEnabled(true);
            mScreenshotButton.setEnabled(true);

            mResultsBoardLayout.setVisibility(View.GONE);
            mResultsGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the board layout, rack and keyboard from the game, dictionary and board-size
     * preferences. Each index goes into a values() array, so a stored number outside the enum
     * range throws.
     */
    private void onLoadGame()
    {
        int gameValue = Integer.parseInt(mPreferences.getString("game_select", "0"));
        GameType g = GameType.values()[gameValue];
        mGame = g;

        int dictV5Selected = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
        WordDictionary.DictionaryType d = WordDictionary.DictionaryType.values()[dictV5Selected];

        mBoardType = getBoardTypeFromPreference();

        boolean onlyClassicBoard = false;

        if(g == GameType.WORDSWITHFRIENDS)
        {
            // wwf_version defaults to "2" and is an index into WwfVariant.values(). For
            // WWF_FACEBOOK, the board-size preference is forced to "11" and onlyClassicBoard is
            // passed as true.
            int wwfVersion = Integer.parseInt(mPreferences.getString("wwf_version", "2"));

            if(WwfVariant.values()[wwfVersion] == WwfVariant.WWF_FACEBOOK)
            {
                onlyClassicBoard = true;
                SharedPreferences.Editor editor = mPreferences.edit();

                editor.putString("wwf_board_type_key", "11");
                editor.commit();
            }
        }

        mBoardView.applyBoardLayout(g, d, mBoardType, onlyClassicBoard);
        mRackView.applyGameSettings(g, d);
        mDragKeyboard.setLanguage(g, d);
    }

    /**
     * Parses the stored size, "15" when unset, and maps it to a board type with BoardType.forSize.
     */
    private BoardType getBoardTypeFromPreference()
    {
        int boardPadPreference = Integer.parseInt(mPreferences.getString("wwf_board_type_key", "15"));
        return BoardType.forSize(boardPadPreference);
    }

    /**
     * Reacts to a change of any key by re-reading every setting, so the key argument is not used.
     * If game, dictionary, board type and variant all match the fields, it returns without
     * touching the board.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        int gameValue = Integer.parseInt(mPreferences.getString("game_select", "0"));
        GameType g = GameType.values()[gameValue];

        int dictV5Selected = Integer.parseInt(mPreferences.getString("dictionary_v5", "0"));
        WordDictionary.DictionaryType d = WordDictionary.DictionaryType.values()[dictV5Selected];

        int wwfVersion = Integer.parseInt(mPreferences.getString("wwf_version", "2"));
        WwfVariant wwfGame = WwfVariant.values()[wwfVersion];

        // The forced "11" is committed before the board type is read below, so the comparison
        // already sees the forced size.
        if(g == GameType.WORDSWITHFRIENDS && wwfGame == WwfVariant.WWF_FACEBOOK)
        {
            SharedPreferences.Editor editor = mPreferences.edit();

            editor.putString("wwf_board_type_key", "11");
            editor.commit();
        }

        BoardType selectedBoardType = getBoardTypeFromPreference();

        if (g == mGame && d == mDict && selectedBoardType == mBoardType && wwfGame == mWwfGame)
        {
            return;
        }

        mGame = g;
        mDict = d;

        // On a board-size change, the current letters are stored with the new type under
        // SAVED_BOARD_KEY, so the next onRestoreState rebuilds them on that board.
        if (selectedBoardType != mBoardType)
        {
            SavedBoard b = new SavedBoard(
                    BUNDLE_TEMP_BOARD,
                    mGame,
                    mRackView.getLetters(),
                    mBoardView.getLetters(),
                    selectedBoardType);

            SharedPreferences.Editor editor = mPreferences.edit();

            editor.putString(SAVED_BOARD_KEY, b.toJson().toString());
            editor.putInt(SAVED_RESULTS_SELECTION_KEY, mResultsGallery.getSelectedItemPosition());
            editor.commit();
        }

        // The fields are updated before onLoadGame, so later saves use the new board type and
        // variant.
        mBoardType = selectedBoardType;
        mWwfGame = wwfGame;
        onLoadGame();
    }

    /**
     * Delegates to onSaveState with the real bundle, so the results are saved along with the
     * board.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        onSaveState(savedInstanceState);
    }

    /**
     * Always writes the board and gallery selection to preferences. Given a bundle, it also saves
     * the searching flag and, when results exist, their visibility and the list itself. onPause
     * passes null, so only the preference part runs there.
     */
    public void onSaveState(Bundle savedInstanceState)
    {
        // Named with BUNDLE_TEMP_BOARD rather than the store's current board name.
        SavedBoard b = new SavedBoard(
                BUNDLE_TEMP_BOARD,
                mGame,
                mRackView.getLetters(),
                mBoardView.getLetters(),
                mBoardType);

        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString(SAVED_BOARD_KEY, b.toJson().toString());
        editor.putInt(SAVED_RESULTS_SELECTION_KEY, mResultsGallery.getSelectedItemPosition());
        editor.commit();

        if(savedInstanceState != null)
        {
            savedInstanceState.putBoolean(SAVED_BOARD_SEARCHING_KEY, mSearchingBoard);

            if(mResults != null)
            {
                savedInstanceState.putBoolean(SAVED_RESULT_DISPLAYED_KEY, mResultsBoardLayout.getVisibility() == View.VISIBLE);
                // subList is copied into a new ArrayList because putParcelableArrayList takes an
                // ArrayList.
                savedInstanceState.putParcelableArrayList(SAVED_RESULTS_KEY, mResults.size() > MAX_RESULTS ? new ArrayList<Word>(mResults.subList(0, MAX_RESULTS)) : mResults);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        onSaveState(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Drop the ad placeholder result once the full version is owned
        if(PurchaseStore.isFullVersion(getActivity()) && mResultsGallery.getVisibility() == View.VISIBLE)
        {
            if(mResults != null && mResults.size() > 0 && mResults.get(0).text.isEmpty())
            {
                // doResults rebinds the gallery to the shortened list.
                mResults.remove(0);
                doResults();
            }
        }

        // If the theme preference no longer matches the activity's theme, the host activity is
        // recreated and the elevation is read again from the theme.
        if(mActivity.mCurrentTheme != AppPreferences.getTheme(mActivity))
        {
            mActivity.recreate();

            TypedArray ta = mActivity.getTheme().obtainStyledAttributes(
                    new int[] {R.attr.cardViewElevation});

            mCardElevation = ta.getDimension(0, 0);

            ta.recycle();
        }

        // Returning from the screenshot parser or the board management screen resumes this
        // fragment, which re-arms both launch guards.
        mImportingScreenshot = false;
        mImportingBoard = false;

        // Hides the link views of snackbars that may still be showing from before the pause.
        View jpegLinkView = getActivity().findViewById(R.id.snackbar_go_to_link);

        if(jpegLinkView != null && jpegLinkView.getVisibility() == View.VISIBLE)
        {
            jpegLinkView.setVisibility(View.INVISIBLE);
        }

        View ratingView = getActivity().findViewById(R.id.go_to_rating);

        if(ratingView != null && ratingView.getVisibility() == View.VISIBLE)
        {
            ratingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing unless a board was saved to preferences. The saved board's game is replaced
     * with the one in the current preferences before loadBoard applies it. The bundle then decides
     * whether to rebuild the searching state or the results panel.
     */
    public void onRestoreState(Bundle savedInstanceState)
    {
        String current_state = mPreferences.getString(SAVED_BOARD_KEY, null);

        if(current_state != null)
        {
            try
            {
                JSONObject board_json = new JSONObject(current_state);
                SavedBoard b = SavedBoard.fromJson(board_json);

                if(b != null)
                {
                    int game_select = Integer.parseInt(mPreferences.getString("game_select", "0"));
                    mGame = GameType.values()[game_select];

                    if(mGame != null)
                    {
                        b.setGame(mGame);
                    }

                    mBoardType = getBoardTypeFromPreference();

                    loadBoard(b);

                    if(mPreviewWord != null)
                    {
                        mBoardView.setPreviewWord(mPreviewWord);
                    }
                }
            } catch (JSONException e)
            {
                // A malformed saved board is only logged; the bundle handling below still runs.
                Log.e("ZenraDor", "Error loading saved boards in onRestoreInstanceState");
            }

            if(savedInstanceState != null)
            {
                boolean shouldLoadResults = savedInstanceState.getBoolean(SAVED_RESULT_DISPLAYED_KEY);
                mSearchingBoard = savedInstanceState.getBoolean(SAVED_BOARD_SEARCHING_KEY);

                // Only the busy UI is rebuilt; no search is started here.
                if(mSearchingBoard)
                {
                    mResultsGallery.setVisibility(View.INVISIBLE);
                    mResultsBoardLayout.setVisibility(View.VISIBLE);

                    mBoardView.setDragAndDroppable(false);
                    mRackView.setDragAndDroppable(false);
                    mDragKeyboard.setDragAndDroppable(false);

                    // Make the progress text visible
                    mProgressGroup.setVisibility(View.VISIBLE);

                    mBoardSearchButton.setEnabled(false);
                    mBoardManagementButton.setEnabled(false);
                    mScreenshotButton.setEnabled(false);
                    mResultsPlaceButton.setEnabled(false);
                    mResultsCloseButton.setEnabled(false);
                }
                else if(shouldLoadResults)
                {
                    // Restored results may already hold the placeholder at index 0; doResults
                    // detects that and doesn't add another.
                    mResults = savedInstanceState.getParcelableArrayList(SAVED_RESULTS_KEY);

                    mResultsBoardLayout.setVisibility(View.VISIBLE);

                    doResults();

                    // doResults doesn't lock editing itself, so the locks are applied afterwards,
                    // matching the state onSearch had set before the save.
                    mBoardView.setDragAndDroppable(false);
                    mRackView.setDragAndDroppable(false);
                    mDragKeyboard.setDragAndDroppable(false);

                    mBoardSearchButton.setEnabled(false);
                    mBoardManagementButton.setEnabled(false);
                    mScreenshotButton.setEnabled(false);

                    // The selection comes from preferences, and -1 is
                    // AdapterView.INVALID_POSITION, stored when nothing was selected. For example,
                    // a saved 2 with 5 results previews the third entry, counting the placeholder
                    // if there is one.
                    int selected_result = mPreferences.getInt(SAVED_RESULTS_SELECTION_KEY, 0);

                    if(mResultsBoardLayout.getVisibility() == View.VISIBLE && mResults != null && selected_result < mResults.size() && selected_result != -1)
                    {
                        mPreviewWord = mResults.get(selected_result);
                        mBoardView.setPreviewWord(mPreviewWord);
                    }
                }
            }
        }
    }

    /**
     * Can be called before the view exists, in which case only the flag is stored. Each call that
     * reaches the views logs an analytics event for the chosen state.
     */
    public void setInvisible(boolean invisible)
    {
        mIsInvisible = invisible;

        if(mBoardView == null)
            return;

        if(mIsInvisible)
        {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "invisible_turned_on");

            mBoardView.setVisibility(View.INVISIBLE);
            mRackView.setVisibility(View.INVISIBLE);
            mBoardSearchButton.setVisibility(View.INVISIBLE);
            mBoardManagementButton.setVisibility(View.INVISIBLE);
            mScreenshotButton.setVisibility(View.INVISIBLE);
            mDragKeyboard.setVisibility(View.INVISIBLE);
            mResultsPlaceButton.setVisibility(View.INVISIBLE);
            mResultsCloseButton.setVisibility(View.INVISIBLE);
            mRackViewContainer.setVisibility(View.INVISIBLE);
            mBoardRackCL.setVisibility(View.INVISIBLE);
            // Alpha 0 makes the background drawable transparent, while INVISIBLE keeps the hidden
            // views' space in the layout.
            mBackground.getBackground().setAlpha(0);
        }
        else
        {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "invisible_turned_off");

            mBoardView.setVisibility(View.VISIBLE);
            mRackView.setVisibility(View.VISIBLE);
            mBoardSearchButton.setVisibility(View.VISIBLE);
            mBoardManagementButton.setVisibility(View.VISIBLE);
            mScreenshotButton.setVisibility(View.VISIBLE);
            mDragKeyboard.setVisibility(View.VISIBLE);

            // The results buttons come back only while the results panel is showing; otherwise
            // they are left as they are.
            if(mResultsBoardLayout.getVisibility() == View.VISIBLE)
            {
                mResultsPlaceButton.setVisibility(View.VISIBLE);
                mResultsCloseButton.setVisibility(View.VISIBLE);
            }

            mRackViewContainer.setVisibility(View.VISIBLE);
            mBoardRackCL.setVisibility(View.VISIBLE);
            mBackground.getBackground().setAlpha(255);
        }
    }

    /**
     * Builds a snapshot of the current letters for the letter statistics dialog; nothing is saved.
     */
    public void showBagDialog()
    {
        SavedBoard b = new SavedBoard(
                BUNDLE_TEMP_BOARD,
                mGame,
                mRackView.getLetters(),
                mBoardView.getLetters(),
                mBoardType);

        LetterStatsDialog dlg = new LetterStatsDialog(getActivity(), b);
        dlg.show();
    }

    /**
     * Returns early if an import is already running. It shows the storage rationale and stops when
     * permission is missing, and stops while a permission request is pending. Otherwise it leaves
     * results mode and opens the screenshot parser, whose result is handled in onActivityResult.
     */
    public void onImportScreenshot()
    {
        if(mImportingScreenshot)
            return;

        // First check permissions
        PermissionHelper permissionHelper = mActivity.getPermissionManager();

        if(permissionHelper.needsStoragePermission())
        {
            permissionHelper.showRationale("storage_permissions_gallery_dialog");

            return;
        }

        mImportingScreenshot = true;

        if(permissionHelper.isRequestPending())
        {
            mImportingScreenshot = false;
            return;
        }

        clearResults();

        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenParserActivity.class);

        startActivityForResult(intent, IMPORT_SCREENSHOT_ACTIVITY_ID);
    }

    /**
     * Deletes mScreenshotToDeleteUri. On API 29 and later, a RecoverableSecurityException with
     * safeToChangePermission true launches the system's user action for granting access. Its
     * result comes back to onActivityResult, which retries with false, so a second failure doesn't
     * prompt again.
     */
    public void deleteScreenshot(boolean safeToChangePermission)
    {
        if(mScreenshotToDeleteUri != null)
        {
            boolean screenshotDeleted = false;

            try
            {
                // This call can throw an exception on newer versions of Android when the
                // user hasn't received write permissions
                screenshotDeleted = MediaUriDeleter.deleteUri(getActivity().getApplicationContext(), mScreenshotToDeleteUri);
            }
            catch (Exception e)
            {
                if(Build.VERSION.SDK_INT >= 29 && RecoverableSecurityExceptionCheck.isRecoverableSecurityException(e) && safeToChangePermission)
                {
                    RecoverableSecurityException recoverableSecurityException = RecoverableSecurityExceptionCast.asRecoverableSecurityException(e);
                    RemoteAction deleteScreenshotAction = RecoverableSecurityUserActionGetter.getUserAction(recoverableSecurityException);
                    PendingIntent actionIntent = RemoteActionIntentGetter.getActionIntent(deleteScreenshotAction);

                    IntentSender intentSender = actionIntent.getIntentSender();

                    try
                    {
                        startIntentSenderForResult(intentSender, DELETE_SCREENSHOT_PERMISSION_INTENT, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException sendIntentException)
                    {
                        sendIntentException.printStackTrace();
                    }

                    // Counted as handled because the deletion now waits on the user's answer, so
                    // no failure event is logged for this attempt.
                    screenshotDeleted = true;
                }
            }

            // Logged when the delete returned false, or threw without a prompt being launched.
            if(!screenshotDeleted)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "user_action", "import_screenshot", "delete_screenshot_failed");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with extras yields a board; a cancel or missing data leaves the board
        // unchanged. The JPEG warning and the screenshot deletion run before the board JSON is
        // parsed.
        if(requestCode == IMPORT_SCREENSHOT_ACTIVITY_ID)
        {
            SavedBoard screenshotBoard = null;

            if(data != null)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = data.getExtras();

                    if (bundle != null)
                    {
                        boolean showJpegWarning = bundle.getBoolean("jpeg_warning_snackbar");
                        boolean shouldDeleteScreenshot = bundle.getBoolean("should_delete_screenshot");

                        if (showJpegWarning)
                        {
                            showJpegWarningSnackbar();
                        }

                        if (shouldDeleteScreenshot)
                        {
                            String screenshotUriString = bundle.getString("screenshot_to_delete_uri");
                            // Kept in the field so the retry after the permission prompt deletes
                            // the same screenshot.
                            mScreenshotToDeleteUri = Uri.parse(screenshotUriString);

                            deleteScreenshot(true);
                        }

                        String jsonString = bundle.getString("BoardBundleString");

                        if (jsonString != null)
                        {
                            try
                            {
                                JSONObject boardObject = new JSONObject(jsonString);
                                screenshotBoard = SavedBoard.fromJson(boardObject);
                            } catch (JSONException e)
                            {
                                DebugLog.log("JSONException");
                            }
                        }
                    }
                }
            }

            if(screenshotBoard != null)
            {
                // The parsed board goes to the board store's reopenBoard rather than straight to
                // loadBoard.
                mBoardManager.reopenBoard(screenshotBoard);
            }
        }
        else if(requestCode == DELETE_SCREENSHOT_PERMISSION_INTENT)
        {
            deleteScreenshot(false);
        }
    }

    /**
     * Skipped when nags are disabled. A standard Snackbar serves as the container: its built-in
     * text is hidden and its background made transparent, so only the inflated custom layout
     * shows.
     */
    private void showJpegWarningSnackbar()
    {
        if(!AppPreferences.isNagDisabled(getContext()))
        {
            AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "show_jpeg_warning");

            View parentView = getActivity().findViewById(R.id.fragment_container);
            // Brought to the front so the snackbar anchored to it draws above sibling views.
            parentView.bringToFront();

            // Create the Snackbar
            Snackbar snackbar = Snackbar.make(parentView, "", Snackbar.LENGTH_LONG);
            // Get the Snackbar's layout view
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            // Hide the text

            TextView textView = layout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            layout.setBackgroundColor(Color.TRANSPARENT);
            // Inflate our custom view
            View snackView = getLayoutInflater().inflate(R.layout.jpeg_snackbar_layout, null);
            // Add the view to the Snackbar's layout
            layout.addView(snackView, 0);
            // Show the Snackbar
            snackbar.show();

            // Set the click listener to open the browser
            layout.findViewById(R.id.snackbar_go_to_link).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "jpeg_warning_tapped");

                    // The link opens the address held in the jpeg_notice_url string resource.
                    Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.jpeg_notice_url)));
                    startActivity(notifyIntent);
                }
            });

            // Prevent the Snackbar's text from capturing touch events
            View nonClickText = layout.findViewById(R.id.snackbar_jpeg_text);
            nonClickText.setClickable(false);
        }
    }

    /**
     * rateCount picks the message: -1 and -2 replace the text, and any other value keeps the
     * layout's default. The top snackbar's own children are removed first, so only the custom
     * layout is shown.
     */
    public void showRatingSnackbar(int rateCount)
    {
        AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "show_rate_view");

        View parentView = getActivity().findViewById(R.id.rate_snackbar_container);

        TSnackbar snackbar = TSnackbar.make(parentView, "", TSnackbar.LENGTH_LONG);
        snackbar.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        TSnackbar.SnackbarLayout layout = (TSnackbar.SnackbarLayout) snackbar.getView();

        layout.removeAllViews();

        // Inflate our custom view
        View snackView = getLayoutInflater().inflate(R.layout.snackbar_layout, null);
        // Add the view to the Snackbar's layout
        layout.addView(snackView);

        if(rateCount == -1)
        {
            TextView textView = (TextView) layout.findViewById(R.id.rate_snackbar_text);
            textView.setText(R.string.can_we_rate);
        }
        else if(rateCount == -2)
        {
            TextView textView = (TextView) layout.findViewById(R.id.rate_snackbar_text);
            textView.setText(R.string.rate_yes);
        }

        // Show the Snackbar
        snackbar.show();

        // Set the click listener to open the store page
        View ratingView = layout.findViewById(R.id.go_to_rating);

        ratingView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLogger.logAnalyticsEvent(getContext(), "app_flow", "board_solver", "rate_view_tapped");

                // The app is marked rated as soon as the link is tapped, before any store opens,
                // which stops checkShowRateView from prompting again.
                AppPrefs.setAppRated(getContext(), true);

                // Try the store app first, but if it's not installed
                // go to browser
                String appId = getActivity().getApplicationContext().getPackageName();
                Intent notifyIntent;

                // The store's own URI scheme is tried first; when no activity handles it,
                // ActivityNotFoundException switches to the matching http page. Which store is
                // used depends on getAppStoreVersion.
                if(((ZenraDorApplication)getContext().getApplicationContext()).getAppStoreVersion() == AdNetwork.AMAZON)
                {
                    try
                    {
                        notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appId));
                        startActivity(notifyIntent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appId));
                        startActivity(notifyIntent);
                    }
                }
                else
                {
                    try
                    {
                        notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                        startActivity(notifyIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                        startActivity(notifyIntent);
                    }
                }
            }
        });

        // Prevent the Snackbar's text from capturing touch events
        View nonClickText = ratingView.findViewById(R.id.snackbar_text_linear_layout);
        nonClickText.setClickable(false);
    }

    public static void launchReviewFlow(BoardSolver boardSolver, ReviewManager manager, Task task)
    {
        // Only a successful request task leads to the review flow; otherwise nothing is shown.
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();

            Task<Void> flow = manager.launchReviewFlow(boardSolver.getActivity(), reviewInfo);

            flow.addOnCompleteListener(new SolverCompleteListener());
        }
    }

    public static void onReviewTaskComplete(Task task)
    {
        // The review flow result is ignored
    }

    public void showGoogleInAppReview()
    {
        // Requests review info asynchronously; the ReviewFlowListener is handed this fragment and
        // the manager for when the request completes.
        ReviewManager manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new ReviewFlowListener(this, manager));
    }

    public boolean checkShowRateView()
    {
        boolean didShowGoogleInAppReview = false;

        // Runs only while the app is unrated and nags are enabled; each such solve moves the
        // counter. The return value is true only when the in-app review was launched, and onSearch
        // uses it to skip the full-screen ad.
        if(!AppPrefs.isAppRated(getContext()) && !AppPreferences.isNagDisabled(getContext()))
        {
            int rateCounter = AppPrefs.getRateCounter(getContext());

            // Worked trace for the rating-snackbar store: counter 0 shows the default text and
            // becomes -1, -1 shows can_we_rate and becomes -2, and -2 shows rate_yes and wraps to
            // 10. Any other store launches the in-app review at 0 instead.
            if(rateCounter <= 0 && rateCounter >= -2)
            {
                // Amazon uses the rating snackbar
                if(((ZenraDorApplication)getActivity().getApplicationContext()).getAppStoreVersion() == AdNetwork.AMAZON)
                {
                    showRatingSnackbar(rateCounter);
                }
                else
                {
                    showGoogleInAppReview();

                    // Set to 50, so after the decrement below it is stored as 49 and the next
                    // prompt comes 50 qualifying solves later.
                    rateCounter = 50;
                    didShowGoogleInAppReview = true;
                }
            }

            // When the counter reaches -2, it will wrap to 10 and we will start over
            if(rateCounter <= -2)
            {
                AppPrefs.setRateCounter(getContext(), 10);
            }
            else
            {
                // Decrement every time we solve a board
                AppPrefs.setRateCounter(getContext(), rateCounter - 1);
            }
        }

        return didShowGoogleInAppReview;
    }

    /**
     * Shows the banner inside the given root view and fills its body from HTML with the policy URL
     * formatted in; LinkMovementMethod makes the links in it tappable.
     */
    public void showPrivacyPolicyUpdateView(View parentView)
    {

        ConstraintLayout constraintLayout = (ConstraintLayout)parentView.findViewById(R.id.privacy_policy_update_layout);
        constraintLayout.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) parentView.findViewById(R.id.privacy_policy_title_text_view);
        titleText.setText(R.string.privacy_policy_update_title_text);

        TextView bodyText = (TextView) parentView.findViewById(R.id.privacy_policy_body_text_view);
        bodyText.setClickable(true);
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());

        bodyText.setText(Html.fromHtml(getString(R.string.privacy_policy_update_body_text, ZenraDor.PRIVACY_POLICY_URL)));

        ImageView dismissButton = (ImageView) parentView.findViewById(R.id.gdpr_dismiss_layout);
        dismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GdprManager.setPrivacyPolicyUpdateViewed();
                // Hides the banner in place; it is shown again only by another call to
                // showPrivacyPolicyUpdateView.
                constraintLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One evaluation step, created on the calling thread and run on the UI thread through
     * mHandler.
     */
    private class RowEvalRunnable implements Runnable
    {
        /**
         * Holds a column index when mByCol is true.
         */
        private int row;
        private boolean mByCol;

        public RowEvalRunnable(int _row, boolean byCol)
        {
            row = _row;
            mByCol = byCol;
        }

        public void run()
        {
            mProgressTextView.setText(getResources().getString(R.string.evaluating_board_result));
            mBoardView.clearEvaluateMode();

            if(mByCol)
            {
                mBoardView.evaluateColumn(row);
            }
            else
            {
                mBoardView.evaluateRow(row);
            }
        }
    }

    /**
     * Binds Word entries to the result layout and treats an entry with empty text as the
     * remove-ads placeholder. The adapter uses raw types, so items are cast to Word when read.
     */
    public static class ResultsAdapter extends ArrayAdapter
    {
        ArrayList words;

        public ResultsAdapter(Context context, ArrayList resultsList)
        {
            super(context, R.layout.fragment_search_result, resultsList);
            words = resultsList;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses recycled views. A recycled view may have shown either kind of entry, so both
            // branches set the visibility of word, score and placeholder.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_search_result, parent, false);
            }

            TextView wordTextView = (TextView)convertView.findViewById(R.id.result_word);
            TextView scoreTextView = (TextView)convertView.findViewById(R.id.result_score);

            // A position past the end of the list returns the view without rebinding it.
            if(position < words.size())
            {
                Word w = (Word)words.get(position);

                if(w.text.length() == 0)
                {
                    wordTextView.setVisibility(View.GONE);
                    scoreTextView.setVisibility(View.GONE);

                    Button viewPlaceHolder = (Button)convertView.findViewById(R.id.remove_ad_button);
                    viewPlaceHolder.setVisibility(View.VISIBLE);
                    // Not clickable itself, so the tap reaches the gallery's item click, which
                    // opens remove-ads at position 0.
                    viewPlaceHolder.setClickable(false);

                    return convertView;
                }
                else
                {
                    wordTextView.setVisibility(View.VISIBLE);
                    scoreTextView.setVisibility(View.VISIBLE);

                    Button viewPlaceHolder = (Button)convertView.findViewById(R.id.remove_ad_button);
                    viewPlaceHolder.setVisibility(View.GONE);
                    viewPlaceHolder.setClickable(false);
                }

                wordTextView.setText(w.text);
                scoreTextView.setText(String.valueOf(w.score));
            }

            return convertView;
        }
    }
}
