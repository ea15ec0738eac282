/*
 * One file inside a torrent: name, sub-path, indexes, size, hash, play URL and task id.
 */
package com.norvetra.download.engine;

public class TorrentFileInfo {

	public String mFileName;
	
	public String mSubPath;
	
	public int mRealIndex;
	
	public long mFileSize;

	public String parent;

	public String hash;

	public String playUrl;

	public long taskId;
	
	public int mFileIndex;
}
