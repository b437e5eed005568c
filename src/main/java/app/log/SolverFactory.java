/*
 * Picks the AbstractSolver subclass for a screenshot. The game type decides first, then the
 * variant's ordinal for other games, then the ad network. Every solver is built with the same
 * context and language rules.
 */
package app.log;

import app.board.BoardScanner;
import app.core.AdNetwork;
import app.platform.PackageInfos;
import app.scoring.GameType;
import app.scoring.LanguageProvider;
import app.scoring.LanguageRules;
import app.scoring.WwfVariant;
import app.vision.BoardReader;
import talvora.RackSolver;
import solbeto.ScreenReader;
import app.quanodex.ScreenScanner;
import recognition.ScreenshotRecognizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class SolverFactory {
    
    public static AbstractSolver createSolver(Context context, GameType game, WwfVariant variant, AdNetwork network) {
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        LanguageRules resources = LanguageProvider.createRules(context);
        
        // Games not listed here leave this switch without returning and fall through to the
        // variant checks.
        switch (game) {
        case WORDFEUDFREE:
        case WORDFEUDPAID:
            return new RackSolver(context, resources);
        case SCRABBLEFREE:
        case SCRABBLEPAID:
        case SCRABBLEGO:
            return new ScreenScanner(context, resources);
        case CROSSPLAY:
            return new board.recognition.BoardReader(context, resources);
        }
        
        // Ordinal 1 and any other unlisted ordinal skip this switch and go on to the network
        // check.
        switch (variant.ordinal()) {
        case 0:
            // A version name beginning with "7." selects ScreenReader; any other selects the
            // app.board scanner.
            String version = PackageInfos.getVersionName(context, "com.zynga.words");
            if (version.startsWith("7.")) {
                return new ScreenReader(context, resources);
            }
            return new BoardScanner(context, resources);
        case 2:
            // The preference defaults to false, so the legacy app.scan scanner is used only when
            // that preference has been set.
            if (sharedPrefs.getBoolean("wwf_legacy_algorithm", false)) {
                return new app.scan.BoardScanner(context, resources);
            }
            return new BoardScanner(context, resources);
        case 3:
            return new ScreenshotRecognizer(context, resources);
        }
        
        if (network == AdNetwork.AMAZON){
            return new BoardReader(context, resources);
        }
        return new BoardScanner(context, resources);
    }
    
}
