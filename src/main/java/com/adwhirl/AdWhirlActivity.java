package com.adwhirl;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * An Activity extension class that allows AdWhirlLayouts to automatically
 * respond to OnPause, OnResume, and OnDestroy messages within an Activity.
 */
public class AdWhirlActivity extends Activity {
  /**
   * Message codes passed to AdWhirlLayout.handleActivityMessage; any other value is logged as an
   * unknown message.
   */
  public final static int MSG_ONPAUSE = 1;
  public final static int MSG_ONRESUME = 2;
  public final static int MSG_ONDESTROY = 3;
  /**
   * Static, so one switch covers every instance, and it gates logging only.
   */
  public static boolean consoleSpam = false;
  
  /**
   * Traverse the view hierarchy and forward OnResume, OnPause, and OnDestroy
   * messages to AdWhirlLayouts within the tree.
   * 
   * @param message	The message to send to AdWhirlLayouts
   */
  private void doMessageAdWhirl(int message) {
    // Starts from the window's root view so layouts anywhere in the window are found, not just
    // those under the content view.
    ViewGroup root = (ViewGroup)this.getWindow().getDecorView().getRootView();
    
    int iCount = root.getChildCount();
    if (consoleSpam) {
      Log.i("AdWhirl SDK", "System Event: Dispatch message to all AdWhirlLayouts.");
    }
    if (iCount > 0) {
      messageViewsInGroup(root, message);
    }
  }
  
  /**
   * Tree traversal method called by doMessageAdWhirl. Used to search for
   * AdWhirlLayout objects within the view tree.
   * 
   * @param root	The current object to analyze within the view tree
   * @param message	The message to dispatch to AdWhirlLayouts
   */
  private void messageViewsInGroup(ViewGroup root, int message) {
    int iCount = root.getChildCount();
    
    for (int ix = 0; ix < iCount; ix++) {
      View view = root.getChildAt(ix);
      if (view instanceof AdWhirlLayout) {
        messageAdWhirlLayout((AdWhirlLayout)view, message);
      }
      else if (view instanceof ViewGroup) {
        // Nested groups are searched recursively, but the children of an AdWhirlLayout are not
        // searched.
        messageViewsInGroup((ViewGroup)view, message);
      }
    }
  }

  /**
   * Function that forwards the message to the AdWhirlLayout event handler.
   * This method can be modified to filter out specific messages being
   * dispatched to AdWhirlLayouts.
   * 
   * @param layout		The AdWhirlLayout receiving the message
   * @param message		The message to filter and send to AdWhirlLayouts
   */
  protected void messageAdWhirlLayout(AdWhirlLayout layout, int message) {
    if (consoleSpam)
    {
      Log.i("AdWhirl SDK", "System Event: Dispatching message to AdWhirlLayout:"+ 
          (message == MSG_ONPAUSE
              ? "ONPAUSE"
              : message == MSG_ONRESUME
              ? "ONRESUME"
              : message == MSG_ONDESTROY
              ? "ONDESTROY"
              : "Unknown Message:"+message
             ));
    }
    // isFinishing() lets the layout tell whether this activity is ending for good or only being
    // paused or destroyed temporarily.
    layout.handleActivityMessage(message, isFinishing());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (consoleSpam) {
      Log.w("AdWhirl SDK", "System OnDestroy: System event dispatched!");
    }
    // The superclass handler runs first, then the layouts are notified; onPause and onResume keep
    // the same order.
    doMessageAdWhirl(MSG_ONDESTROY);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (consoleSpam) {
      Log.w("AdWhirl SDK", "System OnPause: System event dispatched!");
    }
    doMessageAdWhirl(MSG_ONPAUSE);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (consoleSpam) {
      Log.w("AdWhirl SDK", "System OnResume: System event dispatched!");
    }
    doMessageAdWhirl(MSG_ONRESUME);
  }
}
