/*
 * Filters soft keyboard key events before the default handling: it swallows a space while
 * GameView.periodEventSend is set, and turns delete into trimming the last character of
 * GameView.nativeKbdOutput. A one-character text deletion takes the same delete path.
 */
package com.briverio.game;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class RInputConnection extends BaseInputConnection
{
  public RInputConnection(View targetView, boolean fullEditor)
  {
    super(targetView, fullEditor);
  }
  @Override
  public boolean sendKeyEvent(KeyEvent event) 
  {
    // Both the down and the up of the space are consumed, and the flag clears on the up, so only
    // one space is dropped.
    if(GameView.periodEventSend)
    {
      if(event.getKeyCode() == KeyEvent.KEYCODE_SPACE)
      {
        if(event.getAction() == KeyEvent.ACTION_UP)
          GameView.periodEventSend = false;
        return true;
      }
    }

    int code = event.getKeyCode();
    int len = GameView.nativeKbdOutput.isEmpty() ? 0: GameView.nativeKbdOutput.length();
    // Only the key down trims, so one full press removes one character, e.g. "abc" becomes "ab";
    // with an empty buffer the delete goes to the default handling.
    if(len > 0
    && code == KeyEvent.KEYCODE_DEL
    && event.getAction() == KeyEvent.ACTION_DOWN)
    {
      GameView.nativeKbdOutput = GameView.nativeKbdOutput.substring(0, GameView.nativeKbdOutput.length()-1);
      return true;
    }

    return super.sendKeyEvent(event);
  }
  @Override
  public boolean deleteSurroundingText(int leftLength, int rightLength) 
  {
    // A one-character backspace sent as text deletion is turned into a delete key down, so it
    // trims the same buffer.
    if (leftLength == 1 && rightLength == 0) 
      return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    return super.deleteSurroundingText(leftLength, rightLength);
  }
}
