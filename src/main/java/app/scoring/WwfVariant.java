package app.scoring;

/**
 * Denotes the variety 'flavor' of WWF to play
 */
public enum WwfVariant {
	/**
	 * Reordering or inserting constants changes their ordinal() values.
	 */
	WWF_CLASSIC ,
	WWF ,
	WWF2 ,
	WWF_FACEBOOK
	
}
