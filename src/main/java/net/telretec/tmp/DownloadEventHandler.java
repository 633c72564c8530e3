package net.telretec.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the download state of an app to the buttons that show that app.
 */
@Deprecated
public class DownloadEventHandler {

    public enum State {
        DOWNLOAD, DOWNLOADING, PAUSED, INSTALL, OPEN
    }

    public interface DownloadEventListener {
        void onEvent(String appId, State state, int progress);
    }

    private static final DownloadEventHandler instance = new DownloadEventHandler();

    private final Map<String, List<DownloadEventListener>> listeners = new HashMap<>();

    public static DownloadEventHandler getInstance() {
        return instance;
    }

    public void addEventListener(String appId, DownloadEventListener listener) {
        List<DownloadEventListener> list = listeners.get(appId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(appId, list);
        }
        list.add(listener);
    }

    public void removeEventListener(String appId, DownloadEventListener listener) {
        List<DownloadEventListener> list = listeners.get(appId);
        if (list != null) {
            list.remove(listener);
        }
    }
}
