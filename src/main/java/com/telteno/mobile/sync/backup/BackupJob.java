package com.telteno.mobile.sync.backup;

import android.content.Context;

/**
 * A unit of backup work that can be started, stopped and polled.
 */
public interface BackupJob {
	
	/**
	 * Starts execution of the backup task described by implementing class.
	 */
	public void start(Context context, FetchCallback callback);
	
	public void stop();
	
	/**
	 * @return True if the job is currently running task.
	 */
	public boolean isRunning();

}
