/*
 * Callbacks that report progress, completion and failure of a file operation.
 */
package net.telretec.util.interfaces;

public interface FileChangeListener {

    public void postProgress(String progress);
    public void onFinished(boolean isFinish);
    public void onFailed(Exception e);

}
