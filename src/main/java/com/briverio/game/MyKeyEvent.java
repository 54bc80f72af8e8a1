package com.briverio.game;

/**
 * One key press or release, queued by GameView for the renderer. type: down 0, up 1.
 */
public class MyKeyEvent
{
	public int keyCode, type;

	public MyKeyEvent(int keyCode, int type)
	{
		this.keyCode = keyCode;
		this.type = type;
	}
}
