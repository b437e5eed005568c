/*
 * Maps a selected product to its game family and picks the variant index that goes with that
 * family. Free and paid products of the same game share one family.
 */
package app.ocr;

import app.scoring.GameType;
import app.scoring.WwfVariant;

import android.content.Context;

/**
 * Each constant's ordinal is uploaded as "main_game_type", so reordering the constants changes
 * what the server receives.
 */
public enum GameFamily {
    WORDSWITHFRIENDS,
    WORDFEUD,
    SCRABBLE,
    WORDCHUMS,
    SCRABBLEGO,
    WORDWARS,
    CROSSPLAY,;

    /**
     * Only Words With Friends and Scrabble have variants; every other family yields 0.
     */
    public static int variantIndex(GameFamily gameFamily, WwfVariant wwfVariant, Context context) {
        switch (gameFamily) {
            case WORDSWITHFRIENDS:
                return WwfGameType.indexFor(wwfVariant);
            case SCRABBLE:
                return ScrabbleVariant.detectVariant(context);
            default:
                return 0;
        }
    }

    public static GameFamily fromProduct(GameType product) {
        switch (product) {
            case WORDFEUDFREE:
            case WORDFEUDPAID:
                return WORDFEUD;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
                return SCRABBLE;
            case WORDCHUMS:
                return WORDCHUMS;
            case SCRABBLEGO:
                return SCRABBLEGO;
            case CROSSPLAY:
                return CROSSPLAY;
            // Any product not listed above becomes WORDSWITHFRIENDS.
            default:
                return WORDSWITHFRIENDS;
        }
    }
}
