package com.briverio.game;

/**
 * One touch of one pointer, queued by GameView for the renderer. type: down 0, up 1, move 2.
 */
public class MyTouchEvent
{
	public int x, y, type, id;

	public MyTouchEvent(int x, int y, int type, int id)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		this.id = id;
	}
}
