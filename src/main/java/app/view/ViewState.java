/*
 * Value holder for a Bundle and three ints (code, kind, state). They are set once in the
 * constructor and read through getters; the Bundle reference is stored as given.
 */
package app.view;

import android.os.Bundle;

public class ViewState {

    private Bundle extras;
    private int code;
    private int kind;
    private int state;

    public ViewState(Bundle extras, int code, int kind, int state) {
        this.extras = extras;
        this.code = code;
        this.kind = kind;
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getKind() {
        return kind;
    }

    public int getState() {
        return state;
    }
}
