/*
 * Progress fields of a download task: speed, sizes, status, name, ranges, health.
 */
package com.norvetra.download.engine;

public class TaskInfo {

	public long mDownloadSpeed;
	
	public long mDownloadSize;
	
	public long mFileSize;
	
	public int mTaskStatus;
	
	public String mFileName;
	
	public String ranges;
	public int health;

}
