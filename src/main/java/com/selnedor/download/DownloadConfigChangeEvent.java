package com.selnedor.download;

/**
 * Posted when the switch for downloading over mobile data changes; MyService then applies the
 * network rule again.
 */
public class DownloadConfigChangeEvent {

}
