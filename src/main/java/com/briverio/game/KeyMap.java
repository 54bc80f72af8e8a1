/*
 * Translates Android gamepad input into the game's own integer codes: GetKeyJoystick maps a
 * KeyEvent's key code to a button or d-pad code, and GetMotionJoystick maps a motion axis to a
 * stick or trigger code. On devices that report the d-pad only through hat axes, GetMotionJoystick
 * builds d-pad KeyEvents and dispatches them to the activity, so the hat comes back in as key
 * input. When m_emulateTriggerAsBtn is set, trigger axes are turned into R2/L2 key events in the
 * same way. Each path that dispatches a built event returns NILL, so the caller has no axis to
 * report for that event.
 */
package com.briverio.game;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

class KeyMap {

    // Joystick enum values
    private final int BTN_A = 1;
    private final int BTN_B = 2;
    private final int BTN_X = 3;
    private final int BTN_Y = 4;

    private final int DPAD_UP = 5;
    private final int DPAD_DOWN = 6;
    private final int DPAD_LEFT = 7;
    private final int DPAD_RIGHT = 8;

    private final int BTN_L2 = 9;
    private final int BTN_R2 = 10;
    private final int BTN_L1 = 11;
    private final int BTN_R1 = 12;

    private final int THUMB_L = 13;
    private final int THUMB_R = 14;

    /**
     * NILL (0) is returned for any key or axis not listed below, and also after a built key event
     * has been dispatched in place of an axis code.
     */
    final int NILL = 0;
    public final int AXIS_LX = 15;
    private final int AXIS_LY = 16;
    public final int AXIS_RX = 17;
    private final int AXIS_RY = 18;
    private final int AXIS_TRIGGERL = 19;
    private final int AXIS_TRIGGERR = 20;

    /**
     * When true, trigger axes arrive as R2/L2 button presses instead of
     * AXIS_TRIGGERR/AXIS_TRIGGERL codes; it is false unless a caller sets it.
     */
    public boolean m_emulateTriggerAsBtn = false;

    // Map key event to Joystick Enum
    public int GetKeyJoystick(KeyEvent event) {

        // Only the key code is examined, not the action, so a press and its release map to the
        // same code and the caller must read the action from the event itself.
        int key = event.getKeyCode();

        switch (key) {
            case KeyEvent.KEYCODE_BUTTON_A:// 96:
                return BTN_A;
            case KeyEvent.KEYCODE_BUTTON_B:// 97:
                return BTN_B;
            case KeyEvent.KEYCODE_BUTTON_X:// 99:
                return BTN_X;
            case KeyEvent.KEYCODE_BUTTON_Y:// 100:
                return BTN_Y;

            case KeyEvent.KEYCODE_DPAD_UP:
                return DPAD_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return DPAD_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return DPAD_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return DPAD_RIGHT;

            case KeyEvent.KEYCODE_BUTTON_L1:// 102:
                return BTN_L1;
            case KeyEvent.KEYCODE_BUTTON_R1:// 103:
                return BTN_R1;
            case KeyEvent.KEYCODE_BUTTON_L2:// 104:
                return BTN_L2;
            case KeyEvent.KEYCODE_BUTTON_R2:// 105:
                return BTN_R2;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:// 106:
                return THUMB_L;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:// 107:
                return THUMB_R;
            default:
                return NILL;
        }
    }

    // Map Motion event to Joystick Enum
    public int GetMotionJoystick(MotionEvent event, int axis) {
        InputDevice dev = event.getDevice();

        float axisVal = event.getAxisValue(axis);
        // The flat value of this range is the threshold for hat presses, and its max and min set
        // the trigger thresholds further down.
        InputDevice.MotionRange motionRange = dev.getMotionRange(axis);
        boolean[] dInput;
        // hasKeys returns one flag per key code in argument order: index 0 and 1 are up and down,
        // index 2 and 3 are left and right.
        dInput = dev.hasKeys(KeyEvent.KEYCODE_DPAD_UP
                , KeyEvent.KEYCODE_DPAD_DOWN  // Up - Down
                , KeyEvent.KEYCODE_DPAD_LEFT
                , KeyEvent.KEYCODE_DPAD_RIGHT);  // Left - Right

        // The hat X axis becomes key events only when the device reports neither a left nor a
        // right key; otherwise it falls through to the switch, where AXIS_HAT_X has no case and
        // yields NILL.
        if (axis == MotionEvent.AXIS_HAT_X && (!dInput[2] && !dInput[3])) {
            // Below the flat threshold counts as left and above it as right; with a flat of 0, a
            // value of -1 sends left down, 1 sends right down, and 0 reaches the release branch.
            if (axisVal < motionRange.getFlat()) {
                // DPAD LEFT pressed
                KeyEvent dPADleft = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0);
                // Setting the source to SOURCE_DPAD makes the dispatched event carry the same
                // source as d-pad input, so key handlers that check the source accept it.
                dPADleft.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADleft);

            } else if (axisVal > motionRange.getFlat()) {
                // DPAD RIGHT pressed
                KeyEvent dPADright = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                dPADright.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADright);

            } else {
                // Both directions get an UP event at rest, because no record is kept of which one
                // was last pressed.
                KeyEvent dPADleft = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0);
                dPADleft.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADleft);
                KeyEvent dPADright = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                dPADright.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADright);
            }
            return NILL;
        }

        // The Y hat follows the X rules: below flat is up, above flat is down, anything else
        // releases both.
        if (axis == MotionEvent.AXIS_HAT_Y && (!dInput[0] && !dInput[1])) {
            if (axisVal < motionRange.getFlat()) {
                // DPAD UP pressed
                KeyEvent dPADup = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
                dPADup.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADup);

            } else if (axisVal > motionRange.getFlat()) {
                // DPAD DOWN pressed
                KeyEvent dPADdown = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0);
                dPADdown.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADdown);

            } else {
                KeyEvent dPADup = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
                dPADup.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADup);
                KeyEvent dPADdown = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0);
                dPADdown.setSource(InputDevice.SOURCE_DPAD);
                GameActivity.GetContext().dispatchKeyEvent(dPADdown);
            }
            return NILL;
        }

        // Only the axis code is returned, not its value, so the caller reads the value from the
        // event; the left stick is AXIS_X/AXIS_Y and the right stick is AXIS_Z/AXIS_RZ.
        switch (axis) {
            case MotionEvent.AXIS_X:
                return AXIS_LX;
            case MotionEvent.AXIS_Y:
                return AXIS_LY;
            case MotionEvent.AXIS_Z:
                return AXIS_RX;
            case MotionEvent.AXIS_RZ:
                return AXIS_RY;
            case MotionEvent.AXIS_RTRIGGER:
            // RTRIGGER and GAS both stand for the right trigger, so a controller that reports
            // either one is handled the same way.
            case MotionEvent.AXIS_GAS:
                if (m_emulateTriggerAsBtn) {
                    // In button mode, a value below 90% of the range maximum sends R2 up; with a
                    // max of 1.0, a value of 0.5 releases the button and 0.95 presses it.
                    if (axisVal < motionRange.getMax() * .9f) {
                        KeyEvent a = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2, 0);
                        a.setSource(InputDevice.SOURCE_GAMEPAD);
                        GameActivity.GetContext().dispatchKeyEvent(a);
                    } else if (axisVal > motionRange.getMin() * .9f) {
                        KeyEvent a = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2, 0);
                        a.setSource(InputDevice.SOURCE_GAMEPAD);
                        GameActivity.GetContext().dispatchKeyEvent(a);
                    }
                    return NILL;
                } else return AXIS_TRIGGERR;
            case MotionEvent.AXIS_LTRIGGER:
            // The left trigger mirrors the right one, using L2 and AXIS_TRIGGERL.
            case MotionEvent.AXIS_BRAKE:
                if (m_emulateTriggerAsBtn) {
                    if (axisVal < motionRange.getMax() * .9f) {
                        KeyEvent a = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2, 0);
                        a.setSource(InputDevice.SOURCE_GAMEPAD);
                        GameActivity.GetContext().dispatchKeyEvent(a);
                    } else if (axisVal > motionRange.getMin() * .9f) {
                        KeyEvent a = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, 0);
                        a.setSource(InputDevice.SOURCE_GAMEPAD);
                        GameActivity.GetContext().dispatchKeyEvent(a);
                    }

                    return NILL;
                } else return AXIS_TRIGGERL;
            default:
                return NILL;
        }
    }

}
