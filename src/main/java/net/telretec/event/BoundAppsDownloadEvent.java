/*
 * Carries a stack of recommended apps to download.
 */
package net.telretec.event;

import java.util.List;
import java.util.Stack;

import net.telretec.model.RecommendedAppData;

public class BoundAppsDownloadEvent {
    public BoundAppsDownloadEvent(List<RecommendedAppData> data) {
        // The field initializer runs before this body, so a null list leaves an empty stack.
        if (null != data) this.data.addAll(data);
    }
    private Stack<RecommendedAppData> data = new Stack<>();

    public Stack<RecommendedAppData> getData() {
        return data;
    }
}
