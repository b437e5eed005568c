/*
 * Overwrites an existing pattern's encrypt and skip block counts in place rather than creating a
 * new pattern.
 */
package media.crypto;

import android.media.MediaCodec;

public abstract class CryptoPatternSetter {
    public static void setPatternValues(MediaCodec.CryptoInfo.Pattern pattern, int blocksToEncrypt, int blocksToSkip) {
        pattern.set(blocksToEncrypt, blocksToSkip);
    }
}
