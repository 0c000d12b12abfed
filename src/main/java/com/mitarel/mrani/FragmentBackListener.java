package com.mitarel.mrani;

import android.support.v4.app.FragmentActivity;

/**
 * Interface FragmentBackListener
 * should be implemented by the PlayerOne and PlayerTwo Fragment
 */
public interface FragmentBackListener {
	/**
	 * Returning false tells Main to release both players and leave the activity.
	 */
	public boolean back(FragmentActivity a);//if the back click return the path to previous folder else return false
	public void release();// used by the main to release the media player resources
}
