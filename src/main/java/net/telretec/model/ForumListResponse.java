package net.telretec.model;

import java.util.List;

/**
 * A page of forum topics.
 */
public class ForumListResponse {

    /**
     * A single page; fetching further pages and joining them is left to the caller.
     */
    private List<Forum> list;

    public List<Forum> getList() {
        return list;
    }
}
