/*
 * Event posted on the EventBus that carries the DownloadApk a list row has just deleted.
 */
package net.telretec.ui.manager.item;

import net.telretec.model.DownloadApk;

/**
 * 删除DownloadApk事件
 */
public class DeleteDownloadApkEvent {
    public DownloadApk downloadApk;

    public DeleteDownloadApkEvent(DownloadApk downloadApk) {
        this.downloadApk = downloadApk;
    }
}
