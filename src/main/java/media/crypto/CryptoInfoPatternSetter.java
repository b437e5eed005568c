/*
 * Applies a block encryption pattern to a MediaCodec CryptoInfo, passing both straight through to
 * setPattern.
 */
package media.crypto;

import android.media.MediaCodec;

public abstract class CryptoInfoPatternSetter {
    public static void setPattern(MediaCodec.CryptoInfo cryptoInfo, MediaCodec.CryptoInfo.Pattern pattern) {
        cryptoInfo.setPattern(pattern);
    }
}
