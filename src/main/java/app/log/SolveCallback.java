/*
 * Notifies a listener when solving starts and when a tile's result arrives.
 */
package app.log;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

public interface SolveCallback {
    public void onResult(UnknownTile t, char original, boolean found);
    
    public void onStart();
    
}
