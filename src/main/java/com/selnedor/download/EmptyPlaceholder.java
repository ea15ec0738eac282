package com.selnedor.download;

/**
 * Has no members and is not referenced by DownloadManager.
 */
public class EmptyPlaceholder {

}
