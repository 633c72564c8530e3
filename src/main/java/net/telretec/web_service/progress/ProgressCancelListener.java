/*
 * Single-method callback that implementers supply for notification of progress cancellation.
 */
package net.telretec.web_service.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}
