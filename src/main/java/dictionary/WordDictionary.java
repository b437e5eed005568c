/*
 * Answers word searches and board solves against a main trie read from a bundled raw resource or a
 * downloaded file, plus custom words from CustomWordManager. User-added words sit in addedTrie and
 * server-added words in serverAddedTrie, while removed words are kept in two sets. The dictionary
 * loads lazily on the first search, solve or validity check, or on a thread started by
 * loadInBackground. A search or solve fills the shared results list and then notifies the
 * registered listeners on the caller's thread. Accented letters are swapped for placeholder
 * characters before lookup and swapped back in the results. Hits from the main and server tries
 * are dropped when removed or when also user-added, and user-added hits are appended unfiltered.
 */
package dictionary;

import app.scoring.ScoreCalculator;

import app.board2.SavedBoard;
import app.board2.Tile;

import app.core.AnalyticsLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sytetor.zenrador.common.R;
import com.sytetor.zenrador.common.Word;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Pattern;

public class WordDictionary {
    public enum DictionaryKind {
        ENABLE, TWL, SOWPODS, SPANISH, DUTCH, FRENCH, ITALIAN, PORTUGUESE, GERMAN
    }

    public enum DictionaryType {
        ENGLISH_WWF, TWL, SOWPODS, SPANISH, DUTCH, FRENCH, FRENCH_WWF, ITALIAN, PORTUGUESE,
        PORTUGUESE_WWF, GERMAN, ENABLE, ENGLISH_SGO
    }

    ;

    /**
     * In the public search methods, a blank '?' in the fixed part becomes the regex wildcard '.'.
     */
    public static char anyChar = '.', blank = '?';
    public static int boardSize = 32;

    /**
     * loadDictionary replaces these with copies of the CustomWordManager lists; applyServerAdded
     * and applyServerRemoved update the server pair afterwards.
     */
    protected Set removedWords, serverRemovedWords;
    protected WordTrie addedTrie, serverAddedTrie;

    private Context context;
    /**
     * results is cleared at the start of every search and solve, and callers read the same list
     * through getResults.
     */
    private ArrayList boardListeners, resultListeners, results;
    private DictionaryType dictionaryType;
    private WordTrie dictionaryTrie;
    private String validPattern;
    /**
     * reload and setDictionaryType reset loaded, so the next search, solve or validity check reads
     * the trie again.
     */
    private boolean loaded, searching;

    public WordDictionary(Context context) {
        // Only strings made entirely of a to z skip encoding and decoding. Any other string,
        // including one with capitals, goes through the character-by-character mapping.
        validPattern = "^[a-z]*$";
        dictionaryType = DictionaryType.ENGLISH_WWF;
        loaded = searching = false;
        this.context = context;

        dictionaryTrie = new WordTrie();
        addedTrie = new WordTrie();
        removedWords = new HashSet<String>();

        serverAddedTrie = new WordTrie();
        serverRemovedWords = new HashSet<String>();

        results = new ArrayList();
        resultListeners = new ArrayList();
        boardListeners = new ArrayList();
    }

    //Converts accented chars to placeholder chars. They are converted back in the results.
    private char encodeAccent(char c) {
        // Upper and lower case map to the same placeholder, so decoding always yields lowercase.
        // For example, 'Ñ' becomes '{' and then 'ñ'.
        if (c == 'ñ' || c == 'Ñ') {
            return '{';
        }
        if (c == 'ç' || c == 'Ç') {
            return '|';
        }
        if (c == 'ä' || c == 'Ä') {
            return '}';
        }
        if (c == 'ö' || c == 'Ö') {
            return '~';
        }
        if (c == 'ü' || c == 'Ü') {
            // ü has no printable placeholder and is stored as the character with code 128.
            return (char) 128;
        }
        return c;
    }

    //Convert encoded accents back to characters.
    private char decodeAccent(char c) {
        if (c == '{') {
            return 'ñ';
        }
        if (c == '|') {
            return 'ç';
        }
        if (c == '}') {
            return 'ä';
        }
        if (c == '~') {
            return 'ö';
        }
        if (c == 128)
            return 'ü';
        return c;
    }

    //Encode the given string
    private String encodeString(String s) {
        int length = s.length();
        String temp = "";
        for (int i = 0; i < length; i++) {
            temp += encodeAccent(s.charAt(i));
        }
        return temp;
    }

    //Decode the given string
    private String decodeString(String s) {
        int length = s.length();
        String temp = "";
        for (int i = 0; i < length; i++) {
            temp += decodeAccent(s.charAt(i));
        }
        return temp;
    }

    /**
     * Read version from flat file
     */
    private int readVersion(DictionaryType dict) {
        // Stays 0 when the first line does not start with "v" or when opening or reading fails,
        // and a missing downloaded file counts as a failure. "v7" gives 7, while a non-numeric
        // tail throws NumberFormatException, which is not caught here.
        int version = 0;

        try {
            InputStream input;
            // Three types come from bundled raw resources; every other type is read from the
            // downloaded file.
            if (dict == DictionaryType.ENGLISH_WWF) {
                input = context.getResources().openRawResource(R.raw.c);
            } else if (dict == DictionaryType.ENABLE) {
                input = context.getResources().openRawResource(R.raw.a);
            } else if (dict == DictionaryType.ENGLISH_SGO) {
                input = context.getResources().openRawResource(R.raw.b);
            } else {
                input = new FileInputStream(DictionaryDownloader.getDictionaryPath(dict, context));
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();

            // This is to allow version information in the flat file
            if (line != null && line.startsWith("v")) {
                version = Integer.valueOf(line.substring(1));
            }

            reader.close();
            input.close();
        } catch (IOException e) {
            Log.e("Word Breaker", "IOException while loading dictionary!");
        }

        return version;
    }

    /**
     * Load the dictionary
     *
     */
    private void loadDictionary(DictionaryType dict) {
        AnalyticsLogger.logAnalyticsEvent(context, "app_flow",
                "load_dict", dict.toString());

        try {
            InputStream input;
            if (dict == DictionaryType.ENGLISH_WWF) {
                input = context.getResources().openRawResource(R.raw.c);
            } else if (dict == DictionaryType.ENABLE) {
                input = context.getResources().openRawResource(R.raw.a);
            } else if (dict == DictionaryType.ENGLISH_SGO) {
                input = context.getResources().openRawResource(R.raw.b);
            } else {
                input = new FileInputStream(DictionaryDownloader.getDictionaryPath(dict, context));
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            // The trie reader skips the version line by itself.
            dictionaryTrie.load(reader);

            reader.close();
            input.close();

            // New containers replace the old ones, so custom words from the previous dictionary
            // type do not carry over.
            addedTrie = new WordTrie();
            removedWords = new HashSet<String>();
            serverAddedTrie = new WordTrie();
            serverRemovedWords = new HashSet<String>();

            // reload() makes the manager read the lists under the keys of the current selection
            // before they are copied.
            CustomWordManager.getInstance(context).reload(context);

            for (Object word : CustomWordManager.getInstance(context).getAddedWords()) {
                addedTrie.addWord((String) word);
            }

            // The removed words are copied into this object's own set, so later changes in the
            // manager do not reach it without another load.
            removedWords.addAll(CustomWordManager.getInstance(context).getRemovedWords());

            for (Object word : CustomWordManager.getInstance(context).getServerAddedWords()) {
                serverAddedTrie.addWord((String) word);
            }

            serverRemovedWords.addAll(CustomWordManager.getInstance(context).getServerRemovedWords());
        } catch (IOException e) {
            Log.e("Word Breaker", "IOException while loading dictionary!");
        }
    }

    /**
     * When the search thread is done, all of the board results listeners are notified.
     */
    private void notifyBoardListeners() {
        // Listeners run on the thread that called solveBoard, after results has been filled and
        // sorted.
        for (ListIterator i = boardListeners.listIterator(); i.hasNext(); ) {
            ((ResultsListener) i.next()).onBoardResults();
        }
    }

    /**
     * When the search thread is done, all of the result listeners are notified.
     */
    private void notifyResultListeners() {
        for (ListIterator i = resultListeners.listIterator(); i.hasNext(); ) {
            ((ResultsCallback) i.next()).onResults();
        }
    }

    /**
     * Search the dictionary with the given constraint(s)
     */
    private void search(String pattern, String prefix, String suffix) {
        // The second argument carries the letters and the third the fixed part of the word; the
        // public search methods pass them in that order.
        searching = true;
        results.clear();
        if (!loaded) {
            loadDictionary(dictionaryType);
            loaded = true;
        }

        // Encode pre and suffix
        if (!Pattern.matches(validPattern, prefix)) {
            prefix = encodeString(prefix);
        }

        if (!Pattern.matches(validPattern, suffix)) {
            suffix = encodeString(suffix);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The length limits are stored as strings, defaulting to 2 and 10. A non-numeric value
        // throws NumberFormatException.
        String minWordLengthString =
                defaultPrefs.getString("min_word_length_filter", "2");
        String maxWordLengthString = defaultPrefs.getString("max_word_length_filter", "10");
        boolean capitalize = defaultPrefs.getBoolean("pref_capital_letters", true);
        int minLength = Integer.parseInt(minWordLengthString);
        int maxLength = Integer.parseInt(maxWordLengthString);

        WordFinder wordFinder = new WordFinder(new ScoreCalculator(context), minLength, maxLength);

        // The main trie and the server-added trie are searched with the same finder and their hits
        // are merged before filtering.
        ArrayList tempResults = wordFinder.findWords(prefix, suffix, dictionaryTrie.root);
        tempResults.addAll(wordFinder.findWords(prefix, suffix, serverAddedTrie.root));

        Pattern regexPattern = Pattern.compile(pattern);

        for (Object object : tempResults) {
            Word word = (Word) object;

            // Decode string if it has been encoded
            if (!Pattern.matches(validPattern, word.text)) {
                word.text = decodeString(word.text);
            }

            // find() allows a partial match; any anchoring comes from the ^ or $ that
            // searchBeginning and searchEnding add.
            if (regexPattern.matcher(word.text).find()) {
                // Words that are also in addedTrie are skipped here because the added-word pass
                // below adds them, so they are not listed twice.
                if (!removedWords.contains(word.text)
                        && !serverRemovedWords.contains(word.text)
                        && !addedTrie.containsWord(word.text)) {

                    // The capitalize preference only changes the case of the stored text; both
                    // branches add the word.
                    if (capitalize) {
                        word.text = word.text.toUpperCase();
                        results.add(word);
                    } else {
                        results.add(word);
                    }
                }
            }
        }

        tempResults.clear();
        // User-added words skip the removed-word filters, so adding a word always brings it back
        // into search results.
        tempResults.addAll(wordFinder.findWords(prefix, suffix, addedTrie.root));

        // Search added words
        for (Object object : tempResults) {
            Word word = (Word) object;
            if (regexPattern.matcher(word.text).find()) {

                if (capitalize) {
                    word.text = word.text.toUpperCase();
                    results.add(word);
                } else {
                    results.add(word);
                }
            }
        }

        // Unlike solveBoard, results from a search are not sorted.
        searching = false;
    }

    /**
     * Solve the board
     */
    public void solveBoard(SavedBoard board) {
        searching = true;
        results.clear();
        if (!loaded) {
            loadDictionary(dictionaryType);
            loaded = true;
        }

        SavedBoard encodedBoard = new SavedBoard(board);
        // Encode the rack
        for (Tile tile : encodedBoard.getRack()) {
            // Rack and board letters are encoded so that accented tiles match the placeholders
            // stored in the tries.
            tile.letter = encodeAccent(tile.letter);
        }
        // Encode the board
        for (int x = 0; x < encodedBoard.getBoard().length; x++) {
            for (int y = 0; y < encodedBoard.getBoard()[x].length; y++) {
                encodedBoard.getBoard()[x][y].letter = encodeAccent(encodedBoard.getBoard()[x][y].letter);
            }
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String minWordLengthString =
                defaultPrefs.getString("min_word_length_filter", "2");
        String maxWordLengthString = defaultPrefs.getString("max_word_length_filter", "10");
        int minLength = Integer.parseInt(minWordLengthString);
        int maxLength = Integer.parseInt(maxWordLengthString);

        // The main trie and the server-added trie are solved separately with the same length
        // limits, and their moves are merged.
        BoardSolver2 solver = new BoardSolver2(dictionaryTrie,
                new ScoreCalculator(context), minLength, maxLength);
        ArrayList tempResults = solver.findMoves(encodedBoard);

        BoardSolver2 serverSolver = new BoardSolver2(serverAddedTrie,
                new ScoreCalculator(context), minLength, maxLength);
        tempResults.addAll(serverSolver.findMoves(encodedBoard));

        for (Object object : tempResults) {
            Word word = (Word) object;
            // Decode string if it has been encoded
            if (!Pattern.matches(validPattern, word.text)) {
                word.text = decodeString(word.text);
            }

            // Same filter as in search: removed words are dropped, and user-added words are left
            // for the later added-trie pass.
            if (!serverRemovedWords.contains(word.text)
                    && !removedWords.contains(word.text)
                    && !addedTrie.containsWord(word.text)) {
                // Board results are always uppercased; the capitalize preference is not read here.
                word.text = word.text.toUpperCase();
                results.add(word);
            }
        }

        solver = new BoardSolver2(addedTrie, new ScoreCalculator(context), minLength, maxLength);

        ArrayList moves = solver.findMoves(encodedBoard);

        // Moves from the added trie are decoded and added without the removed-word filters.
        for (Object object : moves) {
            Word word = (Word) object;
            // Decode string if it has been encoded
            if (!Pattern.matches(validPattern, word.text)) {
                word.text = decodeString(word.text);
            }
            word.text = word.text.toUpperCase();
            results.add(word);
        }

        // Sorted by Word's natural ordering so that all three sources are mixed into one order.
        Collections.sort(results);
        searching = false;
        notifyBoardListeners();
    }

    /**
     * Search the dictionary for words with the given letters starting with given prefix
     */
    public void searchBeginning(String letters, String prefix) {
        // For example, prefix "ca?" gives the pattern "^ca.". The fixed part itself is passed on
        // unchanged, '?' included.
        String exp = "^" + prefix.replace(WordDictionary.blank, WordDictionary.anyChar);
        search(exp, letters, prefix);
        notifyResultListeners();
    }

    /**
     * Search the dictionary for words with the given letters ending with the given suffix
     */
    public void searchEnding(String letters, String suffix) {
        // For example, suffix "?ed" gives the pattern ".ed$".
        String exp = suffix.replace(WordDictionary.blank, WordDictionary.anyChar) + "$";
        search(exp, letters, suffix);
        notifyResultListeners();
    }

    /**
     * Search the dictionary for the given letters
     */
    public void searchContaining(String letters, String subword) {
        // No anchor is added, so the fixed part may match anywhere in the word.
        String exp = subword.replace(WordDictionary.blank, WordDictionary.anyChar);
        search(exp, letters, subword);
        notifyResultListeners();
    }

    /**
     * Reload the dictionary
     */
    public void reload() {
        // Marking the dictionary as unloaded first makes the background thread actually reload it.
        loaded = false;
        this.loadInBackground();
    }

    /**
     * Get the results ArrayList.  This is not thread-safe.
     */
    public List getResults() {
        return results;
    }

    /**
     * Get the current dictionary type
     */
    public DictionaryType getDictionaryType() {
        return dictionaryType;
    }

    /**
     * Is the given dictionary downloaded and installed
     */
    public boolean isInstalled(DictionaryType dict) {
        return DictionaryDownloader.isInstalled(dict, context);
    }

    /**
     * Returns true if the dictionary is currently actively searching
     */
    public boolean isSearching() {
        return searching;
    }

    /**
     * Does the dictionary have an update available?
     */
    public boolean hasUpdate(DictionaryType dict) {
        // A dictionary that is missing or has no version line reads as version 0, so any positive
        // latest version reports an update.
        int currentVer = readVersion(dict);
        String[] versions = context.getResources().getStringArray(R.array.a);
        // The latest version is the entry at the type's ordinal in a string array resource. For
        // example, installed "v2" against an entry of "3" returns true.
        int latestVer = Integer.valueOf(versions[dict.ordinal()]);

        return latestVer > currentVer;
    }

    /*
     * Returns true if the given word is valid
     */
    public boolean isValidWord(String word) {
        if (!loaded) {
            loadDictionary(dictionaryType);
            loaded = true;
        }

        // The word is lowercased before encoding, so "Ñu" becomes "ñu" and then "{u".
        word = encodeString(word.toLowerCase());

        // A user removal always wins. A server removal is ignored when the user has added the
        // word, so that word stays valid.
        if (removedWords.contains(word) ||
                (serverRemovedWords.contains(word) && !addedTrie.containsWord(word))) {
            return false;
        } else {
            return dictionaryTrie.containsWord(word) ||
                    addedTrie.containsWord(word) ||
                    serverAddedTrie.containsWord(word);
        }
    }

    /**
     * Start loading the dictionary in a thread
     */
    public void loadInBackground() {
        // Each call starts a new thread; the loaded check inside the thread skips work if another
        // path has already loaded the dictionary.
        Thread thread = new Thread() {
            public void run() {
                if (!loaded) {
                    loadDictionary(dictionaryType);
                    loaded = true;
                }
            }
        };
        thread.start();
    }


    public void addBoardListener(ResultsListener listener) {
        // A listener that is already registered is not added a second time, so each listener is
        // notified once per event.
        if (!boardListeners.contains(listener)) {
            boardListeners.add(listener);
        }
    }

    public void removeBoardListener(ResultsListener listener) {
        if (boardListeners.contains(listener)) {
            boardListeners.remove(listener);
        }
    }

    public void addResultListener(ResultsCallback listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    public void removeResultListener(ResultsCallback listener) {
        if (resultListeners.contains(listener)) {
            resultListeners.remove(listener);
        }
    }

    public void setDictionaryType(DictionaryType type) {
        // Choosing the current type again keeps the loaded trie. A different type only marks the
        // dictionary unloaded; the next search, solve, check or loadInBackground call loads it.
        if (type == dictionaryType) return;

        dictionaryType = type;
        loaded = false;
    }

    public void applyServerAdded(List words) {
        for (Object object : words) {
            String word = ((String) object).toLowerCase();

            // This mirrors CustomWordManager.addServerWords, so the in-memory state matches what
            // was just saved.
            if (serverRemovedWords.contains(word)) {
                serverRemovedWords.remove(word);
            } else {
                serverAddedTrie.addWord(word);
            }
        }
    }

    public void applyServerRemoved(List words) {
        for (Object object : words) {
            String word = ((String) object).toLowerCase();

            // A server-added word is only unmarked in the trie. Any other word is recorded as
            // server-removed, where search, solveBoard and isValidWord filter it out.
            if (serverAddedTrie.containsWord(word)) {
                serverAddedTrie.removeWord(word);
            } else {
                serverRemovedWords.add(word);
            }
        }
    }
}
