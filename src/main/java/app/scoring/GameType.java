package app.scoring;

/**
 * The word games the app can score for.
 */
public enum GameType
{
    /**
     * Settings store ordinals, with 0 the default, so append and never reorder.
     */
    WORDSWITHFRIENDS,
    WORDFEUDFREE,
    WORDFEUDPAID,
    WORDSMITHFREE,
    WORDSMITHPAID,
    WORDSBYPOSTFREE,
    WORDSBYPOSTPAID,
    SCRABBLEFREE,
    SCRABBLEPAID,
    ANGRYWORDSFREE,
    ANGRYWORDSPAID,
    CLASSICWORDSFREE,
    CLASSICWORDSPAID,
    WORDCHUMS,
    SCRABBLEGO,
    CROSSPLAY;
}
