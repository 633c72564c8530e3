/*
 * Carries either an image position or a URL; the unused constructor leaves its field at 0 or null.
 */
package net.telretec.event;

public class OpenImgBrowser {
    public int position;
    public String url;

    public OpenImgBrowser(int position) {
        this.position = position;
    }

    public OpenImgBrowser(String url) {
        this.url = url;
    }
}
