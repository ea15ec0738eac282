/*
 * Progress snapshot of one task as returned by getTaskInfo, keyed by task id.
 */
package com.norvetra.download.engine;

public class XLTaskInfo {
	
	public long mTaskId;
	
	public long mDownloadSpeed;
	
	public long mDownloadSize;

	public long mFileSize;
	
	public int mTaskStatus;

	public String mRanges;
	
	public int health;

	@Override
	public String toString() {
		// Includes every field except mRanges.
		return "id:" + mTaskId + " speed:" + mDownloadSpeed + " downSize:" + mDownloadSize
				+ "  fileSize:" + mFileSize + " status:" + mTaskStatus + " health:" + health;
	}
}
