/*
 * Hands recognized Text to LetterReader.onRecognized, along with the start time and result holder
 * captured at construction, so the handler receives all three.
 */
package app.board;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards recognized text to {@code LetterReader.onRecognized}.
 */
public final class OcrSuccessListener implements OnSuccessListener<Text> {
    public final long startTime;
    /**
     * Shared with the creator by reference, so a value stored here reaches it.
     */
    public final AtomicReference resultRef;

    public OcrSuccessListener(long startTime, AtomicReference resultRef) {
        this.startTime = startTime;
        this.resultRef = resultRef;
    }

    @Override
    public final void onSuccess(final Text text) {
        LetterReader.onRecognized(startTime, resultRef, text);
    }
}
