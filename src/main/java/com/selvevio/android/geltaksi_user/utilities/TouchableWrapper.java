/*
 * Wraps a view and watches the touches passing through it. When a press lasts over 200 ms it tells
 * the host activity, and it still passes every event on to the wrapped view.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cf.android.location.BaseMapActivity;

public class TouchableWrapper extends FrameLayout 
{
  /**
   * Uptime of the last ACTION_DOWN, compared against at ACTION_UP.
   */
  private long lastTouched = 0;
  private static final long SCROLL_TIME = 200L;
  private UpdateMapAfterUserInterection updateMapAfterUserInterection;
  
  public interface UpdateMapAfterUserInterection
  {
    public void onUpdateMapAfterUserInterection();
  }

  public TouchableWrapper(Context context)
  {
    super(context);
    
    // Force the host activity to implement the UpdateMapAfterUserInterection Interface
    try
    {
      updateMapAfterUserInterection = (BaseMapActivity) context;
    }
    catch (ClassCastException e)
    { 
      throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    switch (ev.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        lastTouched = SystemClock.uptimeMillis();
        break;

      case MotionEvent.ACTION_UP:
        final long now = SystemClock.uptimeMillis();
        // Down at 1000 ms and up at 1150 gives 150, so no callback fires. Up at 1300 gives 300,
        // which fires it.
        if (now - lastTouched > SCROLL_TIME)
        {
          updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
        }
        break;
    }
    
    // Every event goes on to the children whether or not the callback fired, so the wrapped view
    // still receives it.
    return super.dispatchTouchEvent(ev);
  }
}
