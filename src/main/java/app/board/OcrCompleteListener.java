/*
 * Relays each Task's completion to LetterReader.onRecognitionComplete, along with the bitmap and
 * flag array captured at construction.
 */
package app.board;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Forwards recognition completion to {@code LetterReader.onRecognitionComplete}.
 */
public final class OcrCompleteListener implements OnCompleteListener {
    public final Bitmap bitmap;
    /**
     * Shared with the creator by reference, so any writes made through it are visible there.
     */
    public final boolean[] done;

    public OcrCompleteListener(Bitmap bitmap, boolean[] done) {
        this.bitmap = bitmap;
        this.done = done;
    }

    @Override
    public final void onComplete(Task task) {
        LetterReader.onRecognitionComplete(bitmap, done, task);
    }
}
