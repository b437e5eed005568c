/*
 * Kinds of board square read by the language grids and word scorers.
 */
package app.scoring;

public enum BonusType {
	START_NO_BONUS,NO_BONUS,DL_BONUS,TL_BONUS,QL_BONUS,DW_BONUS,TW_BONUS,QW_BONUS,MYSTERY_BONUS

}
