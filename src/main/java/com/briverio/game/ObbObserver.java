package com.briverio.game;

import android.os.storage.OnObbStateChangeListener;
import android.widget.Toast;

/**
 * Holds the last OBB state reported by the storage manager. IsMounted reads only MOUNTED as
 * mounted, so a mount error is not.
 */
class ObbObserver extends OnObbStateChangeListener
{
	private int m_state;
	private boolean m_waiting;
	ObbObserver()
	{
		m_state = 0;
		m_waiting = false;
	}
	@Override
	public void onObbStateChange(String path, int state)
	{
		// The raw state is kept, except that UNMOUNTED is mapped to 0 and ERROR_ALREADY_MOUNTED is
		// mapped to MOUNTED below.
		m_state = state;
		// Any callback ends the wait, whatever the state.
		m_waiting = false;
		// An unmounted OBB counts as not mounted
		if(state == android.os.storage.OnObbStateChangeListener.UNMOUNTED)
			m_state = 0;
		// An OBB that is already mounted counts as mounted
		if(state == android.os.storage.OnObbStateChangeListener.ERROR_ALREADY_MOUNTED)
			m_state = android.os.storage.OnObbStateChangeListener.MOUNTED;
		// Mount errors while no OBB path is known are reported to the user
    if((state == android.os.storage.OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT
    || state == android.os.storage.OnObbStateChangeListener.ERROR_INTERNAL)
    && GameActivity.getObbPath() == null)
    {
      Toast.makeText(GameActivity.selfreference, "Failed to mount OBB file.\nIf the problem persists please try to restart your device.", Toast.LENGTH_LONG).show();
    }
	}
    public void SetWaitState(boolean state)
    {
    	m_waiting = state;
    }
    public boolean IsMounted()
    {
    	return m_state == android.os.storage.OnObbStateChangeListener.MOUNTED;
    }
    public boolean IsWaiting()
    {
    	return m_waiting;
    }
    public int GetMountState()
    {
    	return m_state;
    }
}
