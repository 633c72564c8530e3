/*
 * Wraps the DownloadItem whose download finished, for subscribers.
 */
package net.telretec.event;

import net.telretec.model.DownloadItem;

public class OnAppDownloadedEvent {

    private DownloadItem downloadItem;

    public OnAppDownloadedEvent(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }
}
