package recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.scoring.GameType;
import app.scoring.LanguageRules;
import dictionary.WordDictionary;
import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.ScreenInsets;
import app.log.WordSolver2;

/**
 * Builds the board and rack from one screenshot. Both scanners share one classifier and one sample
 * list, and tiles left unresolved end up in pendingTiles.
 */
public class ScreenshotRecognizer extends AbstractSolver
{
    protected TileClassifier classifier = null;
    protected BoardScanner boardScanner = null;
    protected RackScanner rackScanner = null;

    public ScreenshotRecognizer(Context context, LanguageRules rules)
    {
        super(context, rules);
        classifier = new TileClassifier();
        boardScanner = new BoardScanner(context,classifier);
        rackScanner = new RackScanner(context, classifier);
    }

    @Override
    public void parseImage(Bitmap image, ScreenInsets insets) throws SolverException
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        scanBoard(image, insets, metrics.density);
    }

    public void scanBoard(Bitmap image, ScreenInsets insets, float density) throws SolverException
    {
        // Old tile images are removed first because the file names restart at 0 on every scan.
        app.log.BitmapUtils.deleteTileFiles(context);
        ArrayList knownLetters = new ArrayList();
        for (char c : resources.getLetters())
            knownLetters.add(Character.valueOf(c));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The dictionary is stored as an ordinal string, and the default "0" picks the first
        // value. A non-numeric or out-of-range value throws here.
        String prefs = preferences.getString("dictionary_v5", "0");
        WordDictionary.DictionaryType dictionary = WordDictionary.DictionaryType.values()[Integer.parseInt(prefs)];
        List letterSamples = app.log.BitmapUtils.loadAssetSamples(context, "wwf_fbm_ratios.txt");
        // Training samples are appended after the asset samples. Since bestMatch keeps the first
        // of equal distances, asset samples win ties.
        letterSamples.addAll(app.log.BitmapUtils.loadFilteredTrainingSamples(context, GameType.WORDSWITHFRIENDS, dictionary, knownLetters));

        finished = boardScanner.detectLandscape(image, insets, density);
        board = boardScanner.recognizeBoard(image, insets, letterSamples, finished, density);
        ArrayList unknownTiles = boardScanner.getTiles();
        for (Iterator i = unknownTiles.iterator(); i.hasNext(); )
        {
            UnknownTile unknownTile = (UnknownTile) i.next();
            if (unknownTile.isSelected)
            {
                Tile tile = null;
                int col = unknownTile.column;
                int row = unknownTile.row;
                // classifyTile sets placeholder only on red-cornered tiles.
                char tc = board[col][row].placeholder;
                ZenraDorApplication app = (ZenraDorApplication) context.getApplicationContext();
                WordDictionary dict = app.getDictionary();
                // Each letter pair is handed to solveVertical. A null result leaves the tile
                // pending.
                switch (tc) {
                    case 'C':
                    case 'O':
                        tile = WordSolver2.solveVertical(dict, unknownTile, 'C', 'O', board, finished);
                        break;
                    case 'E':
                    case 'F':
                        tile = WordSolver2.solveVertical(dict, unknownTile, 'E', 'F', board, finished);
                        break;
                    case 'I':
                    case 'L':
                        tile = WordSolver2.solveVertical(dict, unknownTile, 'I', 'L', board, finished);
                        break;
                    case 'R':
                    case 'P':
                        tile = WordSolver2.solveVertical(dict, unknownTile, 'R', 'P', board, finished);
                        break;
                    case '?':
                    default:
                        break;
                }
                if (tile != null)
                    board[unknownTile.column][unknownTile.row] = tile;
                else
                    pendingTiles.add(unknownTile);
            }
            else
                pendingTiles.add(unknownTile);
        }
        // The rack scan receives density as its scale.
        rack = rackScanner.recognizeRack(image, insets, letterSamples, density);
        pendingTiles.addAll(rackScanner.getUnknownTiles());
        // This runs only after both scans, and a null board or rack raises SolverException.
        if (board == null || rack == null)
            throw new SolverException();
    }
}
