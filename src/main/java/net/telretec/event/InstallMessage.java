/*
 * Carries a single public int progress, given at construction and readable directly.
 */
package net.telretec.event;

public class InstallMessage {
    public int progress;

    public InstallMessage(int progress) {
        this.progress = progress;
    }
}
