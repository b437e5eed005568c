/*
 * Passes each recognition failure's exception straight to LetterReader.onRecognitionError; the
 * listener holds no state.
 */
package app.board;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Forwards recognition failures to {@code LetterReader.onRecognitionError}.
 */
public final class OcrFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(final Exception e) {
        LetterReader.onRecognitionError(e);
    }
}
