/*
 * Forwards device input to native code through static methods: accelerometer readings, touch
 * events, controller connection, joystick state and axes, trackball movement and key events. It
 * holds no Java state, and each call throws UnsatisfiedLinkError until a native library binding it
 * is loaded.
 */
package com.briverio.game.natives;

public class InputMgr {

	public static native void SetAcceleration(float x, float y, float z);
	public static native void AddTouchEvent(int type, int pointer, int x, int y);

	public static native void SetAxisCount(int count);
	public static native void ConnectController();
	public static native void DisconnectController();	
	public static native boolean IsControllerConnected();

	public static native void SetJoystickState(int state);
	public static native void SetJoystickAxis(int id, float value);

	public static native void AddJoystickKeyEvent(int id, int value);
	public static native void TrackballPush();
	public static native void TrackballMove(float x, float y);
	public static native void AddKeyEvent(int id, int value);
	
}
