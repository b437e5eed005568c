package app.ocr;

import app.region.RegionHelper;

import android.content.Context;

/**
 * The scrabble variant: international when the region check says so, North American otherwise
 */
public enum ScrabbleVariant {
	/**
	 * The ordinal is sent as game_type for Scrabble, so the order is fixed.
	 */
	SCRABBLENA,
	SCRABBLEINTERNATIONAL;

	public static int detectVariant(Context context) {
		if (RegionHelper.isInternational(context)) {
			return SCRABBLEINTERNATIONAL.ordinal();
		} else {
			return SCRABBLENA.ordinal();
		}
	}
}
