/*
 * Contract pairing a Matrix factory with applying a ViewState to a View.
 */
package app.view;

import android.graphics.Matrix;
import android.view.View;

public interface Transformer {

    Matrix createMatrix();

    void apply(View view, ViewState state);

}
