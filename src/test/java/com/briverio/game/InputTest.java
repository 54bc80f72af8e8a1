/*
 * Robolectric tests of controller and keyboard input. A gamepad with id 7 is registered with
 * ranges for AXIS_X, AXIS_HAT_X and AXIS_LTRIGGER only, so GameActivity reads just those three
 * axes from each joystick move. Key and motion events built here go to the activity. The engine
 * calls they cause are read from the log, which setup clears. The keyboard test drives the
 * InputConnection as an input method would.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	static final int PAD = 7;
	GameActivity game;

	@Before
	public void startGame() throws Exception
	{
		game = Device.startGame().get();
		InputDevice pad = new InputDevice.Builder().setId(PAD).setName("pad")
			.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
			.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
			.addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
			.addMotionRange(MotionEvent.AXIS_LTRIGGER, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0).build();
		shadowOf((InputManager) game.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
		ShadowLog.clear();
	}

	private static KeyEvent button(int action, int keyCode)
	{
		// The GAMEPAD source sends the key through KeyMap in GameActivity.
		return new KeyEvent(0, 0, action, keyCode, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD);
	}

	private static MotionEvent stick(int axis, float value)
	{
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(axis, value);
		// The device is attached through the shadow so that getDevice in
		// dispatchGenericMotionEvent finds the motion ranges.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(event).setDevice(InputDevice.getDevice(PAD));
		return event;
	}

	@Test
	public void gamepadButtonsAndSticksReachTheEngine()
	{
		assertTrue(game.dispatchKeyEvent(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		game.dispatchKeyEvent(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, 0.5f));
		// Button A maps to joystick code 1 and AXIS_X to axis 15. Down sends 1 and up sends 0.
		assertEquals(Arrays.asList("AddJoystickKeyEvent(1, 1)", "AddJoystickKeyEvent(1, 0)", "SetJoystickAxis(15, 0.5)"), Device.engine().subList(0, 3));
	}

	@Test
	public void hatPressesAndReleasesTheDpadAndTriggersAreAxes()
	{
		// The hat at -1 presses code 7.
		game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_HAT_X, -1));
		assertTrue(Device.engine().contains("AddJoystickKeyEvent(7, 1)"));
		ShadowLog.clear();
		game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_LTRIGGER, 0.75f));
		// This event sets only the trigger, yet all three ranged axes are read in joystickAxes
		// order. X at 0 sends SetJoystickAxis(15, 0). HAT_X back at 0 releases both hat codes, 7
		// and 8. The trigger then goes out as axis 19.
		assertEquals(Arrays.asList("SetJoystickAxis(15, 0)", "AddJoystickKeyEvent(7, 0)", "AddJoystickKeyEvent(8, 0)", "SetJoystickAxis(19, 0.75)"), Device.engine());
	}

	private static int command(int cmd, int iArg1)
	{
		return Device.command(cmd, null, null, iArg1, 0);
	}

	@Test
	public void textTypedOnTheSystemKeyboardReachesTheEngine()
	{
		command(NDKJavaLink.CMD_SHOW_KEYBOARD, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The status reads 1 once the posted show has run.
		assertEquals(1, command(NDKJavaLink.CMD_GET_KBD_STATUS, 0));
		InputConnection keyboard = game.gameView.onCreateInputConnection(new EditorInfo());
		// Each call of the keyboard is a message of its own on the main thread
		keyboard.commitText("ab.", 1);
		shadowOf(Looper.getMainLooper()).idle();
		keyboard.commitText(" ", 1);
		shadowOf(Looper.getMainLooper()).idle();
		keyboard.deleteSurroundingText(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// "ab." ends in a period, so the space after it is dropped and the delete then removes the
		// period. That leaves "ab", of length 2.
		assertEquals(2, command(NDKJavaLink.CMD_GET_KBD_OUTPUT_LENGTH, 0));
		assertEquals('a', command(NDKJavaLink.CMD_GET_KBD_OUTPUT_CHAR, 0));
		assertEquals('b', command(NDKJavaLink.CMD_GET_KBD_OUTPUT_CHAR, 1));
		command(NDKJavaLink.CMD_CLEAR_KBD_OUTPUT, 0);
		// Deleting from the cleared, empty output leaves it empty.
		keyboard.deleteSurroundingText(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, command(NDKJavaLink.CMD_GET_KBD_OUTPUT_LENGTH, 0));
		command(NDKJavaLink.CMD_HIDE_KEYBOARD, 0);
		// Hiding reports 0 at once, without idling the looper, because the flag changes before the
		// posted IME call.
		assertEquals(0, command(NDKJavaLink.CMD_GET_KBD_STATUS, 0));
	}
}
