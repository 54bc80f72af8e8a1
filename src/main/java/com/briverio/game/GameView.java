package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The game's GL surface. Queues touches and keys for the renderer, and collects the text typed
 * while the system keyboard is shown in nativeKbdOutput.
 */
public class GameView extends GLSurfaceView
{
	public GameRenderer mRenderer;
	public static String nativeKbdOutput = "";
	/** Set when a '.' is typed, so that RInputConnection drops the space the keyboard sends after it. */
	public static boolean periodEventSend = false;
	boolean surfaceExists = false;

	public GameView(Context context)
	{
		super(context);
		setEGLContextClientVersion(2);
		mRenderer = new GameRenderer(context.getAssets());
		setRenderer(mRenderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		surfaceExists = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceExists = false;
		super.surfaceDestroyed(holder);
	}

	/**
	 * One MyTouchEvent per pointer the event concerns: every pointer on a move, the one going down
	 * or up otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueTouch(event, event.getActionIndex(), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueTouch(event, event.getActionIndex(), 1);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				queueTouch(event, i, 2);
			break;
		}
		return true;
	}

	private void queueTouch(MotionEvent event, int index, int type)
	{
		mRenderer.queueTouchEvent(new MyTouchEvent((int) event.getX(index), (int) event.getY(index), type, event.getPointerId(index)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, 0));
		if (GameActivity.mKeyboardVisible && event.getUnicodeChar() != 0)
			typed(String.valueOf((char) event.getUnicodeChar()));
		return isVolumeKey(keyCode) ? super.onKeyDown(keyCode, event) : true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, 1));
		return isVolumeKey(keyCode) ? super.onKeyUp(keyCode, event) : true;
	}

	/** A string the keyboard commits whole. */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (GameActivity.mKeyboardVisible && event.getCharacters() != null)
			typed(event.getCharacters());
		return true;
	}

	private static boolean isVolumeKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	private static void typed(String text)
	{
		nativeKbdOutput += text;
		if (text.endsWith("."))
			periodEventSend = true;
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new RInputConnection(this, false);
	}
}
