/*
 * Status of one file in a torrent task, with its index and selection flag.
 */
package com.norvetra.download.engine;

public class BtSubTaskDetail {

	public TaskInfo mTaskInfo = new TaskInfo();

	public int mFileIndex;
	
	public boolean mIsSelect;
}
