/*
 * Torrent metadata: info hash, multi-file flag, and the list of files.
 */
package com.norvetra.download.engine;

import java.util.List;

public class TorrentInfo {
	
	
	public boolean mIsMultiFiles;
	
	public String mInfoHash;
	
	public List<TorrentFileInfo> mSubFileInfo;
	
	public int mFileCount;
	
	public String mMultiFileBaseFolder;
}
