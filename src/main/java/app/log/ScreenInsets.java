package app.log;

import app.core.CutoutBottomInset;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * An object that stores information about the screen: the edge
 * holding the window label and the top, bottom and right insets
 * of the visible area.
 */
public class ScreenInsets
{
    private Edge edge = Edge.TOP;
    private int topInset;
    private int bottomInset;
    private int rightInset;

    public enum Edge
    {
        TOP, BOTTOM
    }

    public static ScreenInsets fromActivity(Activity activity)
    {
        Rect decorRect = new Rect();
        Rect visibleFrame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getGlobalVisibleRect(decorRect);
        window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        ScreenInsets screenInsets = new ScreenInsets();

        // If the visible display frame starts at the decor view's top, no space is reserved above
        // the window, so the label moves to the bottom edge.
        if (visibleFrame.top == decorRect.top)
        {
            // In case our top window label is covered, make the edge on the bottom
            screenInsets.setTopInset(0);
            screenInsets.setEdge(Edge.BOTTOM);
        }
        else
        {
            screenInsets.setTopInset(visibleFrame.top);
            screenInsets.setEdge(Edge.TOP);
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // WindowInsets.Type exists only from API 30. Root insets are null until the view is
        // attached, and both cases fall back to the display frame.
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets systemGestures = insets.getInsets(WindowInsets.Type.navigationBars());
            DisplayCutout cutout = insets.getDisplayCutout();
            // Use the cutout's bottom inset if there is a cutout, else the navigation bar's
            int bottomCutoff = cutout != null
                    ? CutoutBottomInset.getBottomInset(cutout) : systemGestures.bottom;
            // The bottom and right insets hold screen coordinates of the visible area's edge, not
            // bar thicknesses.
            if (decorRect.bottom < visibleFrame.bottom)
                screenInsets.setBottomInset(visibleFrame.bottom);
            else
                screenInsets.setBottomInset(decorRect.bottom - bottomCutoff);
        }
        else {
            screenInsets.setBottomInset(visibleFrame.bottom);
        }

        screenInsets.setRightInset(visibleFrame.right);

        return screenInsets;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    public Edge getEdge() {
        return edge;
    }

    public int getRightInset() {
        return rightInset;
    }

    public int getTopInset() {
        return topInset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }
}
