package net.telretec.event;

/**
 * Playback state of the audio book player, posted by MediaService: progress and total in
 * milliseconds, a MediaService.STATUS_* value, and the book's title and cover url (empty when
 * unchanged).
 */
public class MediaEvent {
    private int progress;
    /**
     * Milliseconds in an int reach at most 2147483647, about 24.8 days.
     */
    private int totalProgress;
    private int status;
    private String title;
    private String coverUrl;

    /**
     * Values are stored as given; nothing checks that progress stays within totalProgress.
     */
    public MediaEvent(int progress, int totalProgress, int status, String title, String coverUrl) {
        this.progress = progress;
        this.totalProgress = totalProgress;
        this.status = status;
        this.title = title;
        this.coverUrl = coverUrl;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
