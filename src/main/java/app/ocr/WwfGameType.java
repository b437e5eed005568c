package app.ocr;

import app.scoring.WwfVariant;

/**
 * WWF game types as exchanged with the remote OCR service.
 */
public enum WwfGameType {
    /**
     * Ordinals are sent as game_type and read back from responses, so this order must match the
     * server.
     */
    WWF2,
    WWF_FACEBOOK,
    WWF_CLASSIC,
    WWF,;

    // Translates a WWF version into the index of its game type
    public static int indexFor(WwfVariant variant) {
        switch(variant) {
            case WWF_CLASSIC:
                return WwfGameType.WWF_CLASSIC.ordinal();
            case WWF_FACEBOOK:
                return WwfGameType.WWF_FACEBOOK.ordinal();
            case WWF:
                return WwfGameType.WWF.ordinal();
            default:
                return WwfGameType.WWF2.ordinal();
        }
    }
}
