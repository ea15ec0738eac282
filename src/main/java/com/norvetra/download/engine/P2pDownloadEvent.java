/*
 * Progress snapshot for one download URL: ranges text, bytes downloaded, rate, size, status and
 * health.
 */
package com.norvetra.download.engine;

public class P2pDownloadEvent {

    public String ranges;

    public long downSize;

    public long rate;

    public long fileSize;
    public int status;
    public int health;

    public String url;

    @Override
    public String toString() {
        return super.toString();
    }
}
