/*
 * Contract for something drawn onto a Canvas between two given points.
 */
package app.view;

import android.graphics.Canvas;
import android.graphics.Point;

public interface Overlay {

    void draw(Canvas canvas);

    void setEndpoints(Point start, Point finish);

}
