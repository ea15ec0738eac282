package com.selnedor.videoview;

/**
 * RxBus event: the cloud download list has changed and should be reloaded.
 */
public class CloudDownloadRefreshEvent {
}
